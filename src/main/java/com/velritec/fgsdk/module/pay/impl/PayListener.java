/*
 * Single callback that receives a payment's outcome as a RetRecord.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

/**
 * 支付回调
 */
public interface PayListener {
    void onPay(RetRecord retRecord);
}
