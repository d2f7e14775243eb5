/*
 * Abstract base for the game's main activity. It builds a WebView with a start image over it,
 * registers itself with FGSDKApi, and forwards lifecycle, key and result events to abstract hooks
 * that the game shell implements. onCreate fixes the order of setup: the subclass can turn off the
 * start dialog in onOtherCreate before it would be shown, and third-party login starts last.
 * otherLogin may be called off the main thread and posts its work to it.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;

import org.json.JSONObject;

/**
 * 游戏主界面：WebView 加载游戏页面，加载完成前盖着启动图
 */
public abstract class FGMainActivity extends Activity {

    /**
     * The only mode defined; any other value from getLoginMode(), including null, skips
     * executeOtherLogin().
     */
    public enum LoginMode {
        THIRDPARTY
    }

    /**
     * Set from getGameUrl() early in onCreate, so subclass hooks can read it from onOtherCreate
     * on.
     */
    protected String mHomeUrl;
    private WebView webView;
    private boolean showStartDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that FGSDKApi.getRunActivity() and getConfig() work inside getGameUrl()
        // and the later hooks.
        FGSDKApi.onCreate(this);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHomeUrl = getGameUrl();

        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added after the WebView, so the FrameLayout draws it on top and it hides the page until
        // loading ends.
        final ImageView startImage = new ImageView(this);
        startImage.setImageResource(getBackgroundImageId());
        startImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished load, but hiding a view that is already hidden changes
                // nothing.
                startImage.setVisibility(View.GONE);
            }
        });
        root.addView(webView);
        root.addView(startImage);
        setContentView(root);

        onOtherCreate(savedInstanceState);
        // Checked after onOtherCreate, so a subclass can call setShowStartDialog(false) there to
        // skip the startup dialog.
        if (showStartDialog) {
            new FGCustomDialogUtils(this).showRunMThreadMessageDialogIncludeClose(this, "游戏启动中...");
        }
        afterInitView(getTPLoginBean());
        // Third-party login starts only after afterInitView, once the view and login bean are set
        // up.
        if (getLoginMode() == LoginMode.THIRDPARTY) {
            executeOtherLogin();
        }
    }

    public WebView getX5WebView() {
        return webView;
    }

    protected void setShowStartDialog(boolean showStartDialog) {
        this.showStartDialog = showStartDialog;
    }

    /**
     * 页面请求登录（JS 交互，可在非主线程调用）
     */
    public void otherLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLogin("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        onOtherStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart and onResume re-register this activity so FGSDKApi targets it again after
        // another activity was in front.
        FGSDKApi.onRestart(this);
        onOtherRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FGSDKApi.onResume(this);
        onOtherResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onOtherPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onOtherStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onOtherDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The subclass hook sees the key first; returning true stops the default handling.
        return onOtherKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onOtherKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does nothing unless onOtherBackPressed acts, e.g. by
        // calling finish().
        onOtherBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onOtherActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onOtherNewIntent(intent);
    }

    protected abstract TPLoginBean getTPLoginBean();

    protected abstract String getGameUrl();

    protected abstract int getBackgroundImageId();

    protected abstract LoginMode getLoginMode();

    protected abstract void executeOtherLogin();

    protected abstract void afterInitView(TPLoginBean tpLoginBean);

    protected abstract void onOtherCreate(Bundle bundle);

    protected abstract void onOtherStart();

    protected abstract void onOtherRestart();

    protected abstract void onOtherResume();

    protected abstract void onOtherPause();

    protected abstract void onOtherStop();

    protected abstract void onOtherDestroy();

    protected abstract boolean onOtherKeyDown(int keyCode, KeyEvent event);

    protected abstract boolean onOtherKeyUp(int keyCode, KeyEvent event);

    protected abstract void onOtherBackPressed();

    protected abstract void onOtherActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void onOtherNewIntent(Intent intent);

    public abstract void pay(String orderInfo);

    public abstract void showLogin(String params);

    public abstract void uploadUserInfo(JSONObject roleinfo);
}
