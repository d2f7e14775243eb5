/*
 * Application that calls the initTPParams() hook once at process start; the default hook does
 * nothing.
 */
package com.velritec.fgsdk.ui;

import android.app.Application;

/**
 * SDK 的 Application：启动时初始化第三方参数
 */
public class FGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initTPParams();
    }

    /**
     * 第三方参数初始化，由游戏壳实现
     */
    protected void initTPParams() {
    }
}
