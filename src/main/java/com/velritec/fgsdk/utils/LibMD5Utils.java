/*
 * Builds signing strings from JSON parameters and hashes strings with MD5.
 */
package com.velritec.fgsdk.utils;

import com.raldania.xxsf.aligames.comm.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 接口签名工具
 */
public class LibMD5Utils {

    /**
     * 小写十六进制的 MD5
     */
    public static synchronized String getMD5(String src) {
        return Md5Util.md5(src);
    }

    /**
     * 按 key 排序，拼成 k=v&k=v
     */
    public static String buildSignStr(JSONObject params) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Natural String order compares character codes, so uppercase keys sort before lowercase,
        // e.g. keys b=2 and a=x give a=x&b=2.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values are written with toString and without URL encoding; an empty object yields an
            // empty string.
            sb.append(key).append("=").append(params.opt(key));
        }
        return sb.toString();
    }
}
