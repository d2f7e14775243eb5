/*
 * Shows AlertDialogs for one activity, keeping at most one in the dialog field and posting each
 * show to the main thread. Every show first closes the tracked dialog, so a new message replaces
 * the old one; closeDialog() does the same close on the main thread.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * SDK 提示框：可在任意线程调用，在主线程显示
 */
public class FGCustomDialogUtils {
    private final Activity activity;
    private AlertDialog dialog;

    public FGCustomDialogUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 带关闭按钮的消息框
     */
    public void showRunMThreadMessageDialogIncludeClose(final Activity activity, final String msg) {
        // Uses the activity passed in, not the one given to the constructor.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeMessageDialog();
                // The Close button has no listener, so AlertDialog dismisses the dialog by itself,
                // while the field keeps the reference until the next close or show.
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setNegativeButton("关闭", null)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    public void closeDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeMessageDialog();
            }
        });
    }

    /**
     * 双按钮提示框，按钮由各自的 listener 处理
     */
    public void showTwoButtonDialog(final String msg, final String leftText, final String rightText,
                                    final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeMessageDialog();
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setNegativeButton(leftText, null)
                        .setPositiveButton(rightText, null)
                        .setCancelable(false)
                        .show();
                // Listeners are set on the buttons after show(), which removes the automatic
                // dismiss, so the dialog stays open until closeMessageDialog() or another show.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(leftListener);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(rightListener);
            }
        });
    }

    /**
     * Runs on the calling thread and does nothing when no dialog is tracked.
     */
    public void closeMessageDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
