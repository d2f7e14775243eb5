/*
 * Static entry point that remembers the activity in front and routes SDK work through it. The host
 * activity's lifecycle calls set runActivity and register it with UIActivityManager. getConfig,
 * login, checkOpenService, the simple dialog and RunMThread all use that activity, so onCreate,
 * onResume or onRestart must have run first. Settings are read once from the app's assets and
 * cached, and callbacks passed through runMThread run on the main thread.
 */
package com.velritec.fgsdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.actmanage.UIActivityManager;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.openservice.OpenServiceApi;
import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * FG SDK 入口
 */
public class FGSDKApi {
    private static final String CONFIG_FILE = "fg_config.properties";
    /**
     * Loaded lazily by getConfig() and then kept for the life of the process.
     */
    private static Properties config;
    private static Activity runActivity;
    private static AlertDialog simpleDialog;

    /**
     * 当前操作：登录、切换账号、支付……
     */
    public static eOption option;

    public static final RunMThread runMThread = new RunMThread();

    /**
     * 读取随应用发布的设置（assets/fg_config.properties）
     */
    public static synchronized String getConfig(String key) {
        // A failed read still caches the empty Properties, so later lookups return null without
        // another attempt. The method is synchronized, so concurrent first calls load the file
        // only once.
        if (config == null) {
            Properties properties = new Properties();
            try (InputStream in = runActivity.getAssets().open(CONFIG_FILE)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            config = properties;
        }
        return config.getProperty(key);
    }

    public static Activity getRunActivity() {
        return runActivity;
    }

    public static void onCreate(Activity activity) {
        setRunActivity(activity);
    }

    public static void onResume(Activity activity) {
        setRunActivity(activity);
    }

    public static void onRestart(Activity activity) {
        setRunActivity(activity);
    }

    /**
     * Also records the activity in UIActivityManager, where adding it again moves it to the most
     * recent position.
     */
    private static void setRunActivity(Activity activity) {
        runActivity = activity;
        UIActivityManager.add(activity);
    }

    public static void login(eLogin type, LoginBean bean, UserListener listener) {
        UserApi.login(type, runActivity, bean, listener);
    }

    public static void checkOpenService(eLogin type, OpenServiceListener listener) {
        OpenServiceApi.checkOpenService(runActivity, null, type, listener);
    }

    /**
     * 单按钮提示框，按钮由 listener 处理，dialogDismiss() 关闭
     */
    public static void showSimpleButtonDialog(final String msg, final String buttonText, final View.OnClickListener listener) {
        // Read once, so the dialog is built on the activity that was current at call time even if
        // runActivity changes before the UI thread runs.
        final Activity activity = runActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the previous simple dialog first, so only one is tracked at a time.
                dialogDismiss();
                simpleDialog = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(buttonText, null)
                        .setCancelable(false)
                        .show();
                // Set after show(), when the button exists. Replacing the button's listener keeps
                // the dialog open on click, so the caller must close it with dialogDismiss().
                simpleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
            }
        });
    }

    /**
     * Runs on the caller's thread and does nothing when no dialog is tracked.
     */
    public static void dialogDismiss() {
        if (simpleDialog != null) {
            simpleDialog.dismiss();
            simpleDialog = null;
        }
    }

    /**
     * 在主线程回调
     */
    public static class RunMThread {
        /**
         * Posts through the current runActivity, so afterAuth() runs on the main thread whatever
         * thread calls this.
         */
        public void execute(final RetRecord ret, final UserListener listener) {
            runActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.afterAuth(ret);
                }
            });
        }

        public void execute(final RetRecord ret, final QueryUserListener listener) {
            runActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInfo(ret);
                }
            });
        }
    }
}
