/*
 * Holds user info as one JSON object and returns it as JSON text.
 */
package com.velritec.bean;

import org.json.JSONObject;

/**
 * 本地保存的登录用户信息
 */
public class UserInfoBean {
    private final JSONObject info = new JSONObject();

    public String bean2String() {
        return info.toString();
    }
}
