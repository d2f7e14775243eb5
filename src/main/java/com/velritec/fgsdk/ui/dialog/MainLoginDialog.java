/*
 * Builds and shows the guest login prompt on the calling thread, registering it for later bulk
 * dismissal.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * SDK 登录框：游客登录，登录成功后由 FGDialogManagerUtils.clearDialog() 关闭
 */
public class MainLoginDialog {
    private final Activity activity;
    private final UserListener listener;

    public MainLoginDialog(Activity activity, UserListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("请选择登录方式")
                .setPositiveButton("游客登录", null)
                .setCancelable(false)
                .show();
        // The button listener is replaced after show(), so a tap does not close the dialog, and
        // each tap starts another login until clearDialog() runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.login(eLogin.GUEST, activity, listener);
            }
        });
        FGDialogManagerUtils.addDialog(dialog);
    }
}
