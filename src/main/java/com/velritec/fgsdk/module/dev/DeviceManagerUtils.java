/*
 * Gathers device and app details (screen size, board and maker, model, version code, app label)
 * and posts a device identifier payload to the SDK's device endpoint. getInstance stores the
 * passed Activity in a static field and returns one shared instance, so getMetrics and
 * uploadDeviceInfo use whichever Activity was passed last and need getInstance to have run first.
 * uploadDeviceInfo first checks the phone-state permission. It then signs a subset of fields with
 * MD5 over the app key, posts the JSON, and caches it in preferences from the response callback.
 */
package com.velritec.fgsdk.module.dev;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.net.HttpConnectionUtil;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerUtils {


    /**
     * Telephony service, fetched on the first upload that has the permission and reused
     * afterwards.
     */
    private TelephonyManager tm;
    /**
     * Replaced on every getInstance call; it is static so the static getters can reach it.
     */
    private static Activity context;
    /**
     * Preferences key under which the posted payload is stored once the server answers.
     */
    private String key = "android_device_info";


    /**
     * Always overwrites the shared Activity, even when the instance already exists, then creates
     * the instance on first use.
     */
    public static DeviceManagerUtils getInstance(Activity mActivity) {
        context = mActivity;
        if (managerUtils == null) {
            managerUtils = new DeviceManagerUtils();
        }
        return managerUtils;
    }

    private static DeviceManagerUtils managerUtils;


    public DeviceManagerUtils() {

    }

    /**
     * Reads the default display size through the application's window service and formats it as
     * width*height, e.g. 1080 by 1920 pixels gives "1080*1920".
     */
    public static String getMetrics() {
        WindowManager wm = (WindowManager) context.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        return width + "*" + height;
    }

    public static String getPhoneBrand() {
        // Joins board and manufacturer with two spaces, e.g. board "b1" and maker "m1" give "b1
        // m1".
        return Build.BOARD + "  " + Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Returns the installed versionCode of the calling package, or -1 when the lookup throws
     * NameNotFoundException.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        String packName = context.getPackageName();
        try {
            verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Returns the application's label, or an empty string when the lookup fails.
     */
    public static String getAppName(Context context) {
        String verName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            verName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }


    /**
     * Without READ_PHONE_STATE it only requests the permission with request code 1009 and returns,
     * so nothing is sent; this method does not run again by itself after the grant.
     */
    @SuppressLint("MissingPermission")
    public void uploadDeviceInfo() {


        PackageManager pm = context.getPackageManager();
        int phoneStatePermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);

        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1009);
            return;
        }
        if (tm == null) {
            tm = (TelephonyManager) context.getApplication().getSystemService(Activity.TELEPHONY_SERVICE);
        }

        final LibSharedPreferencesUtils preferencesUtils = LibSharedPreferencesUtils.getInstance(context);
        // Sets the cache key on the shared helper before the getInfo and putInfo calls below use
        // it.
        preferencesUtils.setCacheKey("fg_device_info");
        final JSONObject device_obj = new JSONObject();
        try {
            device_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            device_obj.put("deviceId", tm.getDeviceId());
            device_obj.put("simserialNumber", tm.getSimSerialNumber());
            device_obj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
            // The signature covers only the four fields put so far: buildSignStr of sdkappid,
            // deviceId, simserialNumber and channel_id, then "&key=" and the app key, hashed with
            // MD5. Fields added after it are sent unsigned. org.json drops a key whose value is
            // null, so a null device id or SIM serial is left out of both the payload and the
            // signature.
            String md5Str = LibMD5Utils.buildSignStr(device_obj) + "&key=" + (FGSDKApi.getConfig("FG_APP_KEY"));

            device_obj.put("sign", LibMD5Utils.getMD5(md5Str));

            // Username is added only when user info is cached; if that JSON lacks "username",
            // getString throws and the catch skips every later field, but the post still goes out.
            if (preferencesUtils.getInfo("fg_user_info") != null) {
                device_obj.put("username", new JSONObject(preferencesUtils.getInfo("fg_user_info")).getString("username"));
            }
            device_obj.put("phoneno", tm.getLine1Number());
            device_obj.put("phonemodel", getPhoneModel());
            device_obj.put("phonebrand", getPhoneBrand());
            device_obj.put("metrics", getMetrics());
            // Build.VERSION.SDK is the API level as a string, e.g. "28".
            device_obj.put("android_version", Build.VERSION.SDK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpConnectionUtil connectionUtil = new HttpConnectionUtil();
        connectionUtil.setHost(FGSDKApi.getConfig("API_URL") + "/api/appsdk/mobilevice")
                .setParams(device_obj)
                .syncPost(new HttpConnectionUtil.Callback() {
                    @Override
                    public void onCallback(JSONObject data) {
                        // Stores the payload under android_device_info on any callback; the
                        // response data, even null, is not inspected.
                        preferencesUtils.putInfo(key, device_obj.toString());
                    }
                });


    }

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
        }
    };


}
