/*
 * Entry points for payment: starting H5 payment, querying an order's result, creating a platform
 * order and re-running payment after a fresh login. h5Pay records the mode, order number and
 * activity in static fields and hands the order to H5PayApi. getPayResult later falls back to that
 * stored order number and uses the stored activity to close the H5 dialog. Server calls go through
 * HttpConnectionUtil.syncPost with params signed by an MD5 over the fields put before sign plus
 * the app key. Query results go to FGSDKApi.runMThread together with the listener.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.OrderListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibMessageUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {

    public static ePay PAY_TYPE = ePay.WECHATAPPPAY;
    private static Activity mActivity;
    /**
     *  支付模式
     */
    public enum PayMode {
        H5Pay,
        NATIVE,
        THIRD
    }
    /**
     * Set only by h5Pay in this class; starts as NATIVE.
     */
    private static PayMode payMode =  PayMode.NATIVE;
    // 订单号
    private static String order_no;

    public static void h5Pay(Activity activity, PayBean payBean, PayListener payListener) {
        payMode = PayMode.H5Pay;
        // payBean must not be null here, even though H5PayApi.pay itself handles a null bean.
        order_no = payBean.getOrderid();
        mActivity = activity;
        H5PayApi.pay(activity,payBean,payListener);
    }


    public static void getPayResult(String orderNumber, ePay type, final PayListener payListener, final boolean flag) {
        final JSONObject params_obj = new JSONObject();
        try {
            orderNumber = LibSysUtils.isEmpty(orderNumber) ? order_no : orderNumber;
            params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("order_no",orderNumber);
            // With a null type, JSONObject.put removes the key, so the type is left out of both
            // the request and the sign.
            params_obj.put("type", type == null ? null : type.getOrdinal()+"");
            params_obj.put("sign",LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key="+FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL")+"/api/appsdk/getorder")
                .setParams(params_obj).syncPost(new HttpConnectionUtil.Callback() {
            @Override
            public void onCallback(JSONObject body_obj) {
                // The callback runs on the HTTP worker thread, and mRetRecord may be null, which
                // takes the else branch.
                RetRecord mRetRecord = LibDataUtils.json2RetRecord(body_obj);
                if (mRetRecord != null && mRetRecord.getErrno() == 1001) {
                    JSONObject data_obj = mRetRecord.getData();
                    // With flag false every 1001 reply is forwarded unchanged; with flag true the
                    // order status decides what is reported.
                    if (!flag) {
                        FGSDKApi.runMThread.execute(mRetRecord,payListener);
                    }else{
                        // Status 1 closes the H5 dialog before reporting, and status 2 is reported
                        // as a built failure with code 302. Any other status reports nothing.
                        if (data_obj.optInt("status") == 1) {
                            H5PayApi.hidePayDialog(mActivity);
                            FGSDKApi.runMThread.execute(mRetRecord,payListener);
                        }else if(data_obj.optInt("status") == 2){
                            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,"支付失败，请稍后再试！",302,null),payListener);
                        }
                    }
                }else{
                    // Any other errno, or a null record, is forwarded as is.
                    FGSDKApi.runMThread.execute(mRetRecord,payListener);
                }
            }
        });
    }


    //创建订单
    private static void createPlatformOrder(final Activity act,PayBean bean,final OrderListener orderListener){
        JSONObject obj = new JSONObject();
        try {
            obj.put("orderid",bean.getOrderid());
            obj.put("money",LibSysUtils.toSignMoney(Double.valueOf(bean.getMoney())));
            obj.put("uid",UserApi.getUsername());
            obj.put("sdkappid",FGSDKApi.getConfig("SDK_APP_ID"));
            // Only orderid, money, uid and sdkappid are signed; channel_id and the goods fields
            // are put after the sign and sent unsigned.
            obj.put("sign",LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj)+"&key="+FGSDKApi.getConfig("FG_APP_KEY")));
            obj.put("channel_id",FGSDKApi.getConfig("CHANNEL_ID"));
            obj.put("goodsname",bean.getGoodsname());
            obj.put("goodsnum",bean.getGoodsnum());
            obj.put("goodsdesc",bean.getGoodsdesc());
        } catch (JSONException e) {e.printStackTrace();}
        new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL")+"/api/appsdk/createorder")
                .setParams(obj).syncPost(new HttpConnectionUtil.Callback() {
            @Override
            public void onCallback(JSONObject body_obj) {
                // A failed request shows a toast instead, so orderListener is not called for it.
                if (body_obj != null){
                    orderListener.onCreate(LibDataUtils.json2RetRecord(body_obj));
                }else{
                    LibMessageUtils.showToastMessageLong(act,"创建订单失败请稍后再试",false);
                }
            }
        });
    }

    /**
     * 支付接口返回401时
     * 重新获取accesstoken并再次拉起支付界面
     * @param act 支付所使用的activity
     * @param payBean 支付对象，里面存放了支付需要的参数对象
     * @param listener 回调监听
     * @param mode 在支付界面回调401时，页面支付类型，详情见枚举类型 PayMode
     */
    public static void repeatLogin401(final Activity act, final PayBean payBean, final PayListener listener,final PayMode mode) {
        // Marks the option as an account switch before the new login starts.
        FGSDKApi.option = eOption.SWITCHACCOUNT;
        UserApi._doNewLogin(act, new UserListener() {
            @Override
            public void beforeAuth() {}
            @Override
            public void doAuth() {}
            @Override
            public void afterAuth(RetRecord mRetRecord) {
                // Only a login with errno 1001 and status code 200 restarts payment, and only
                // H5Pay mode does so; THIRD and NATIVE do nothing.
                if (mRetRecord.getErrno() == 1001 && mRetRecord.getStatusCode() == 200) {
                    switch (mode) {
                        case H5Pay:
                            h5Pay(act, payBean, listener);
                            break;
                        case THIRD:
                            break;
                        case NATIVE:
                            break;
                    }
                }
            }
        });
    }
}
