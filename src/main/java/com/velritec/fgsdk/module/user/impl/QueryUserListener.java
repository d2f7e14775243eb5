/*
 * Receives a user query result; RunMThread calls it on the main thread.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

/**
 * 查询用户回调
 */
public interface QueryUserListener {
    void onUserInfo(RetRecord retRecord);
}
