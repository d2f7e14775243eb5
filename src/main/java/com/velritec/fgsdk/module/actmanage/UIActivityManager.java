/*
 * Keeps one activity per class name in insertion order, so the last entry is the one added most
 * recently.
 */
package com.velritec.fgsdk.module.actmanage;

import android.app.Activity;

import java.util.LinkedHashMap;

/**
 * SDK 界面管理：按类名记下最近运行的 activity
 */
public class UIActivityManager {
    private static final LinkedHashMap<String, Activity> activities = new LinkedHashMap<>();

    public static synchronized void add(Activity activity) {
        String name = activity.getClass().getName();
        // Removing first moves an existing class to the end; put() alone would keep its old
        // position.
        activities.remove(name);
        activities.put(name, activity);
    }

    /**
     * 最近运行的 activity
     */
    public static synchronized Activity getHead() {
        // Walks to the last entry, and returns null when nothing has been added.
        Activity head = null;
        for (Activity activity : activities.values()) {
            head = activity;
        }
        return head;
    }

    public static synchronized Activity get(String className) {
        return activities.get(className);
    }
}
