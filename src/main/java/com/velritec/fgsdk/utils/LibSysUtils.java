/*
 * Static string helpers: an emptiness check that treats null like length zero, and numbered
 * placeholder substitution.
 */
package com.velritec.fgsdk.utils;

/**
 * 常用字符串工具
 */
public class LibSysUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 用参数依次替换 {1}、{2}……
     */
    public static String FormatString(String format, String... args) {
        String result = format;
        for (int i = 0; i < args.length; i++) {
            // Replaces every occurrence, so FormatString("{1}-{1}:{2}", "a", "b") gives "a-a:b"; a
            // null argument becomes "null".
            result = result.replace("{" + (i + 1) + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
