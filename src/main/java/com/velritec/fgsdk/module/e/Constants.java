/*
 * Holds the platform URL, read once from settings when this class is first initialized.
 */
package com.velritec.fgsdk.module.e;

import com.velritec.fgsdk.api.FGSDKApi;

public class Constants {

    /**
     * 平台接口地址，即设置 API_URL
     */
    public static final String DOMAIN_URL = FGSDKApi.getConfig("API_URL");
}
