/*
 * Builds, without showing, a non-cancelable dialog whose button logs in with a given account id
 * and login-type number. The dialog is registered with FGDialogManagerUtils and returned for the
 * caller to show; it closes itself after the tap.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * 第三方登录框：用给定的第三方账号登录
 */
public class ThirdPartyLoginDialog {
    private final Activity activity;

    public ThirdPartyLoginDialog(Activity activity, FGCustomDialogUtils dialogUtils) {
        this.activity = activity;
    }

    /**
     * @param ppkey 第三方账号（openid）
     * @param eid   登录方式 eLogin 的编号
     */
    public Dialog createDialog(final String ppkey, final int eid, final UserListener listener) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage("使用第三方账号登录")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the openid is filled; the other LoginBean fields stay null.
                        LoginBean bean = new LoginBean();
                        bean.setOpenid(ppkey);
                        // Every eLogin whose getOrdinal() equals eid starts a login; if none
                        // matches, the tap does nothing.
                        for (eLogin type : eLogin.values()) {
                            if (type.getOrdinal() == eid) {
                                UserApi.login(type, activity, bean, listener);
                            }
                        }
                    }
                })
                .setCancelable(false)
                .create();
        FGDialogManagerUtils.addDialog(dialog);
        return dialog;
    }
}
