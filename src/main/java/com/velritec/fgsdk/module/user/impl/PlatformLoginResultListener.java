/*
 * Reports a platform login either with an info string or as failed.
 */
package com.velritec.fgsdk.module.user.impl;

/**
 * 平台登录结果回调
 */
public interface PlatformLoginResultListener {
    void onSuccess(String info);

    void onFailed();
}
