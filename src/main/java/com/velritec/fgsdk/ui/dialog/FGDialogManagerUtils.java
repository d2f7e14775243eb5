/*
 * Static registry of dialogs. clearDialog() dismisses each registered dialog and empties the list,
 * and both methods share one lock.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 登录框管理：登录成功后一并关闭
 */
public class FGDialogManagerUtils {
    private static final List<Dialog> dialogs = new ArrayList<>();

    public static synchronized void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * 关闭所有登记的登录框，可在任意线程调用
     */
    public static synchronized void clearDialog() {
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }
}
