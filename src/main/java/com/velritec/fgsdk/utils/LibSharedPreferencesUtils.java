/*
 * Wraps one app-private SharedPreferences file as a string key-value store. Each getInstance call
 * builds a new wrapper over the same named file, so instances share the stored data but hold no
 * other state between them.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地缓存
 */
public class LibSharedPreferencesUtils {
    private static final String PREFS_NAME = "fg_sdk_info";
    private final SharedPreferences preferences;

    private LibSharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LibSharedPreferencesUtils getInstance(Context context) {
        return new LibSharedPreferencesUtils(context);
    }

    /**
     * 无此项时为 null
     */
    public String getInfo(String key) {
        return preferences.getString(key, null);
    }

    public void putInfo(String key, String value) {
        // commit writes synchronously before returning; its success flag is dropped here, while
        // removeInfo passes its flag on.
        preferences.edit().putString(key, value).commit();
    }

    public boolean removeInfo(String key) {
        return preferences.edit().remove(key).commit();
    }
}
