/*
 * Result screen for WeChat Pay: the OpenSDK delivers the payment intent here, and
 * IWXAPI.handleIntent dispatches it to onResp. A success code sets FGSDKApi.option to
 * WECHATPAYSUCCESS, which FGSDKNewPayActivity.onRestart reads in order to close itself. The listed
 * error codes re-enable the pay button on the FGSDKNewPayActivity found through UIActivityManager.
 * Every pay response then finishes this activity.
 */
package com.velritec.fgsdk.module.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.actmanage.UIActivityManager;
import com.velritec.fgsdk.module.e.eOption;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面
 */

public class FGSDKWxPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private Activity back_activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The API object is created with WX_APP_ID from the SDK config so that it can decode
        // intents sent for this app.
        api = WXAPIFactory.createWXAPI(this, FGSDKApi.getConfig("WX_APP_ID"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest response, then
        // dispatches it the same way as in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Builds an intent targeting the class of the activity returned by
     * UIActivityManager.getHead(), with the brought-to-front flag set.
     */
    public Intent getSkipIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setClass(FGSDKWxPayEntryActivity.this, UIActivityManager.getHead().getClass());
        return intent;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses are handled; any other response type leaves this activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("微信支付ERR_OK", "" + resp.errCode);
                    FGSDKApi.option = eOption.WECHATPAYSUCCESS;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_BAN:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Log.i("微信支付ERR_USER_CANCEL", "" + resp.errCode);
                    // Finds the payment screen by its class name in UIActivityManager and casts it
                    // to FGSDKNewPayActivity, so that only its pay button is touched.
                    back_activity = UIActivityManager.get(FGSDKNewPayActivity.class.getName());
                    ((FGSDKNewPayActivity) back_activity).setPayBtn(true);
                    break;

            }
            // Closes this screen after every pay response, whether successful, failed, or with an
            // unlisted code.
            this.finish();
        }
    }
}
