/*
 * Single-method callback taking a JSONObject, accepted by FGSDKApi.checkOpenService().
 */
package com.velritec.fgsdk.module.openservice;

import org.json.JSONObject;

/**
 * 开服检测回调：已开服时进入游戏
 */
public interface OpenServiceListener {
    void entrySuccess(JSONObject jsonObject);
}
