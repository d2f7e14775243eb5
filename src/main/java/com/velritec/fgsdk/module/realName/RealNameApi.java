/*
 * Sends a user's real name and ID number to the server for verification and hands the outcome to a
 * RealNameListener through FGSDKApi.runMThread. A response with errno 1001 also finishes the
 * calling activity; any other outcome, including a null response, becomes a fixed failure record.
 */
package com.velritec.fgsdk.module.realName;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameApi {

    public static final int REAL_NAME_ACTIVITY_REQUEST_CODE = 2000;

    public static void requestIDCardVerify(final Activity act, String realname, String idcard, final RealNameListener listener) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            paramsObj.put("name", realname);
            paramsObj.put("idcode", idcard);
            paramsObj.put("api_token", UserApi.getApi_token());
            // The sign is an MD5 of the sign string built from the four fields already put, then
            // "&key=" and FG_APP_KEY; it is put last so it is not part of its own input.
            paramsObj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(paramsObj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL") + "/api/appsdk/realname").setParams(paramsObj).syncPost(new HttpConnectionUtil.Callback() {
            @Override
            public void onCallback(JSONObject data) {
                if (data != null && data.optInt("errno") == 1001) {
                    RetRecord record = LibDataUtils.json2RetRecord(data);
                    // If the 1001 response cannot be parsed into a RetRecord, the same failure
                    // record as the else branch is used.
                    if (record == null) {
                        record = LibDataUtils.buildRetRecord(0,"实名认证失败请稍后在试",302,null);
                    }
                    if (record.getErrno() == 1001) {
                        act.finish();
                    }
                    FGSDKApi.runMThread.execute(record,listener);
                } else {
                    FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,"实名认证失败请稍后在试",302,null),listener);
                }
            }
        });
    }

}
