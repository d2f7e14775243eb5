/*
 * Bare payment activity that hides the title bar and logs each lifecycle callback under the tag
 * "FGSDKPayActivity"; it sets no content view.
 */
package com.velritec.fgsdk.module.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;

/**
 * Description：sdk 支付界面
 */

public class FGSDKPayActivity extends Activity{

    private String order_no;//订单号码
    private int total_fee = 0;
    private int displayHeight;
    private int displayWidth;

    /**
     * Requests the no-title window feature, which must happen before any content view is set.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("FGSDKPayActivity", "-----------onStart-----------");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("FGSDKPayActivity", "-----------onRestart-----------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("FGSDKPayActivity", "-----------onResume-----------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("FGSDKPayActivity", "-----------onNewIntent-----------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FGSDKPayActivity", "-----------onPause-----------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("FGSDKPayActivity", "-----------onStop-----------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("FGSDKPayActivity", "-----------onDestroy-----------");
    }






}
