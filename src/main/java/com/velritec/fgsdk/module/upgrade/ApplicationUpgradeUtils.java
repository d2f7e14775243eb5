/*
 * Reads the installed app's version, posts its version code and channel to a server, and can
 * download a file from a given URL while a progress dialog shows the percentage. Static state ties
 * the steps together: _checkVersion stores the activity in currentActivity and creates the
 * download task, and ShowDialog, createProgressDialog and DownloadTask all use that activity
 * afterwards. On confirm, ShowDialog creates pBar before starting the task, because the task's
 * onPreExecute shows it. The task returns null on success, which leads to update(), or an error
 * string, which leads to a network-error toast.
 */
package com.velritec.fgsdk.module.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velritec.bean.DialogParamsBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.utils.LibDialogUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationUpgradeUtils {

    /**
     * Toasted by onPostExecute whenever the download returns a non-null error string.
     */
    private static final String network_err_msg = "您的网络异常，请稍后重试";

    /**
     * Shared by createProgressDialog and DownloadTask; it must exist before the task executes,
     * since onPreExecute calls pBar.show().
     */
    private static CommonProgressDialog pBar;

    private static class AppVersionInfo {// 版本Info
        public String versionName;
        public int versionCode;
    }

    /**
     * One shared instance, overwritten by each getAppVersionInfo call, so the value returned is
     * always this same object.
     */
    private static AppVersionInfo versionInfo = new AppVersionInfo();

    /**
     * Set only in getAppVersionInfo; every other use depends on _checkVersion having run first.
     */
    private static Activity currentActivity ;

    /**
     * Returns null only for a null or empty versionName; if getPackageInfo throws, the error is
     * logged and the shared instance is returned with whatever fields it already held.
     */
    private static AppVersionInfo getAppVersionInfo(Activity context) {
        currentActivity = context;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionInfo.versionName = pi.versionName;
            versionInfo.versionCode = pi.versionCode;
            if (versionInfo.versionName == null || versionInfo.versionName.length() <= 0) {
                return null;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionInfo;
    }

    private static DownloadTask downloadTask;
    private static final String DOWNLOAD_NAME = "channelWe";

    private static void initUpdateTask() {
        // A fresh task per check, because an AsyncTask instance can be executed only once.
        downloadTask = new DownloadTask(currentActivity);
    }

    private static void execUpdateTask(String url) {
        // Covers a download started before initUpdateTask has run; it still relies on
        // currentActivity.
        if (downloadTask == null) {
            downloadTask = new DownloadTask(currentActivity);
        }
        downloadTask.execute(url);
    }

    public static void checkVersion(Activity activity) {
    }

    public static void _checkVersion(Activity activity, String api_url) {

        // Besides reading the version, this stores the activity in currentActivity, which
        // initUpdateTask needs next.
        AppVersionInfo versionInfo = getAppVersionInfo(activity);
        if (versionInfo == null) {
            return;
        }

        initUpdateTask();

        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("versioncode", versionInfo.versionCode);
            paramObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
            // Signed over versioncode and channel_id only, followed by "&key=" and FG_APP_KEY,
            // then MD5-hashed.
            paramObj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(paramObj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpConnectionUtil().setHost(api_url).setParams(paramObj).syncPost(new HttpConnectionUtil.Callback() {
            @Override
            public void onCallback(JSONObject data) {
                if (data != null && data.optInt("errno") == 1001) {
                }
            }
        });
    }

    private static void update() {

        final Intent it = new Intent(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // 创建一个进度条
    private static void createProgressDialog() {
        // Uses currentActivity, so _checkVersion must have run first.
        pBar = new CommonProgressDialog(currentActivity);// 创建进度条对象
        pBar.setCanceledOnTouchOutside(false); // 点击屏幕不消失
        pBar.setMessage("正在下载：");// 设置进度条信息
        // Stays indeterminate until the first onProgressUpdate switches it to a 0 to 100 scale.
        pBar.setIndeterminate(true); // 设置进度条非明确进度
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条水平方向
        // With this and setCanceledOnTouchOutside(false), neither the back key nor an outside
        // touch cancels the dialog; the listener below runs only on an explicit cancel().
        pBar.setCancelable(false);// 设置是否终止
        pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {// 设置取消按键监听
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Sets the cancelled flag that the read loop checks before each chunk, and
                        // may interrupt the worker thread.
                        downloadTask.cancel(true);
                    }
                });
    }

    public static void ShowDialog(String message, final String url) {
        final LibDialogUtils dialogUtils = new LibDialogUtils(currentActivity);
        DialogParamsBean bean = new DialogParamsBean();
        bean.setTitle("版本更新");
        bean.setContent(message);
        bean.setConfirmText("更新");
        bean.setCancelText("退出");
        bean.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: pBar has to be built before execUpdateTask, because the task's
                // onPreExecute shows it.
                dialogUtils.getDialog().dismiss();
                createProgressDialog();
                execUpdateTask(url);
            }
        });
        bean.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUtils.getDialog().dismiss();
                // Refusing the update finishes the activity and ends the process.
                currentActivity.finish();
                System.exit(0);
            }
        });
        dialogUtils.showDialogIncludeButton(bean);
    }

    // 下载文件进度条
    static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection)url.openConnection();
                // Five seconds to connect and five seconds for each read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // getContentLength gives -1 when the server sends no length; then no progress is
                // published and the dialog stays indeterminate.
                final long fileLength = connection.getContentLength();
                File fileUrl = null;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    fileUrl = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_NAME);
                    // Creates the storage root's directories only when both the file and its
                    // parent are missing.
                    if (!fileUrl.exists() && !fileUrl.getParentFile().exists()) {
                        fileUrl.getParentFile().mkdirs();
                    }
                } else {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(currentActivity, "sd卡未挂载", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(fileUrl);

                // Copies in 4096-byte chunks.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked before each chunk is written, so a cancel stops the copy at the next
                    // chunk.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0) {
                        // The multiplication happens in long before the division: 2048000 of
                        // 4096000 bytes gives 204800000 / 4096000 = 50.
                        publishProgress((int)(total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                // Any failure is reported as the exception text; onPostExecute treats every
                // non-null result as an error.
                return e.toString();
            } finally {
                // Runs on every path, including a cancel; failures while closing are ignored so
                // the connection still gets disconnected.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock tagged with the class name keeps the CPU running during the
            // download; onPostExecute releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            pBar.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Switches from indeterminate on the first update; progress[0] is the percentage
            // computed in doInBackground.
            pBar.setIndeterminate(false);
            pBar.setMax(100);
            pBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            pBar.dismiss();
            // Null means the copy finished, so update() follows; anything else is an error string.
            if (result == null) {
                ApplicationUpgradeUtils.update();
            } else {
                Toast.makeText(context, network_err_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
