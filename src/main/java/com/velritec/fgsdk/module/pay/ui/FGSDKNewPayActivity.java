/*
 * Payment screen that takes the order details from the launching intent and lets the user pick
 * WeChat Pay (pay type 5, the default) or Alipay (pay type 4). On confirm it disables the pay
 * button and posts the order number to the backend. It then turns the reply into an Alipay order
 * string for PayTask or a WeChat PayReq for IWXAPI. Errors come back through PayListener callbacks
 * that re-enable the button on the UI thread. FGSDKApi.option is shared static state: each payment
 * method sets it, onResume resets it to NATIVEPAY, and onRestart checks it for WECHATPAYSUCCESS,
 * which FGSDKWxPayEntryActivity sets.
 */
package com.velritec.fgsdk.module.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.pay.aliutil.PayResult;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：sdk 新支付界面
 */

public class FGSDKNewPayActivity extends Activity{

    /**
     * 显示的支付选择
     */
    private RadioButton fg_wx_pay_rb;//微信单选按钮
    private RadioButton fg_alipay_rb;//支付宝
    /**
     * The radio button currently shown as selected, so that changeSelectIcon can uncheck it when
     * another one is picked; it starts as the WeChat button to match the default pay type.
     */
    private RadioButton last_select_rb;//上次选择的按钮

    /**
     * Holds the order for the whole screen: initParams fills it, the selection handlers change its
     * pay type, and the confirm button reads that type to choose the payment path.
     */
    private PayBean payBean;//支付params

    private Button fg_pay_sure_pay_btn;//确定底部的支付按钮

    /**
     * initParams must run before initView, because initView reads the goods description, price and
     * pay type from payBean.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FGSDKApi.onCreate(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fg_activity_pay_new);
        initParams();
        initView();
    }

    /**
     * Copies the order fields from the intent extras under the keys order_no, uid, money,
     * goodsnum, goodsdesc and goodsname.
     */
    private void initParams() {

        payBean = new PayBean();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        payBean.setOrderid(bundle.getString("order_no"));
        payBean.setUid(bundle.getString("uid"));
        payBean.setMoney(bundle.getDouble("money"));
        payBean.setGoodsnum(bundle.getInt("goodsnum"));
        payBean.setGoodsdesc(bundle.getString("goodsdesc"));
        payBean.setGoodsname(bundle.getString("goodsname"));
        // 默认微信支付
        payBean.setPaytype(5);

    }

    private void initView() {

        //返回操作
        ImageView fg_pay_back_image = (ImageView) findViewById(R.id.fg_pay_back_image);
        fg_pay_back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm-before-leaving dialog: the first listener only closes the dialog and
                // keeps the payment screen, the second closes it and finishes the activity.
                final FGCustomDialogUtils dialogUtils = new FGCustomDialogUtils(FGSDKNewPayActivity.this);
                dialogUtils.showTwoButtonDialog(getString(R.string.fg_pay_cancle_msg),
                        getString(R.string.fg_pay_cancle_cancle),
                        getString(R.string.fg_pay_cancle_sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.closeMessageDialog();
                            }
                        },new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogUtils.closeMessageDialog();
                                FGSDKNewPayActivity.this.finish();
                            }
                        });
            }
        });

        //商品描述
        TextView fg_pay_goodsdesc = (TextView) findViewById(R.id.fg_pay_goodsdesc);
        fg_pay_goodsdesc.setText(payBean.getGoodsdesc());

        //商品价格
        TextView fg_pay_price = (TextView) findViewById(R.id.fg_pay_price);
        // String concatenation turns the double into text, so a money value of 6 is shown as
        // "6.0".
        fg_pay_price.setText(""+payBean.getMoney());

        //选择支付-微信支付
        fg_wx_pay_rb = (RadioButton) findViewById(R.id.fg_wx_pay_rb);
        // Acts only on becoming checked, because changeSelectIcon unchecks the other button and
        // that fires its listener with false.
        fg_wx_pay_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payBean.setPaytype(5);
                    changeSelectIcon(fg_wx_pay_rb);
                }
            }
        });
        last_select_rb = fg_wx_pay_rb;

        //选择支付-支付宝支付
        fg_alipay_rb = (RadioButton) findViewById(R.id.fg_alipay_rb);
        fg_alipay_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payBean.setPaytype(4);
                    changeSelectIcon(fg_alipay_rb);
                }
            }
        });

        //微信支付条目的点击
        RelativeLayout fg_wx_pay_item = (RelativeLayout) findViewById(R.id.fg_wx_pay_item);
        // Tapping anywhere on the row sets the pay type directly and brings the radio button into
        // line through changeSelectIcon.
        fg_wx_pay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payBean.setPaytype(5);
                changeSelectIcon(fg_wx_pay_rb);
            }
        });

        //支付宝支付条目的点击
        RelativeLayout fg_alipay_item = (RelativeLayout) findViewById(R.id.fg_alipay_item);
        fg_alipay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payBean.setPaytype(4);
                changeSelectIcon(fg_alipay_rb);
            }
        });

        //确认支付按钮的点击
        fg_pay_sure_pay_btn = (Button) findViewById(R.id.fg_pay_sure_pay_btn);
        fg_pay_sure_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so the order cannot be submitted twice; it is enabled again by a
                // listener callback, a non-success Alipay result or setPayBtn.
                fg_pay_sure_pay_btn.setEnabled(false);
                switch (payBean.getPaytype()){
                    case 4:
                        nativeAlipayV2(FGSDKNewPayActivity.this,payBean, new PayListener() {
                            @Override
                            public void onPay(RetRecord retRecord) {
                                Log.i("FGSDKNewPayActivity"," alipay : "+retRecord.getErrno()+" : "+retRecord.getMessage());
                                // View changes must happen on the UI thread, and onPay is called
                                // from inside the HTTP callback, so re-enabling is posted with
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fg_pay_sure_pay_btn.setEnabled(true);
                                    }
                                });
                                if((retRecord.getErrno()==1001)){
                                }
                            }
                        });

                        break;
                    case 5:
                        nativeWechatPay(FGSDKNewPayActivity.this,payBean, new PayListener() {
                            @Override
                            public void onPay(final RetRecord retRecord) {
                                Log.i("FGSDKNewPayActivity"," wechatpay : "+retRecord.getErrno()+" : "+retRecord.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A toast is shown only when the returned record's errno
                                        // is 0; the button is re-enabled in every case.
                                        if(retRecord.getErrno()==0){
                                            Toast.makeText(FGSDKNewPayActivity.this,retRecord.getMessage(),Toast.LENGTH_LONG).show();
                                        }
                                        fg_pay_sure_pay_btn.setEnabled(true);
                                    }
                                });

                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });


    }


    /**
     * Builds one "key=value" pair, URL-encoding the value in UTF-8 when asked; for example
     * "subject" and "a b" give "subject=a+b". UTF-8 is always supported by Java, so the unencoded
     * fallback does not occur in practice.
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * 原生支付宝支付
     * @param act 当前activity
     * @param bean 支付信息
     * @param listener 支付回调
     */
    public void nativeAlipayV2(final Activity act,final PayBean bean, final PayListener listener) {
        // Marks Alipay as the payment in progress in the shared SDK state.
        FGSDKApi.option = eOption.ALIPAY;

        try {

            String url = Constants.DOMAIN_URL + "/api/appsdk/alipay";

            final JSONObject paramsObj = new JSONObject();

            paramsObj.put("order_no",payBean.getOrderid());
            paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));

            // The signature is the MD5 of the sign string built from the parameters, followed by
            // "&key=" and the app key; it is computed before "sign" is added, so it never covers
            // itself.
            String sign = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(paramsObj)+"&key="+FGSDKApi.getConfig("FG_APP_KEY"));

            paramsObj.put("sign",sign);
            //提交参数，获取请把的订单信息
            LibHttpUtils.httpPostResponse(url, paramsObj.toString(), new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object obj) {

                }

                @Override
                public void afterRequestSuccess(Response response) {
                    // A null response returns without calling the listener.
                    if( response == null ) return;
                    if ( response.code() == 200) {
                        try {
                            String body_str = response.body().string();
                            if (body_str == null || "".equals(body_str)) {
                                listener.onPay(LibDataUtils.buildRetRecord(0, "支付失败，请稍后再试！", 302,new JSONObject()));
                                return;
                            }
                            JSONObject alipayObject = new JSONObject(body_str);
                            // Only errno 1001 means the body carries order data under "data"; any
                            // other value is reported through the listener with the server's
                            // message.
                            if(alipayObject.getInt("errno")==1001){
                                JSONObject data_obj = alipayObject.getJSONObject("data");
                                Iterator<?> it = data_obj.keys();
                                String sign = "";
                                StringBuffer sb = new StringBuffer();
                                // Every key except sign becomes an encoded "key=value&" pair in
                                // iteration order; the sign pair is held back so it can be
                                // appended last.
                                while (it.hasNext()) {
                                    String key = it.next()+"";
                                    if(key.equals("sign")){
                                        sign = buildKeyValue(key, data_obj.getString(key),true);
                                    }else{
                                        // The subject and body inside biz_content arrive
                                        // URL-encoded and are decoded first, so the only encoding
                                        // left is the one buildKeyValue applies to the whole
                                        // biz_content value.
                                        if(key.equals("biz_content")){
                                            JSONObject biz_obj = new JSONObject(data_obj.getString("biz_content"));
                                            biz_obj.put("subject", URLDecoder.decode(biz_obj.getString("subject"),"UTF-8"));
                                            biz_obj.put("body", URLDecoder.decode(biz_obj.getString("body"),"UTF-8"));
                                            data_obj.put("biz_content",biz_obj.toString());
                                        }
                                        String value = buildKeyValue(key, data_obj.getString(key),true);
                                        sb.append(value + "&");
                                    }
                                }
                                // Checks the serialized data as text, so "version" appearing
                                // anywhere in it, not only as a key, stops the default from being
                                // added; decoding "version=1.0" leaves it unchanged.
                                if (!data_obj.toString().contains("version")) {
                                    sb.append(URLDecoder.decode("version=1.0","UTF-8") + "&");
                                }

                                // The held-back sign pair closes the string, so it ends in
                                // "sign=..." with no trailing "&"; if the data had no sign key,
                                // the string ends in "&".
                                final String alipay_str = sb.toString()+ sign;

                                Log.i("阿里支付参数",alipay_str);

                                final String s = alipayObject.getString("statusCode")+"&sign="+data_obj.getString("sign");

                                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a
                                // new thread instead of the HTTP callback or UI thread.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(act);
                                        Map<String,String> result = alipay.payV2(alipay_str, true);
                                        Log.i("msp", result.toString());
                                        PayResult payResult = new PayResult(result);
                                        /**
                                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                         */
                                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                                        String resultStatus = payResult.getResultStatus();
                                        // 判断resultStatus 为9000则代表支付成功
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            finish();
                                        } else {
                                            // 判断resultStatus 为非9000则代表可能支付失败
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fg_pay_sure_pay_btn.setEnabled(true);
                                                }
                                            });
                                        }
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();

                            } else {
                                // A reply without errno 1001 is reported through the listener with
                                // the server's message.
                                listener.onPay(LibDataUtils.buildRetRecord(0, alipayObject.optString("message"), 302,new JSONObject()));
                            }

                        } catch (IOException e) {
                            // Failures reading the body or parsing the JSON are reported through
                            // the listener with the exception message.
                            listener.onPay(LibDataUtils.buildRetRecord(0, e.getMessage(), 302,new JSONObject()));
                            e.printStackTrace();
                        } catch (JSONException e) {
                            listener.onPay(LibDataUtils.buildRetRecord(0, e.getMessage(), 302,new JSONObject()));
                            e.printStackTrace();
                        }
                    } else {
                        // A status code other than 200 is reported as a generic failure message.
                        listener.onPay(LibDataUtils.buildRetRecord(0, "支付失败，请稍后再试！", 302,new JSONObject()));
                    }
                }

                @Override
                public void afterRequestFailed(RetRecord res) {
                    // Transport failures are handed to the caller's listener unchanged.
                    listener.onPay(res);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 原生微信支付
     * @param act 当前activity
     * @param bean 支付信息
     * @param listener 支付回调
     */
    public void nativeWechatPay(final Activity act,PayBean bean,final PayListener listener) {
        // Marks WeChat Pay as the payment in progress; FGSDKWxPayEntryActivity later changes it to
        // WECHATPAYSUCCESS on success.
        FGSDKApi.option = eOption.WECHATPAY;

        // The API object is created without an app id and then registered with WX_APP_ID from the
        // SDK config before any request is sent.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(act, null);
        msgApi.registerApp( FGSDKApi.getConfig("WX_APP_ID"));

        try {
            String url = Constants.DOMAIN_URL + "/api/payno";
            final JSONObject paramsObj = new JSONObject();
            paramsObj.put("order_no", payBean.getOrderid());
            paramsObj.put("type", 5);
            // The order parameters are sent as a JSON string nested under "param", for example
            // {"param":"{\"order_no\":\"A1\",\"type\":5}"}.
            JSONObject mainParamsObj = new JSONObject();
            mainParamsObj.put("param",paramsObj.toString());
            //提交参数，获取请把的订单信息
            LibHttpUtils.httpPostResponse(url, mainParamsObj.toString(), new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object obj) {

                }

                @Override
                public void afterRequestSuccess(Response response) {
                    if ( response != null && response.code() == 200) {
                        try {
                            String body_str = response.body().string();
                            if (body_str == null || "".equals(body_str)) {
                                listener.onPay(LibDataUtils.buildRetRecord(0, "支付失败，请稍后再试！", 302,new JSONObject()));
                                return;
                            }
                            JSONObject wxObject = new JSONObject(body_str);
                            JSONObject paramObject = null;
                            // The "url" field may come back either as a JSON object or as a string
                            // holding JSON, so a failed object read falls back to parsing the
                            // string.
                            try{
                                paramObject = wxObject.getJSONObject("url");
                            }catch (Exception e){
                                e.printStackTrace();
                                paramObject = new JSONObject(wxObject.getString("url"));
                            }
                           if(paramObject==null){
                               return;
                           }
                            // Each PayReq field is copied from the matching lowercase key in the
                            // server's reply; a missing key throws JSONException and is reported
                            // as a generic failure.
                            PayReq request = new PayReq();

                            request.appId = paramObject.getString("appid");
                            request.partnerId = paramObject.getString("partnerid");
                            request.prepayId = paramObject.getString("prepayid");
                            request.packageValue = paramObject.getString("package");
                            request.nonceStr = paramObject.getString("noncestr");
                            request.timeStamp = paramObject.getString("timestamp");
                            request.sign = paramObject.getString("sign");
                            // Hands the request to the WeChat app; the outcome arrives in
                            // FGSDKWxPayEntryActivity, not in this listener, so the success path
                            // calls no callback here.
                            msgApi.sendReq(request);

                        } catch (IOException e) {
                            listener.onPay(LibDataUtils.buildRetRecord(0, "支付失败，请稍后再试！", 302,new JSONObject()));
                            e.printStackTrace();
                        } catch (JSONException e) {
                            listener.onPay(LibDataUtils.buildRetRecord(0, "支付失败，请稍后再试！", 302,new JSONObject()));
                            e.printStackTrace();
                        }
                    }else{
                        listener.onPay(LibDataUtils.buildRetRecord(0, "支付失败，请稍后再试！", 302,new JSONObject()));
                    }
                }

                @Override
                public void afterRequestFailed(RetRecord res) {
                    listener.onPay(res);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据点击改变选择的的左侧按钮图片
     * @param current_select_rb
     */
    private void changeSelectIcon(RadioButton current_select_rb) {

        if(last_select_rb.getId()!=current_select_rb.getId()){
            last_select_rb.setChecked(false);
            last_select_rb.setBackgroundResource(R.drawable.fg_vou_unchecked);
            current_select_rb.setBackgroundResource(R.drawable.fg_vou_checked);
            current_select_rb.setChecked(true);
            last_select_rb = current_select_rb;

        }

    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the WeChat app, FGSDKWxPayEntryActivity has set WECHATPAYSUCCESS if
        // payment succeeded, so the screen closes; onRestart runs before onResume, so this check
        // sees the value before it is reset.
        if(FGSDKApi.option == eOption.WECHATPAYSUCCESS){
            finish();
        }else{
            FGSDKApi.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FGSDKApi.onResume(this);
        // Resets the shared state on every resume, so a stale payment option is not carried into
        // the next onRestart check.
        FGSDKApi.option = eOption.NATIVEPAY;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 调用客户端失败后，设置支付按钮可用
     * @param flag
     */
    public void setPayBtn(boolean flag){
        // Called by FGSDKWxPayEntryActivity when WeChat reports a failure or cancellation, so the
        // user can try again.
        fg_pay_sure_pay_btn.setEnabled(flag);
    }

    public void choicePayType(View view) {

    }
}
