/*
 * Runs the QQ login flow and turns its result into a platform login. QQAuth makes sure a Tencent
 * instance exists and publishes it in FGSDKApi.tencent, where QQShareApi reads it. It then calls
 * beforeAuth on the listener and starts login with the get_simple_userinfo scope. On completion
 * the callback stores openid and token on that instance, fetches the user profile, and passes
 * openid, avatar and nickname to UserApi._doPlatformLogin. Failures and cancels at either step go
 * to the listener through FGSDKApi.runMThread with codes 0 and 302, so setUserListener must be
 * called before QQAuth.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.util.Log;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthorization {

    private String TAG="QQAuthorization";
    private Activity context;
    /**
     * getiUiListener returns this same instance, so outside code can route SDK results into it.
     */
    private IUiListener iUiListener=new IUiListener() {
        @Override
        public void onError(UiError uiError) {
            Log.i(TAG,"QQ授权失败");
            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,uiError.errorMessage,302,null),listener);
        }

        @Override
        public void onComplete(Object o) {
            try {
                // The result is parsed again from its string form rather than cast, and openid,
                // access_token and expires_in must all be present, or the catch below reports
                // failure.
                JSONObject jsonObject=new JSONObject(o.toString());
                Log.i(TAG,"result :"+jsonObject.toString());
                tencent.setOpenId(jsonObject.getString("openid"));
                // The openid and token are set on tencent before UserInfo is built, because
                // UserInfo takes them through getQQToken.
                tencent.setAccessToken(jsonObject.getString("access_token"),jsonObject.getString("expires_in"));
                UserInfo info=new UserInfo(context,tencent.getQQToken());
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Log.i(TAG,"onComplete :"+o.toString());
                        try {
                            JSONObject json=new JSONObject(o.toString());
                            json.put("openid",tencent.getOpenId());
                            LoginBean loginBean=new LoginBean();
                            loginBean.setOpenid(json.getString("openid"));
                            // figureurl_qq_1 and nickname must both be present; if either is
                            // missing, _doPlatformLogin is skipped and the JSONException goes to
                            // the listener.
                            loginBean.setHeadico(json.getString("figureurl_qq_1"));
                            loginBean.setNickname(json.getString("nickname"));
                            // Both result callbacks here have empty bodies, so this class sends
                            // nothing further to listener once the platform login starts.
                            UserApi._doPlatformLogin(eLogin.QQ, loginBean, new PlatformLoginResultListener() {
                                @Override
                                public void onSuccess(String msg) {

                                }

                                @Override
                                public void onFailed() {

                                }
                            },FGSDKApi.option);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,e.getMessage(),302,null),listener);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,uiError.errorMessage,302,null),listener);
                    }

                    @Override
                    public void onCancel() {
                        FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,"QQ取消授权",302,null),listener);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,e.getMessage(),302,null),listener);
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG,"QQ 取消授权");
            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,"QQ取消授权",302,null),listener);
        }
    };
    private Tencent tencent;
    private String QQ_APP_ID;
    private UserListener listener;

    /**
     * This constructor creates the Tencent instance at once from the application context.
     */
    public QQAuthorization(Activity context, String QQ_APP_ID){
        this.context=context;
        this.QQ_APP_ID=QQ_APP_ID;
        this.tencent=Tencent.createInstance(QQ_APP_ID,this.context.getApplicationContext());
    }

    /**
     * Leaves tencent unset; QQAuth creates it with the app id from the setting QQ_APP_ID.
     */
    public QQAuthorization(Activity context){
        this.context=context;
        this.QQ_APP_ID=FGSDKApi.getConfig("QQ_APP_ID");
    }

    private QQAuthorization(Activity context, IUiListener iUiListener, String QQ_APP_ID){
        this.context=context;
        this.QQ_APP_ID=QQ_APP_ID;
        this.tencent=Tencent.createInstance(QQ_APP_ID,this.context.getApplicationContext());
    }
    public void setUserListener(UserListener listener){
        this.listener=listener;
    }
    public void QQAuth(){
        // Only the config-only constructor leaves tencent null, so the instance is created lazily
        // here in that case.
        if (tencent==null){
            Log.i(TAG,"QQAPI尚未初始化");
            tencent=Tencent.createInstance(QQ_APP_ID,context.getApplicationContext());
        }
        // The instance is published globally before login, so QQShareApi can find it even if this
        // login later fails or is cancelled.
        FGSDKApi.tencent=tencent;
        // listener must already be set, or this line throws NullPointerException before login
        // starts.
        listener.beforeAuth();
        tencent.login(context,"get_simple_userinfo",iUiListener);
    }

    public   IUiListener getiUiListener(){
        return iUiListener;
    }
}
