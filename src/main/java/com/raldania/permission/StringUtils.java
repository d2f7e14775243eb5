/*
 * Null-tolerant string helpers. isBlank works on any object's toString and treats null,
 * whitespace-only text and the text "null" as blank; parseIntOrZero turns blank input into 0.
 */
package com.raldania.permission;

public class StringUtils{

    /**
     * 验证是否为空
     */
    public static boolean isBlank(Object obj) {
        String str = toSafeString(obj);
        // Any object whose toString is "null" counts as blank.
        if ("null".equals(str)) {
            return true;
        } else if (null == str) {// 如果对象为空
            return true;
        } else if (str.trim().length() <= 0) {// 也可以是空格
            return true;
        } else if (str.isEmpty()) {// 也可以是“”
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对象静态类型转换字符串
     */
    public static String toSafeString(Object obj) {
        if (obj == null) {
            return "";
        } else {
            return obj.toString();
        }
    }

    public static int parseIntOrZero(String str) {
        if (isBlank(str)) {
            return 0;
        } else {
            // Non-blank input that is not a plain integer, such as " 5", throws
            // NumberFormatException.
            return Integer.parseInt(str.toString());
        }
    }
    
   
}
