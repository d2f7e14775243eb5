/*
 * Mutable result of an API call holding errno, message, statusCode and optional JSON data.
 * LibDataUtils fills it from a response object, where missing numbers become 0 and missing data
 * becomes null.
 */
package com.velritec.fgsdk.module.user.bean;

import org.json.JSONObject;

/**
 * 接口返回结果：errno 1001 成功，0 失败
 */
public class RetRecord {
    private int errno;
    private String message;
    private int statusCode;
    private JSONObject data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
