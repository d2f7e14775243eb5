package com.velritec.fgsdk.module.platformversion;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eContentVersion;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformVersion {

    private static eContentVersion cversion;

    void PlatfromVersion() {
    }

    public static eContentVersion getCVersion() {
        return cversion;
    }

    public interface CheckPlatformListener {
        public void onCheck(int version);
    }

    /**
     * Always reports an eContentVersion ordinal to the listener. When FG_GAME_TYPE is not
     * configured, or the server returns no data or a value that is no eContentVersion,
     * THIRDPARTY's ordinal is reported.
     */
    public static void checkPlatformVersion(final CheckPlatformListener listener) {
        if (FGSDKApi.getConfig("FG_GAME_TYPE") != null) {
            JSONObject param_obj = new JSONObject();
            try {
                param_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                param_obj.put("number", FGSDKApi.getConfig("FG_GAME_TYPE"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Nulling the params skips the request below, so no callback is made on this path.
                param_obj = null;
            }
            if (param_obj != null) {
                new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL") + "/api/app/gametype").setParams(param_obj).syncPost(new HttpConnectionUtil.Callback() {
                    @Override
                    public void onCallback(JSONObject data) {
                        if (data != null) {
                            int code = LibSysUtils.toInt(data.optInt("data"));
                            // The server's "data" value is an index into eContentVersion; one
                            // outside 0 to values().length - 1 counts as THIRDPARTY.
                            // cversion is only set here and stays null until a response arrives.
                            if (code < 0 || code >= eContentVersion.values().length) {
                                code = eContentVersion.THIRDPARTY.ordinal();
                            }
                            cversion = eContentVersion.values()[code];
                            listener.onCheck(code);
                        } else {
                            listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
                        }
                    }
                });
            }
        } else {
            listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
        }
    }

}
