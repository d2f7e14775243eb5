/*
 * Bridge object whose @JavascriptInterface methods let page script call into the hosting
 * MainActivity. The page can log a value and record it as an Umeng profile sign-in, open the other
 * login flow, hand over pay parameters, and log a binding result. Each method returns an empty
 * string to the script.
 */
package com.raldania.xxsf.aligames.jsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.umeng.analytics.MobclickAgent;
import com.raldania.xxsf.aligames.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInteration {
    private MainActivity context;
    private boolean isStop = true;

    public JsInteration(Context context) {
        // The cast requires the Context passed in to be a MainActivity; any other Context fails
        // here with a ClassCastException.
        this.context = (MainActivity)context;
    }

    @JavascriptInterface
    public String fg(String s) {
        Log.d("VELRITEC", s);
        MobclickAgent.onProfileSignIn("FG", s);
        return "";
    }

    @JavascriptInterface
    public String showLogin(String params) {
        context.otherLogin();
        return "";
    }

    @JavascriptInterface
    public String loginSuccess(String params) {
        try {
            Log.i("web端一键绑定结果", params);
            // Malformed JSON is only printed as a stack trace; the script still gets an empty
            // string.
            JSONObject json = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String pay(String params) {
        context.pay(params);
        return "";
    }

}
