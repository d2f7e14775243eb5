/*
 * Checks with the server through the openprep endpoint, then either hands the returned data to the
 * listener at once or first shows a countdown dialog. checkOpenService posts signed params. A
 * reply with errno 1001 goes straight to the listener, errno 0 shows the dialog on the UI thread,
 * and any other reply or a failed request does nothing. When the dialog's countdown ends,
 * entryService passes the same data to the listener stored in the static field and dismisses the
 * dialog.
 */
package com.velritec.fgsdk.module.openservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.ui.myview.cv.CountdownView;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenServiceApi {

    /**
     * Shared by all calls, so a second checkOpenService made before an earlier countdown ends
     * makes that countdown report to the newer listener.
     */
    private static OpenServiceListener openServiceListener;

    public static void checkOpenService(final Activity activity, String checkSignUrl, eLogin type, final OpenServiceListener listener) {
        openServiceListener = listener;
        JSONObject params_obj = new JSONObject();
        try {
            params_obj.put("sdkappid",FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("type",type.getOrdinal());
            // The sign is an MD5 over the fields put so far plus the app key, so it covers
            // sdkappid and type but not itself.
            params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key="+FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
            params_obj = null;
        }
        if (params_obj != null) {
            new HttpConnectionUtil().setHost(FGSDKApi.getConfig("API_URL") + "/api/appsdk/openprep")
                    .setParams(params_obj).syncPost(new HttpConnectionUtil.Callback() {
                @Override
                public void onCallback(final JSONObject body_obj) {
                    // This callback runs on the HTTP worker thread. Only the dialog path is moved
                    // to the UI thread; entrySuccess for errno 1001 is called on the worker
                    // thread.
                    if (body_obj != null) {
                        if (body_obj.optInt("errno") == 1001) {
                            listener.entrySuccess(body_obj.optJSONObject("data"));
                            return;
                        }
                        if (body_obj.optInt("errno") == 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOpenServiceDialog(activity,body_obj.optJSONObject("data"));
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private static void entryService(Dialog openServiceDialog,JSONObject dataObj){
        openServiceListener.entrySuccess(dataObj);
        openServiceDialog.dismiss();
    }

    @SuppressLint("ResourceType")
    private static void showOpenServiceDialog(Activity activity, final JSONObject object) {
        final Dialog openServiceDialog = new Dialog(activity,R.style.fg_custom_dialog);
        View dialog_view = activity.getLayoutInflater().inflate(R.layout.fg_open_service_dialog,null);
        Button button = (Button) dialog_view.findViewById(R.id.entry_service_btn);
        //设置公告
        TextView fg_dialog_content = (TextView) dialog_view.findViewById(R.id.fg_dialog_content_tv);
        fg_dialog_content.setText(
                LibSysUtils.FormatString(activity.getString(R.string.fg_open_service_notice_content_txt),object.optString("date"))
        );

        // The server gives seconds, so 90 becomes 90000 ms, and a missing time gives 0.
        long countdown_time = object.optLong("time")*1000;
        CountdownView countdownView = (CountdownView) dialog_view.findViewById(R.id.count_down_cv);
        countdownView.start(countdown_time);
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                entryService(openServiceDialog,object);
            }
        });
        openServiceDialog.setContentView(dialog_view);
        // Touching outside does not close the dialog, so it normally ends through the countdown.
        openServiceDialog.setCanceledOnTouchOutside(false);
        openServiceDialog.show();
    }

}
