/*
 * Receives the result of signing out as a RetRecord.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

/**
 * 账户注销回调
 */
public interface UserLoginOutListener {
    void onLoginOut(RetRecord retRecord);
}
