/*
 * Static account module that ties the SDK's login types, user lookup, cached session, logout and
 * exit prompts to shared preferences and the HTTP helper. The session lives as a JSON string under
 * "fg_user_info" and is mirrored in the static api_token and username fields. A login call records
 * the type and listener, then _doLogin sends the request to either guest quick login or the signed
 * platform-login endpoint. When the server returns errno 1001, queryUser fetches the user, caches
 * the JSON and delivers the record through FGSDKApi.runMThread. spUtils is created lazily, from
 * FGSDKApi.getRunActivity() or from the passed activity.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserExitGameListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;
import com.velritec.fgsdk.ui.dialog.MainLoginDialog;
import com.velritec.fgsdk.ui.dialog.ThirdPartyLoginDialog;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户模块
 */
public class UserApi {

	/**
	 * 全局使用的登录方式类型
	 */
	private static eLogin loginType;
	/**
	 * Set by each login call. Results from _doPlatformLogin go to this field rather than to its
	 * own listener parameter, so the most recent login call's listener receives them.
	 */
	private static UserListener ulistener;

	/**
	 * 登录用户名
	 */
	private static String username;
	private static String api_token;
	private static final String FG_USER_INFO_KEY = "fg_user_info";
	private static LibSharedPreferencesUtils spUtils;
	
	/**
	 * Carries the phone number and verification code from loginPhone into the PHONE case of
	 * _doLogin. The values are static and stay in place, so a later PHONE login without loginPhone
	 * reuses them.
	 */
	private static class PhoneParams {
		private static String code;
		private static String phoneNo;
	}

	public static eLogin getLoginType() {
		return UserApi.loginType;
	}

	public static String getUsername() {
		return UserApi.username;
	}

	/**
	 * When a cached entry exists its "api_token" wins and overwrites the field: a cache of
	 * {"api_token":"abc"} returns "abc" whatever the field held. If the cache is unparsable or has
	 * no api_token, getString throws and the method returns null. With no cache, the field is
	 * returned unless LibSysUtils.isEmpty flags it.
	 */
	public static String getApi_token() {
		if(spUtils == null)
			spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
		if(spUtils.getInfo(FG_USER_INFO_KEY) != null){
			try {
				RetRecord ret = LibDataUtils.buildRetRecord(1001, "会员信息", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
				api_token = ret.getData().getString("api_token");
				return api_token;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if(!LibSysUtils.isEmpty(api_token))
				return api_token;
			else
				return null;
		}
		return null;
	}
	
	/**
	 * Counts as a guest unless the cached JSON has a usertype that isEmpty does not flag; a JSON
	 * parse failure also counts as guest. spUtils must already be set before this runs.
	 */
	private static boolean isGuest(){
		boolean value = true;
		try {
			String usertype = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)).optString("usertype");
			if(!LibSysUtils.isEmpty(usertype)){
				value = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * The field is always updated, but the cache is rewritten only when an entry already exists. A
	 * token set before the first successful queryUser therefore lives only in memory, and JSON
	 * errors leave the cache as it was.
	 */
	public static void setApi_token(String api_token) {
		UserApi.api_token = api_token;
		if(spUtils == null)
			spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
		if(spUtils.getInfo(FG_USER_INFO_KEY) != null){
			try {
				JSONObject user_obj = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY));
				user_obj.put("api_token", UserApi.api_token);
				spUtils.putInfo(FG_USER_INFO_KEY, user_obj.toString());
			} catch (JSONException e) {}
		}
	}

	public static void setUsername(String username) {
		UserApi.username = username;
	}

	/**
	 * 内部登陆
	 * @param activity 当前activity
	 * @param listener 登陆登出回调接口
	 */
	public static void _doNewLogin(Activity activity, UserListener listener) {
		// Shows the main login dialog, which owns the listener from here on.
		MainLoginDialog loginDialog = new MainLoginDialog(activity, listener);
		loginDialog.showDialog();
	}
	
	/**
	 * 检测本地有没有保留登录会话信息
	 * @param activity
	 * @param listener
	 */
	public static void newLogin(Activity activity, UserListener listener){
		// getApi_token runs first and initialises spUtils, which the second check relies on. With
		// both a token and a cache present, the cached JSON is reported as a 1001 success without
		// any network call.
		if(UserApi.getApi_token() == null || spUtils.getInfo(FG_USER_INFO_KEY) == null){
			_doNewLogin(activity,listener);
		}else{
			try {
				RetRecord ret = LibDataUtils.buildRetRecord(1001, "登录成功", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
				listener.afterAuth(ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手机号 验证码登录
	 * 
	 * @param e
	 * @param activity
	 * @param listener
	 * @param phoneNo
	 * @param code
	 */
	public static void loginPhone(eLogin e, Activity activity,
			UserListener listener, String phoneNo, String code) {
		// These must be set before login, because _doLogin reads them from the static holder.
		PhoneParams.phoneNo = phoneNo;
		PhoneParams.code = code;
		UserApi.login(e, activity, listener);
	}

	public static void login(eLogin e, Activity activity, UserListener listener) {
		loginType = e;
		ulistener = listener;
		_doLogin(e, activity, listener, null);
	}

	public static void login(eLogin e, Activity activity, LoginBean bean,
			UserListener listener) {
		loginType = e;
		ulistener = listener;
		_doLogin(e, activity, listener, bean);
	}

	private static void _doLogin(eLogin e, Activity activity,
			UserListener listener, LoginBean bean) {

		// WX and QQ do nothing here. PHONE maps the phone number to openid and the code to code.
		// The PlatformLoginResultListener passed to _doPlatformLogin is empty in both branches, so
		// outcomes reach the caller only through ulistener.
		switch (e) {
		case GUEST:
			PlatformUserQuickLogin guestLogin = PlatformUserQuickLogin.getInstance(activity);
			guestLogin.quickLogin(listener);
			break;
		case WX:
		case QQ:
			break;
		case PHONE:
			if (bean == null)
				bean = new LoginBean();
			bean.setOpenid(PhoneParams.phoneNo);
			bean.setCode(PhoneParams.code);
			UserApi._doPlatformLogin(e, bean, new PlatformLoginResultListener() {
                        @Override
                        public void onSuccess(String info) {
                        }
        
                        @Override
                        public void onFailed() {
                        }
                    }, eOption.LOGIN);
			break;
		default:
			// Any other platform uses the caller's bean, or an empty LoginBean when none is given.
			if (bean == null)
				bean = new LoginBean();
			UserApi._doPlatformLogin(e, bean, new PlatformLoginResultListener() {
				@Override
				public void onSuccess(String info) {
				}

				@Override
				public void onFailed() {
				}
			}, eOption.LOGIN);
			break;
		}
	}

	/**
     * 查询用户接口
	 * @param token 服务端传递token
     * @param queryUserListener 查询用户回调
     */
	public static void queryUser(String token,
			final QueryUserListener queryUserListener) {
		// A null or empty token skips the request and delivers a code-0 / status-302 failure
		// record to the query listener.
		if(!"".equals(token) && token != null){
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
				paramsObj.put("code", token);
				// The signature covers only sdkappid and code, joined with "&key=" and the app
				// key.
				paramsObj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(paramsObj)
						+ "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
				Log.i("FG queryUser", "params:" + paramsObj.names());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new HttpConnectionUtil().setHost(
					FGSDKApi.getConfig("API_URL") + "/api/sdklogin")
					.setParams(paramsObj)
					.syncPost(new HttpConnectionUtil.Callback() {
						@Override
						public void onCallback(JSONObject data) {
							if (data != null) {
								int errno = data.optInt("errno");
								// On success the token, username and whole data object are saved,
								// and the data becomes the new cache. If username is missing,
								// getString throws after api_token was already assigned, so the
								// cache is not written but the record is still delivered.
								if (errno == 1001) {//成功获取到token
									RetRecord ret = LibDataUtils
											.json2RetRecord(data);
									try {
										api_token = ret.getData().getString("api_token");
										username = ret.getData().getString("username");
										if(spUtils == null)
							  				spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
										spUtils.putInfo(FG_USER_INFO_KEY, ret.getData().toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									FGSDKApi.runMThread.execute(ret,queryUserListener);
								} else {
									// Any other errno passes the server's own record through
									// unchanged.
									FGSDKApi.runMThread.execute(LibDataUtils.json2RetRecord(data), queryUserListener);
								}
							} else {
								FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(
										0, "未查询到此会员信息，请稍后再试！",
										302, new JSONObject()), queryUserListener);
							}
						}
					});
		}else{
			Log.e("query User ERROR", "token is null");
			FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(
					0, "未查询到此会员信息，请稍后再试！", 302, new JSONObject()), queryUserListener);
		}
	}

	/**
	 * 账户切换
	 * @param activity
	 * @param listener
	 */
	public static void switchAccount(Activity activity, UserListener listener) {
		_doNewLogin(activity, listener);
	}

	/**
	 * 账户注销
	 * @param act
	 * @param listener
	 */
	public static void loginOut(Activity act, final UserLoginOutListener listener) {
		if(spUtils == null)
			spUtils = LibSharedPreferencesUtils.getInstance(act);
		// With no cached session, the fields are cleared and a code-0 "not logged in" record goes
		// straight to the listener without showing any dialog.
		if(spUtils.getInfo(FG_USER_INFO_KEY) == null){
			RetRecord ret = LibDataUtils.buildRetRecord(0, "尚未登录！", 302, new JSONObject());
			username = null;
			api_token = null;
			listener.onLoginOut(ret);
			return;
		}
		final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(act);
		// The first button only closes the dialog. The second button runs sureLoginOut first and
		// then closes it.
		ldUtils.showTwoButtonDialog("注销账号将会清空数据，确定要注销吗？", "不，点错了", "坚决清空", new View.OnClickListener() {
			@Override
			public void onClick(View v) {//取消
				ldUtils.closeMessageDialog();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {//确定
				UserApi.sureLoginOut(listener);
				ldUtils.closeMessageDialog();
			}
		});
	}

	/**
	 * 退出游戏
	 * @param act
	 * @param listener
	 */
	public static void exitGame(Activity act,final UserExitGameListener listener) {
		final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(act);
		// Confirming calls onExitGame before the dialog closes; cancelling just closes it.
		ldUtils.showTwoButtonDialog("确定要退出游戏吗？", "不，再等等","我意已决", new View.OnClickListener() {
			@Override
			public void onClick(View v) {//取消
				ldUtils.closeMessageDialog();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {//确定
				listener.onExitGame();
				ldUtils.closeMessageDialog();
			}
		});
	}
	
	public static void sureLoginOut(UserLoginOutListener listener){
		RetRecord ret = null;
		if(spUtils == null)
			spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
		// The result code depends only on whether removeInfo reports success. username and
		// api_token are cleared in both cases.
		if(spUtils.removeInfo(FG_USER_INFO_KEY)){
			ret = LibDataUtils.buildRetRecord(1001, "登录退出成功", 200, new JSONObject());
		} else {
			ret = LibDataUtils.buildRetRecord(0, "登录退出失败", 302, new JSONObject());
		}
		username = null;
		api_token = null;
		listener.onLoginOut(ret);
	}

	/**
	 * 用户中心，读取缓存用户信息
	 * @return
	 */
	public static RetRecord getUserCache(){
		// Returns the cached JSON as a 1001 record. A missing or unparsable cache gives a code-0 /
		// status-302 record with an empty data object.
		if(spUtils == null)
			spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
		RetRecord ret = null;
		try {
			if(spUtils.getInfo(FG_USER_INFO_KEY) != null){
				ret = LibDataUtils.buildRetRecord(1001, "会员信息", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
			} else {
				ret = LibDataUtils.buildRetRecord(0, "无会员信息", 302, new JSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = LibDataUtils.buildRetRecord(0, "无会员信息", 302, new JSONObject());
		}
		return ret;
		
	}
	
	public static void _doPlatformLogin(final eLogin platform,final LoginBean obj,
			final PlatformLoginResultListener listener,final eOption option) {
		Log.i("PlatformLogin", obj.toString());
		try {
			JSONObject dataObj = new JSONObject();
			long currentTime = System.currentTimeMillis();
			String nickname = null;
			String headico = null;
			// PHONE sends the verification code. Other platforms send nickname and headico only
			// when isEmpty does not flag them.
			if (platform == eLogin.PHONE) {// 手机号登录，传入验证码
				dataObj.put("code", obj.getCode());
			} else {
				if (!LibSysUtils.isEmpty(obj.getNickname())) {
					nickname = obj.getNickname();
				}
				if (!LibSysUtils.isEmpty(obj.getHeadico())) {
					headico = obj.getHeadico();
				}
			}
			// username comes from the static field. Per org.json, putting a null value removes the
			// key, so a null username is not sent.
			dataObj.put("username", username);
			dataObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
			dataObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
			dataObj.put("type", platform.getOrdinal());
			dataObj.put("openid", obj.getOpenid());
			dataObj.put("time", currentTime);
			
			// A switch-account retry marks the request with logbind "1" and the current token, and
			// records the option in FGSDKApi.option.
			if(option == eOption.SWITCHACCOUNT){
				dataObj.put("logbind", "1");
				dataObj.put("token", api_token);
				FGSDKApi.option = option;
			}
			
			// The signature is taken at this point, so the nickname, headico, unionid and
			// qq_accessToken fields added afterwards are not covered by it.
			dataObj.put(
					"sign",
					LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(dataObj)
							+ "&key="
							+ FGSDKApi.getConfig("FG_APP_KEY")));

			if (nickname != null) {
				dataObj.put("nickname", nickname);
			}
			if (headico != null) {
				dataObj.put("headico", headico);
			}
			// If a getter throws, the field is sent as an empty string instead of aborting the
			// request.
			try {
				dataObj.put("unionid", obj.getUnionid());
			} catch (Exception e) {
				dataObj.put("unionid", "");
			}
			try {
				dataObj.put("qq_accessToken", obj.getQq_accessToken());
			} catch (Exception e) {
				dataObj.put("qq_accessToken", "");
			}
			new HttpConnectionUtil()
					.setHost(
							FGSDKApi.getConfig("API_URL") + "/api/appsdk/login")
					.setParams(dataObj)
					.syncPost(new HttpConnectionUtil.Callback() {
						@Override
						public void onCallback(JSONObject data) {
							if (data != null) {
								// 处理第三方登陆返回结果，微信登陆结果需要触发接口
								if(platform == eLogin.WX){
									listener.onSuccess(data.toString());
								}
								final RetRecord ret = LibDataUtils.json2RetRecord(data);
								// On success the token is stored and queryUser forwards the user
								// record to ulistener. The dialogs are cleared straight after the
								// query starts, without waiting for it.
								if (ret != null && ret.getErrno() == 1001) {// 成功获取到token
									api_token = ret.getData().optString("api_token");
									queryUser(api_token, new QueryUserListener() {
										@Override
										public void onUserInfo(RetRecord rr) {
											FGSDKApi.runMThread.execute(rr,ulistener);
										}
									});
									FGDialogManagerUtils.clearDialog();
								} else {
									if(ret == null){
										FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "登录失败", 302, null), ulistener);
									} else if(ret.getStatusCode() == 109){
										String message;
										switch(platform){
										case QQ:
											message = "QQ号已被绑定，是否切换账号？";
											break;
										case WX:
											message = "微信号已被绑定，是否切换账号？";
											break;
										case PHONE:
											message = "手机号已被绑定，是否切换账号？";
											break;
										case ANZHI:
											message = "安智账号已被绑定，是否切换账号？";
											break;
										case SAMSUNG:
											message = "三星账号已被绑定，是否切换账号？";
											break;
										default:
											message = "当前账号已被绑定，是否切换账号？";
											break;
										}
										FGDialogManagerUtils.clearDialog();
										final FGCustomDialogUtils dialog = new FGCustomDialogUtils(FGSDKApi.getRunActivity());
										dialog.showTwoButtonDialog(message, "是", "否", new View.OnClickListener() {//是
											@Override
											public void onClick(View v) {
												dialog.closeMessageDialog();
												_doPlatformLogin(platform, obj, listener, eOption.SWITCHACCOUNT);
											}
										}, new View.OnClickListener() {//否
											@Override
											public void onClick(View v) {
												dialog.closeMessageDialog();
												FGSDKApi.runMThread.execute(ret, ulistener);
											}
										});
									} else {
										FGSDKApi.runMThread.execute(ret, ulistener);
									}
								}
							} else {
								FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "登录失败", 302, null), ulistener);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void tpLogin(Activity act, String ppkey, int eid, UserListener listener,
			FGCustomDialogUtils dialog) {
		// 弹出第三方登录Dialog
		ThirdPartyLoginDialog thLoginDialog = new ThirdPartyLoginDialog(act, dialog);
		// The third-party login dialog is built from ppkey and eid with the caller's listener and
		// shown at once.
		Dialog popDialog = thLoginDialog.createDialog(ppkey, eid, listener);
		popDialog.show();
	}
}
