/*
 * Base activity that receives WeChat SDK callbacks. On creation and on each new intent it passes
 * the intent to an IWXAPI built from the WX_APP_ID setting, and it closes itself once a response
 * arrives. Subclasses add their own work through the two after-hooks, which run after the intent
 * has been handled.
 */
package com.velritec.fgsdk.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velritec.fgsdk.api.FGSDKApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面，由游戏壳的 wxapi.WXEntryActivity 继承
 */
public abstract class FGSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "FGSDKWXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getConfig reads assets through FGSDKApi's run activity, which this activity does not
        // set, so the game activity must have registered first.
        api = WXAPIFactory.createWXAPI(this, FGSDKApi.getConfig("WX_APP_ID"));
        api.handleIntent(getIntent(), this);
        afterOnCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls return the new one.
        setIntent(intent);
        api.handleIntent(intent, this);
        afterOnNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp type = " + resp.getType() + ", errCode = " + resp.errCode);
        // A response ends this screen's work, so it closes right after logging.
        finish();
    }

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void afterOnNewIntent(Intent data);
}
