/*
 * Converts API JSON into RetRecord objects and wraps a request outcome as a JSON string.
 */
package com.velritec.fgsdk.utils;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据转换
 */
public class LibDataUtils {

    public static RetRecord json2RetRecord(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing fields take the opt defaults, e.g. an object holding only errno 1001 gives
        // message "", statusCode 0 and data null; a data value that is not an object also becomes
        // null.
        return buildRetRecord(json.optInt("errno"), json.optString("message"),
                json.optInt("statusCode"), json.optJSONObject("data"));
    }

    public static RetRecord buildRetRecord(int errno, String message, int statusCode, JSONObject data) {
        RetRecord ret = new RetRecord();
        ret.setErrno(errno);
        ret.setMessage(message);
        ret.setStatusCode(statusCode);
        ret.setData(data);
        return ret;
    }

    /**
     * 请求结果：success、message、body 与请求参数 params
     */
    public static String formatData(boolean success, String message, String body, String params) {
        JSONObject obj = new JSONObject();
        try {
            // A null message, body or params removes that key instead of storing null, so it is
            // absent from the output.
            obj.put("success", success);
            obj.put("message", message);
            obj.put("body", body);
            obj.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
