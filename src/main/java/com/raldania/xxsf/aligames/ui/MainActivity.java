/*
 * Runs a web game in an X5 WebView, using the UC game SDK for login, exit and payment and a
 * backend whose address and keys come from FGSDKApi config. Creating the activity registers a JS
 * bridge, starts SDK initialization and shows a waiting dialog. SDK events then drive the flow:
 * permissions are requested, a granted request opens UC login, and the returned sid is signed and
 * posted to the backend. The account data that comes back feeds the FGSDK login, which loads the
 * game page with the api token. The accountId stored during that login is reused later by role
 * upload and payment, so both rely on login having finished.
 */
package com.raldania.xxsf.aligames.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.velritec.bean.LoginBean;
import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.FGMainActivity;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.raldania.permission.PermissionHelper;
import com.raldania.xxsf.aligames.R;
import com.raldania.xxsf.aligames.comm.Md5Util;
import com.raldania.xxsf.aligames.comm.UCSdkConfig;
import com.raldania.xxsf.aligames.js.JsBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FGMainActivity {
    public static final String LOG_TAG = "XXSF-Common";
    private static final String USER_PATH = "/api/appsdk/aljyuser";
    private static final String SIGN_PATH = "/api/appsdk/aljysign";
    private static final String ROLE_SEND_PATH = "/api/appsdk/aljyrolesend";
    private UCGameSdk ucSdk;
    private FGCustomDialogUtils dialogUtils;
    /**
     * Set from the backend user response in loginVelritec; it is null until then, and startUcPay
     * does nothing while it is empty.
     */
    private String accountId;
    /**
     * Holds the data of the FGSDK login record when its errno is 1001; it is passed on to
     * uploadUserInfo as the role info.
     */
    private JSONObject loginData;
    /**
     * The api_token from the same login record; it is passed with mHomeUrl to
     * LibSysUtils.FormatString when the game page loads.
     */
    private String apiToken;
    private PermissionHelper permissionHelper;
    /**
     * Once registered in onOtherCreate, the SDK calls these private handlers for the event numbers
     * in their Subscribe annotations.
     */
    private SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSuccess() {
            // The event 1 handler closes the waiting dialog from onOtherCreate and starts the
            // permission request, whose grant leads into loginUc.
            dialogUtils.closeDialog(MainActivity.this);
            requestPermissions();
        }

        @Subscribe(event = 2)
        private void onInitFail(String desc) {
            dialogUtils.closeDialog(MainActivity.this);
            // For event 2 the player gets a one-button dialog whose click runs initialization
            // again; the receiver stays registered, so the retry reports back to these same
            // handlers.
            FGSDKApi.showSimpleButtonDialog("游戏初始化失败，请点击重新启动", "重新启动", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FGSDKApi.dialogDismiss();
                    reinitSdk();
                }
            });
        }

        @Subscribe(event = 4)
        private void onUcLoginSuccess(String sid) {
            // For event 4 this dialog stays open until afterAuth in loginVelritec closes it.
            dialogUtils.showRunMThreadMessageDialogIncludeClose(MainActivity.this, "登陆成功，游戏启动中...");
            JSONObject params_obj = new JSONObject();
            try {
                params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                params_obj.put("sid", sid);
                // The sign is added last so it is not part of its own input: buildSignStr runs
                // over sdkappid and sid only, then "&key=" and FG_APP_KEY are appended and the
                // whole string is MD5-hashed.
                params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL") + USER_PATH)
                        .setParams(params_obj).syncPost(new HttpConnectionUtil.Callback() {
                    @Override
                    public void onCallback(JSONObject data) {
                        // Only errno 1001 counts as success. A null response or any other code
                        // opens UC login again, so a failed backend check returns the player to
                        // the login screen.
                        if(null != data && data.optInt("errno") == 1001) {
                            JSONObject data_obj = data.optJSONObject("data");
                            loginVelritec(data_obj);
                        } else {
                            loginUc();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Subscribe(event = 5)
        private void onUcLoginFail(String desc) {
            // For event 5 the SDK's message is shown and login reopens at once, so login keeps
            // repeating until it succeeds or the player leaves.
            Toast.makeText(MainActivity.this, desc, Toast.LENGTH_SHORT).show();
            loginUc();
        }

        @Subscribe(event = 13)
        private void onLogoutSuccess() {
            Toast.makeText(MainActivity.this, "退出登陆成功", Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 14)
        private void onLogoutFail() {
            Toast.makeText(MainActivity.this, "退出登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 15)
        private void onExitSuccess(String desc) {
            // For event 15 the activity finishes, the home screen is brought up, and the process
            // is killed, which ends the SDK and WebView state along with it.
            Toast.makeText(MainActivity.this, desc, Toast.LENGTH_SHORT).show();
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitFail(String desc) {
            Toast.makeText(MainActivity.this, desc, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 7)
        private void onPaySuccess(OrderInfo orderInfo) {
            if (orderInfo != null) {
                // Payment results are only logged here; nothing in this handler notifies the game
                // page.
                String txt = orderInfo.getOrderAmount() + ","
                        + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
                Log.i(LOG_TAG, "onCreateOrderSucc : " + txt);
            }
            Log.i(LOG_TAG, "pay succ");
        }

        @Subscribe(event = 8)
        private void onPayFail(OrderInfo orderInfo) {
            if (orderInfo != null) {
                String txt = orderInfo.getOrderAmount() + ","
                        + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
                Log.i(LOG_TAG, "onPayUserExit : " + txt);
            }
            Log.i(LOG_TAG, "pay fail");
        }
    };

    @Override
    protected TPLoginBean getTPLoginBean() {
        return null;
    }

    @Override
    protected String getGameUrl() {
        // Sets mHomeUrl as a side effect, so this fixed URL stays the home page unless
        // fetchHostUrl returns a host after login.
        mHomeUrl = "https://game.example/index_5wxv2.html?code={1}";
        return "https://game.example/index_5wxv2.html?code={1}";
    }

    @Override
    protected void onOtherCreate(Bundle bundle) {
        // The bridge is added first because an Android WebView exposes a JavaScript interface only
        // to pages loaded after it is added.
        getX5WebView().addJavascriptInterface(new JsBridge(this), "JsBridge");
        ucSdk = UCGameSdk.defaultSdk();
        reinitSdk();
        setShowStartDialog(false);
        ucSdk.registerSDKEventReceiver(sdkEventReceiver);
        dialogUtils = new FGCustomDialogUtils(this);
        // This dialog is closed by the handler for event 1 or event 2.
        dialogUtils.showRunMThreadMessageDialogIncludeClose(this, "游戏参数初始化中...");
        permissionHelper = PermissionHelper.with(this);
    }

    public void reinitSdk() {
        initUcSdk();
    }

    private void initUcSdk() {
        ParamInfo gameParamInfo = new ParamInfo();
        // Uses the game id from UCSdkConfig and portrait orientation. AliLackActivityException is
        // only printed, so a failed call gives no message here.
        gameParamInfo.setGameId(UCSdkConfig.gameId);
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected LoginMode getLoginMode() {
        return LoginMode.THIRDPARTY;
    }

    @Override
    protected void executeOtherLogin() {

    }

    private void requestPermissions() {
        // Only onGranted moves the flow forward, into loginUc. Results come back through
        // onRequestPermissionsResult, and through onOtherActivityResult with request code 1100
        // when returning from settings.
        permissionHelper.permissions(
                Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.SEND_SMS
                , Manifest.permission.ACCESS_COARSE_LOCATION
        ).setForceRequest(true).setCallback(new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                loginUc();
            }

            @Override
            public void onDenied() {
            }

            @Override
            public void onNeverAskAgain() {
            }

        }).setDialogConfig(new PermissionHelper.PermissionDialogConfig()).request();
    }

    /**
     * post() returns the response body directly, so the caller waits here. loginVelritec calls it
     * outside runOnUiThread and only hands the result to the UI thread. It returns null on an
     * empty body, a rejected errno or a JSONException.
     */
    public static String fetchHostUrl() {
        String getHostUrl = FGSDKApi.getConfig("API_URL") + "/api/appsdk/gethosturl";
        HttpConnectionUtil connectionUtil = new HttpConnectionUtil();
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            String response_str = connectionUtil.setHost(getHostUrl).setParams(paramsObj).post();
            if(response_str == null || "".equals(response_str)) {
                return null;
            }
            JSONObject bodyObject = new JSONObject(response_str);
            // The check passes when errno reads as boolean true or as the number 1001. For
            // example, {"errno":1001} passes through optInt, {"errno":true} passes through
            // optBoolean, and {"errno":0} returns null.
            if(bodyObject == null || (!bodyObject.optBoolean("errno") && bodyObject.optInt("errno") != 1001)){
                return null;
            }
            final JSONObject dataObject = bodyObject.optJSONObject("data");
            // Appends the same page path and {1} placeholder that getGameUrl uses, so the later
            // FormatString call fills it the same way.
            return dataObject.optString("hosturl") + "/index_5wxv2.html?code={1}";
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void afterInitView(TPLoginBean tpLoginBean) {
    }

    @Override
    protected void onOtherResume() {
        // Calls a JavaScript function defined by the game page, so the page has to provide
        // onResume (and onPause in onOtherPause).
        getX5WebView().loadUrl("javascript:onResume()");
    }

    @Override
    protected void onOtherPause() {
        getX5WebView().loadUrl("javascript:onPause()");
    }

    @Override
    protected void onOtherStop() {

    }

    @Override
    protected void onOtherDestroy() {
        // Unregisters the receiver that onOtherCreate registered, so its handlers are no longer
        // registered with the SDK.
        ucSdk.unregisterSDKEventReceiver(sdkEventReceiver);
    }

    @Override
    protected void onOtherStart() {

    }

    @Override
    protected boolean onOtherKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private void exitSdk() {
        try {
            ucSdk.exit(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onOtherKeyDown(int keyCode, KeyEvent event) {
        // The Home key sends a pause call into the page but is not consumed. The Back key is
        // consumed (true) and starts UC exit, whose result comes back as event 15 or 16.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            getX5WebView().loadUrl("javascript:SDKAPPUSE.onPause()");
        }
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitSdk();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onOtherBackPressed() {
        try {
            ucSdk.exit(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization runs again for every activity result, whatever the code; code 1100 is
        // also passed to the permission helper as a return from settings.
        reinitSdk();
        if (requestCode == 1100) {
            permissionHelper.onSettingsReturned();
        }
    }

    @Override
    protected void onOtherRestart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands every permission result to the helper without checking the request code.
        permissionHelper.onPermissionsResult();
    }

    @Override
    protected void onOtherNewIntent(Intent intent) {

    }

    @Override
    protected int getBackgroundImageId() {
        return R.drawable.start;
    }

    @Override
    public void uploadUserInfo(JSONObject roleinfo) {
        // Sends the role's username as uid together with accountId. If building the JSON fails,
        // params_obj becomes null and no request is sent.
        JSONObject params_obj;
        try {
            params_obj = new JSONObject();
            params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("uid", roleinfo.optString("username"));
            params_obj.put("account_id", accountId);
            params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            params_obj = null;
            e.printStackTrace();
        }
        if (null != params_obj) {
            new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL") + ROLE_SEND_PATH)
                    .setParams(params_obj).syncPost(new HttpConnectionUtil.Callback() {
                @Override
                public void onCallback(JSONObject data) {
                    // Logs upload success whenever the callback runs, without looking at data.
                    Log.i(LOG_TAG, "角色信息上传成功");
                }
            });
        }
    }

    private void startUcPay(JSONObject jsonObject) {
        // Does nothing until login has set accountId. The server's order fields are renamed to the
        // keys the UC pay call reads, for example money becomes amount and order_no becomes
        // cpOrderId.
        if (!TextUtils.isEmpty(accountId)) {
            Map<String, String> paramMap = new HashMap<>();

            paramMap.put("callbackInfo", jsonObject.optString("callback_info"));
            paramMap.put("notifyUrl", jsonObject.optString("notify_url"));
            paramMap.put("amount", jsonObject.optString("money"));
            paramMap.put("cpOrderId", jsonObject.optString("order_no"));
            paramMap.put("accountId", accountId);
            paramMap.put("signType", "MD5");

            SDKParams sdkParams = new SDKParams();
            Map<String, Object> sdkMap = new HashMap<String, Object>();
            sdkMap.putAll(paramMap);
            sdkParams.putAll(sdkMap);
            // The server's sign goes in unchanged; it is not computed on the client here.
            sdkParams.put("sign", jsonObject.optString("sign"));
            try {
                UCGameSdk.defaultSdk().pay(this, sdkParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void pay(String order_info) {
        // optString gives an empty string, not null, when order_no is missing, so order_no is null
        // only when parsing throws. For example, "{}" still sends a sign request with an empty
        // order_no, while "abc" shows the toast.
        if (!LibSysUtils.isEmpty(order_info)) {
            String order_no = null;
            try {
                JSONObject jsonObject = new JSONObject(order_info);
                order_no = jsonObject.optString("order_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (order_no != null) {
                try {
                    JSONObject params_obj = new JSONObject();
                    params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                    params_obj.put("order_no", order_no);
                    params_obj.put("account_id", accountId);
                    // As at login, the sign covers sdkappid, order_no and account_id, and then the
                    // FG_APP_KEY suffix.
                    params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                    new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL") + SIGN_PATH)
                            .setParams(params_obj).syncPost(new HttpConnectionUtil.Callback() {
                        @Override
                        public void onCallback(JSONObject data) {
                            // On errno 1001 the server's data object goes to startUcPay. Any other
                            // answer, or none, shows a dialog whose only button dismisses it, and
                            // no UC payment starts.
                            if(null != data && data.optInt("errno") == 1001) {
                                JSONObject data_obj = data.optJSONObject("data");
                                startUcPay(data_obj);
                            } else {
                                FGSDKApi.showSimpleButtonDialog("订单生成失败，请重新点击购买", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FGSDKApi.dialogDismiss();
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "支付参数异常，请联系客服", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "支付参数异常，请联系客服", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showLogin(String s) {
        loginUc();
    }

    /**
     * The result comes back to the receiver as event 4 or event 5. Either exception is only
     * printed, so a failed call leaves the player with no feedback.
     */
    public void loginUc() {
        try {
            ucSdk.login(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    private void onLoginSuccess(JSONObject roleinfo) {
        uploadUserInfo(roleinfo);
    }

    private void loginVelritec(final JSONObject object) {
        try {
            LoginBean bean = new LoginBean();
            // accountId is stored before getString reads nickName, so it stays set even when a
            // missing nickName throws and the FGSDK login is skipped.
            accountId = object.optString("accountId");
            bean.setOpenid(accountId);
            bean.setNickname(object.getString("nickName"));
            bean.setHeadico("");
            FGSDKApi.login(eLogin.ALIJIUYOU, bean, new UserListener() {
                @Override
                public void beforeAuth() {
                }

                @Override
                public void doAuth() {

                }

                @Override
                public void afterAuth(RetRecord retRecord) {
                    dialogUtils.closeDialog(MainActivity.this);
                    if (retRecord != null) {
                        // Errno 0 shows the server message with a retry that reuses the same
                        // object. Errno 1001 stores the data and token and checks the open
                        // service. Any other code or a null record only leaves the dialog closed.
                        switch (retRecord.getErrno()) {
                            case 0:
                                FGSDKApi.showSimpleButtonDialog(retRecord.getMessage(), "重新登陆", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FGSDKApi.dialogDismiss();
                                        loginVelritec(object);
                                    }
                                });
                                break;
                            case 1001:
                                loginData = retRecord.getData();
                                apiToken = retRecord.getData().optString("api_token");
                                FGSDKApi.checkOpenService(eLogin.ALIJIUYOU, new OpenServiceListener() {
                                    @Override
                                    public void entrySuccess(JSONObject jsonObject) {
                                        // A null host keeps the current mHomeUrl. onLoginSuccess
                                        // runs right after the runnable is posted, without waiting
                                        // for the page to load.
                                        final String hostUrl = fetchHostUrl();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (hostUrl != null) {
                                                    mHomeUrl = hostUrl;
                                                }
                                                Log.i(LOG_TAG, mHomeUrl);
                                                getX5WebView().loadUrl(LibSysUtils.FormatString(mHomeUrl, apiToken));
                                            }
                                        });
                                        onLoginSuccess(loginData);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Concatenates sorted key=value pairs (without sign fields) and the key, then MD5-hashes them
    private static String signParams(Map<String, String> reqMap, String signKey) {
        TreeMap<String, String> signMap = new TreeMap<>(reqMap);
        StringBuilder stringBuilder = new StringBuilder(1024);
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            if (!"sign".equals(entry.getKey()) && !"signType".equals(entry.getKey())) {
                if (entry.getValue() != null) {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        stringBuilder.append(signKey);
        String signSrc = stringBuilder.toString().replaceAll("&", "");
        return Md5Util.md5(signSrc).toLowerCase();
    }
}
