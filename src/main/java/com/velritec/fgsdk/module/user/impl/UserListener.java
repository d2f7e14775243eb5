/*
 * Login callback made of three calls; RunMThread delivers afterAuth() on the main thread.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

/**
 * 登录回调
 */
public interface UserListener {
    void beforeAuth();

    void doAuth();

    void afterAuth(RetRecord retRecord);
}
