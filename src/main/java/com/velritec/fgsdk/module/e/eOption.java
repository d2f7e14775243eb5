/*
 * Kinds of operation the SDK records in FGSDKApi.option.
 */
package com.velritec.fgsdk.module.e;

public enum eOption {
    LOGIN,
    SWITCHACCOUNT,
    ALIPAY,
    WECHATPAY,
    NATIVEPAY,
    WECHATPAYSUCCESS
}
