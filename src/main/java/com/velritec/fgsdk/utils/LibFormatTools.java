/*
 * Lazily created shared instance; synchronized so that concurrent first calls get the same object.
 */
package com.velritec.fgsdk.utils;

/**
 * 格式转换工具，单例
 */
public class LibFormatTools {
    private static LibFormatTools instance;

    public static synchronized LibFormatTools getInstance() {
        if (instance == null) {
            instance = new LibFormatTools();
        }
        return instance;
    }
}
