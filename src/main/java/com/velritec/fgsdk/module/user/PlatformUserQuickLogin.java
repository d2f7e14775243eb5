/*
 * Runs the guest ("quick") login. It builds a request with a timestamp, the SDK app id and the
 * channel id, signs it with MD5 and posts it to the quickLogin endpoint. When the server answers
 * with errno 1001, the returned api_token is handed to UserApi and the user is looked up. Whatever
 * that lookup returns goes to the caller's UserListener through FGSDKApi.runMThread. Every other
 * outcome goes to the same listener. The activity, preferences helper and head-icon path are
 * static, so every instance shares whatever the latest getInstance call set.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velritec.bean.UserInfoBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUserQuickLogin {
	private static final String TAG = "QUICK LOGIN";
	private static Activity context;
	private static LibSharedPreferencesUtils sharedUtils;
	private static String head_icon_path;
	private String key = "userInfo";
	private OnCompleteRequestListener listener;
	/**
	 * Reads "response_str" from the message bundle. It routes what == 1001 to onSuccess and what
	 * == 0 to onFailed, and ignores every other code.
	 */
	private Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response_str");
			switch (msg.what) {
			case 1001:
				listener.onSuccess(response);
				break;
			case 0:
				listener.onFailed(response);
				break;
			}
		}
	};
	
	public interface OnCompleteRequestListener {
		public void onSuccess(String response);
		public void onFailed(String response);
	}
	
	public static LibSharedPreferencesUtils getSharedPreferences(){
		return sharedUtils;
	}
	
	/**
	 * Every call re-runs init, which replaces the shared static activity and preferences helper,
	 * and then returns a new instance.
	 */
	public static PlatformUserQuickLogin getInstance(Activity activity) {
		PlatformUserQuickLogin.init(activity);
        return new PlatformUserQuickLogin();  
    } 

    private static void init(Activity activity) {
    	context = activity;
    	sharedUtils = LibSharedPreferencesUtils.getInstance(context);
		// The head-icon folder sits under the app's internal files directory and is created with
		// any missing parents the first time it is absent.
		head_icon_path = context.getFilesDir().getAbsolutePath()+ "/headicon";
		File headIconFolder = new File(head_icon_path);
		if (!headIconFolder.exists()){
			headIconFolder.mkdirs();
			LibFormatTools.getInstance();
		}
    }

    /**
     * 验证是否登陆，本地存在bean对象
     * @return true 表示本地存在登陆信息，false 表示没有登陆需要登陆
     */
	private boolean isLogin() {
		UserInfoBean user = this.getUserInfoFromStorage();
        Boolean retValue = false;
        if (user != null) {
            retValue = true;
        }
        return retValue;
	}

    private UserInfoBean getUserInfoFromStorage() {
        UserInfoBean user = null;
        sharedUtils.getInfo(key);
        return user;
    }
    
    /**
     * 将登陆用户信息写入本地
     * @param user
     */
    private boolean writeStorage(UserInfoBean user) {
        // Stores the bean as a string under the "userInfo" key and returns true whatever putInfo
        // does.
        String str = user.bean2String();
        sharedUtils.putInfo(key, str);
        return true;
    }
    
    /**
	 * 回调主线程
	 *
	 */
	private void runMainThread(final RetRecord ret,
			final UserListener listener) {
		// Posts to the UI thread, so afterAuth runs there whichever thread called this.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.afterAuth(ret);
			}
		});
	}

	public void quickLogin(final UserListener listener) {
		JSONObject object = new JSONObject();
		try {
			object.put("regtime", "" + System.currentTimeMillis());
			object.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
			object.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
			// The sign is computed from the three fields already put, then joined with "&key=" and
			// the app key before hashing, so only those fields are covered.
			object.put("sign",
					LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(object) + "&key="
							+ FGSDKApi.getConfig("FG_APP_KEY")));
		} catch (JSONException e) {
			// If building the parameters throws, the request is still posted with whatever fields
			// were put before the failure.
			Log.e(TAG, "快速登录参数异常 : " + e.getMessage());
			e.printStackTrace();
		}
		new HttpConnectionUtil().setHost(
				FGSDKApi.getConfig("API_URL")
						+ "/api/appsdk/quickLogin")
				.setParams(object).syncPost(new HttpConnectionUtil.Callback() {
					@Override
					public void onCallback(JSONObject data) {
						RetRecord ret = null;
						if (data != null) {
							ret = LibDataUtils.json2RetRecord(data);
							int errno = data.optInt("errno");
							// On success the dialogs are cleared and the token is stored before
							// the user query runs. The listener then gets the query's record, not
							// this login record.
							if (errno == 1001) {//成功获取到token
								FGDialogManagerUtils.clearDialog();
								UserApi.setApi_token(ret.getData()
										.optString("api_token"));
								UserApi.queryUser(UserApi.getApi_token(),
										new QueryUserListener() {
											@Override
											public void onUserInfo(
													RetRecord rr) {
												FGSDKApi.runMThread.execute(rr,listener);
											}
										});
							}else{
								FGSDKApi.runMThread.execute(ret,listener);
							}
						}else{
							// A null response produces a local record with code 0 and status 302,
							// which goes to the same listener.
							ret = LibDataUtils.buildRetRecord(
									0, "游客登录失败，详情：",
									302, null);
							FGSDKApi.runMThread.execute(ret,listener);
						}
					}
				});
	}
}
