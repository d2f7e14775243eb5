/*
 * Sends a game role's details to the SDK server and fetches stored role info for a user. Each
 * method builds a JSON body and signs its leading fields with MD5 over the app key. For role
 * uploads those fields are uid, app id, server id and role id. It then posts through one shared
 * HttpConnectionUtil whose host and params are set again per call. A response counts as success
 * only when errno equals 1001, and listeners receive onSuccess/onFaild or loadSuccess/loadFailed
 * accordingly.
 */
package com.velritec.fgsdk.module.gamerole;

import android.util.Log;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRoleApi {

    /**
     * Shared by all three methods; each call sets host and params on it before posting, so calls
     * on one GameRoleApi share this state.
     */
    private HttpConnectionUtil connectionUtil = new HttpConnectionUtil();
    private GameRoleInfo roleInfo;

    /**
     * upload role info
     *
     * @param bean     the GameRoleInfo you want to upload
     */
    public void uploadRole(GameRoleInfo bean, final SubmitRoleListener listener) {

        // A null bean returns without posting and without calling the listener.
        if (bean != null) {
            JSONObject params_obj = new JSONObject();
            // Each of the four signed fields is put in its own try, so a failure on one still
            // leaves the others in the body.
            try {
                params_obj.put("uid", UserApi.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params_obj.put("sdkAppid", FGSDKApi.getConfig("SDK_APP_ID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params_obj.put("serverId", bean.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params_obj.put("roleId", bean.getRoleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Signs only uid, sdkAppid, serverId and roleId, the fields present at this point;
                // serverName, roleName, vip, level and partyName go unsigned. If any put here
                // throws, the remaining fields are skipped but the post is still made.
                params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                params_obj.put("serverName", bean.getServerName());
                params_obj.put("roleName", bean.getRoleName());
                params_obj.put("vip", bean.getVip());
                params_obj.put("level", bean.getLevel());
                params_obj.put("partyName", bean.getPartyName());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            connectionUtil.setHost(FGSDKApi.getConfig("API_URL") + "/api/appsdk/createrole")
                    .setParams(params_obj)
                    .syncPost(new HttpConnectionUtil.Callback() {
                        @Override
                        public void onCallback(JSONObject data) {
                            if (data != null) {
                                // optInt yields 0 for a missing or non-numeric errno, so only an
                                // explicit 1001 counts as success.
                                if (data.optInt("errno") == 1001) {
                                    listener.onSuccess();
                                    Log.i("UploadRoleInfo", "success");
                                } else {
                                    listener.onFaild();
                                    Log.i("UploadRoleInfo", "error");
                                }
                            } else {
                                // A null response reaches the listener as a failure, with no log
                                // line.
                                listener.onFaild();
                            }

                        }
                    });
        }

    }

    /**
     * @param bean     the GameRoleInfo you want to upload
     */
    public void uploadRoleRecord(GameRoleInfo bean, final SubmitRoleListener listener) {
        // Same request shape as uploadRole, but sends type, data and ext instead of vip, level and
        // partyName, to the game record endpoint; a null bean again does nothing.
        if (bean != null) {
            JSONObject params_obj = new JSONObject();
            try {
                params_obj.put("uid", UserApi.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params_obj.put("sdkAppid", FGSDKApi.getConfig("SDK_APP_ID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params_obj.put("serverId", bean.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                params_obj.put("roleId", bean.getRoleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // As in uploadRole, the signature covers uid, sdkAppid, serverId and roleId only.
                params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                params_obj.put("serverName", bean.getServerName());
                params_obj.put("roleName", bean.getRoleName());
                params_obj.put("type", bean.getType());
                params_obj.put("data", bean.getData());
                params_obj.put("ext", bean.getExt());
            } catch (JSONException e) {
                listener.onFaild();
            }


            connectionUtil.setHost(FGSDKApi.getConfig("API_URL") + "/api/appsdk/gamerecord")
                    .setParams(params_obj)
                    .syncPost(new HttpConnectionUtil.Callback() {
                        @Override
                        public void onCallback(JSONObject data) {
                            if (data != null) {
                                if (data.optInt("errno") == 1001) {
                                    listener.onSuccess();
                                    Log.i("UploadRoleInfo", "success");
                                } else {
                                    listener.onFaild();
                                    Log.i("UploadRoleInfo", "error");
                                }
                            } else {
                                listener.onFaild();
                            }
                        }
                    });
        }
    }

    /**
     * @param username  you user's username
     * @param url       server
     */
    public void loadRoleInfo(String username, String url, final LoadRoleListener listener) {
        // An empty username fails at once with loadFailed(null) and sends nothing.
        if (LibSysUtils.isEmpty(username)) {
            Log.i("GameRoleApi", "loadRoleInfo function params username is null");
            listener.loadFailed(null);
        } else {

            // A null url falls back to the roleinfo endpoint under API_URL; any other value is
            // used as the full address.
            if (url == null) {
                url = FGSDKApi.getConfig("API_URL") + "/api/appsdk/roleinfo";
            }

            JSONObject params_obj = new JSONObject();
            try {
                params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                params_obj.put("uid", username);
                // The signature covers sdkappid and uid: buildSignStr over those two, then "&key="
                // plus the app key, hashed by MD5.
                params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
            } catch (JSONException e) {
                e.printStackTrace();
                // Nulling the body on a JSON error makes the check below skip the request, and in
                // that case the listener is not called.
                params_obj = null;
            }

            if (params_obj != null) {
                connectionUtil.setHost(url)
                        .setParams(params_obj)
                        .syncPost(new HttpConnectionUtil.Callback() {
                            @Override
                            public void onCallback(JSONObject data) {
                                if (data != null) {
                                    if (data.optInt("errno") == 1001) {
                                        // Both branches hand the raw response object to the
                                        // listener, so callers can read errno and other fields on
                                        // failure too.
                                        listener.loadSuccess(data);
                                        Log.i("UploadRoleInfo", "success");
                                    } else {
                                        listener.loadFailed(data);
                                        Log.i("UploadRoleInfo", "error");
                                    }
                                } else {
                                    listener.loadFailed(null);
                                }
                            }
                        });
            }
        }

    }
}
