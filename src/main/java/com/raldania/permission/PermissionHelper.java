/*
 * Checks and requests Android runtime permissions through one instance configured by chained
 * setters. request() finds the configured permissions that are not granted and either reports
 * success at once or asks the system. The host activity must then call onPermissionsResult(), and
 * on returning from app settings with SETTINGS_REQUEST_CODE it must call onSettingsReturned();
 * each step re-reads the grant state rather than using the system's result arrays. With
 * forceRequest set, a refusal shows a non-cancelable dialog that leads back into request() or into
 * app settings, and its exit button finishes the activity; without it, the callback is told of the
 * refusal.
 */
package com.raldania.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：拒绝时（强制模式下）说明并重新申请，永久拒绝时引导到应用设置
 */
public class PermissionHelper {
    /**
     * 从应用设置返回时的 requestCode，由 activity 交给 onSettingsReturned()
     */
    private static final int SETTINGS_REQUEST_CODE = 1100;
    private static final int PERMISSION_REQUEST_CODE = 1101;

    private final Activity activity;
    private String[] permissions = new String[0];
    private boolean forceRequest;
    private PermissionCallback callback;
    /**
     * Its fields are read only when force mode leads to a dialog, so the defaults stay unless
     * setDialogConfig() replaces them.
     */
    private PermissionDialogConfig dialogConfig = new PermissionDialogConfig();

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new helper on each call, so settings never carry over from one request to the
     * next.
     */
    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper setForceRequest(boolean forceRequest) {
        this.forceRequest = forceRequest;
        return this;
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionHelper setDialogConfig(PermissionDialogConfig dialogConfig) {
        this.dialogConfig = dialogConfig;
        return this;
    }

    /**
     * callback must be set first. If no permissions are configured or all are already granted,
     * onGranted() runs synchronously; otherwise only the missing ones are requested, e.g. CAMERA
     * granted and RECORD_AUDIO not gives a request for RECORD_AUDIO alone.
     * Activity.requestPermissions needs API 23 or later.
     */
    public void request() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 申请结果返回后调用
     */
    public void onPermissionsResult() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Set if any denied permission has no rationale to show, which after a refusal means the
        // user chose not to be asked again; one such permission among several sends the whole set
        // down the settings path.
        boolean neverAskAgain = false;
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                neverAskAgain = true;
            }
        }
        if (neverAskAgain) {
            if (forceRequest) {
                showDialog(dialogConfig.neverAskAgainMessage, dialogConfig.settingsText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens this app's details page in system settings; the result comes back
                        // under SETTINGS_REQUEST_CODE so the activity can route it to
                        // onSettingsReturned().
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                });
            } else {
                callback.onNeverAskAgain();
            }
        } else if (forceRequest) {
            // On a plain refusal in force mode the retry button asks again, so the dialog repeats
            // until every permission is granted or the user exits.
            showDialog(dialogConfig.deniedMessage, dialogConfig.retryText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    request();
                }
            });
        } else {
            callback.onDenied();
        }
    }

    /**
     * 从应用设置返回后重新检查
     */
    public void onSettingsReturned() {
        // If the user enabled everything in settings this ends in onGranted(); otherwise the
        // system answers the new request and onPermissionsResult() may show the settings dialog
        // again.
        request();
    }

    /**
     * Keeps the configured order and any duplicates; an empty configuration yields an empty list.
     */
    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void showDialog(String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        // Not cancelable, so back or an outside tap cannot close it; the user must take the
        // positive action or exit, and exit finishes the host activity.
        new FilletDialog.Builder(activity, R.layout.fillet_dialog)
                .setTitle(dialogConfig.title)
                .setMessage(message)
                .setPositiveButton(positiveText, 0, positiveListener)
                .setNegativeButton(dialogConfig.exitText, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onNeverAskAgain();
    }

    /**
     * 强制申请时提示框的文字
     */
    public static class PermissionDialogConfig {
        public String title = "权限申请";
        public String deniedMessage = "游戏需要这些权限才能正常运行，请允许。";
        public String neverAskAgainMessage = "权限已被禁止，请在应用设置中打开所需权限。";
        public String retryText = "重新申请";
        public String settingsText = "去设置";
        public String exitText = "退出游戏";
    }
}
