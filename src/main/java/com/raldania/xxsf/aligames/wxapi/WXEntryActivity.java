/*
 * Extends the SDK entry activity, overriding both post-create and new-intent hooks with empty
 * bodies, so it adds no behavior.
 */
package com.raldania.xxsf.aligames.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.velritec.fgsdk.tencent.FGSDKWXEntryActivity;

public class WXEntryActivity extends FGSDKWXEntryActivity {
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void afterOnNewIntent(Intent data) {
    }
}
