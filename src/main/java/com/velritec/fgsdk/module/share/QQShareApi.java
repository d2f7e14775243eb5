/*
 * Sends a QQ or Qzone share through the Tencent instance in FGSDKApi.tencent and turns the SDK's
 * answer into a record for the caller's ShareListener. Each entry point first stores its listener
 * in the static shareListener field, builds a Bundle, and hands it to the SDK with the single
 * static iUiListener. The SDK later calls onComplete, onError or onCancel, and those read
 * shareListener, so a newer share call replaces the listener that a pending callback will use.
 * qqShare needs an earlier QQ login to have set FGSDKApi.tencent, and shareToQzone reads that
 * field directly.
 */
package com.velritec.fgsdk.module.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.share.bean.QQShareBean;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareApi {

    /**
     * All three share methods pass this one callback to the SDK, and each of its paths reports
     * through whatever shareListener holds at that moment.
     */
    private static IUiListener iUiListener=new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The SDK result is cast straight to JSONObject, and ret is read as a string, so only
            // the text "0" counts as success.
            JSONObject jsonObject=(JSONObject)o;
            try {
                String ret=jsonObject.getString("ret");
                if (ret.equals("0")){
                    // Success is reported with codes 1001 and 200, while the failure branches
                    // below use 0 and 302.
                    shareListener.onShare(LibDataUtils.buildRetRecord(1001,"QQ分享成功！",200,null));
                }else {
                    shareListener.onShare(LibDataUtils.buildRetRecord(0,"QQ分享失败！",302,null));
                }
            } catch (JSONException e) {
                // A missing ret field lands here and is reported the same way as a non-zero ret.
                e.printStackTrace();
                shareListener.onShare(LibDataUtils.buildRetRecord(0,"QQ分享失败！",302,null));
            }

        }

        @Override
        public void onError(UiError uiError) {
            // SDK errors pass the UiError code and message through in place of the fixed code 0.
            shareListener.onShare(LibDataUtils.buildRetRecord(uiError.errorCode,uiError.errorMessage,302,null));
        }

        @Override
        public void onCancel() {
            shareListener.onShare(LibDataUtils.buildRetRecord(0,"分享取消",302,null));
        }
    };
    /**
     * It is written by every share entry point before the SDK call and read only inside
     * iUiListener, and it stays null until the first share.
     */
    private static ShareListener shareListener;

    /**
     * The method returns without notifying the listener when no Tencent instance exists, so the
     * caller gets no callback in that case.
     */
    public static void qqShare(Activity context , QQShareBean message, ShareListener listener) {

        Tencent tencent= FGSDKApi.tencent;
        if (tencent==null){
            Log.i("QQ SHARE","请先登陆QQ");
            return;
        }
        // The listener is stored only after the null check, so an early return leaves any earlier
        // listener in place.
        shareListener=listener;
        Bundle params=new Bundle();
        // With no bean, a fixed built-in payload is shared instead of failing.
        if (message==null){
            //类型为图文分享
            params.putInt("req_type", 1);
            //标题Title
            params.putString("title", "标题");
            //摘要
            params.putString("summary", "摘要");
            //目标Url
            params.putString("targetUrl","http://blog.example/share");
            //图片位置
            params.putString("imageUrl","http://avatar.example/share.jpg");
            //应用名称
            params.putString("appName", "VELRITEC");
        }else {
            // A req_type of 0 is treated as unset and is written back as 1 on the caller's own
            // bean, so the caller sees the change.
            if (message.getReq_type()==0){
                message.setReq_type(1);
            }
            //类型为图文分享
            params.putInt("req_type", message.getReq_type());
            //标题Title
            params.putString("title", message.getTitle());
            //摘要
            params.putString("summary", message.getSummary());
            //目标Url
            params.putString("targetUrl",message.getTarget_url());
            //图片位置
            params.putString("imageUrl",message.getImage_url());
            //应用名称
            params.putString("appName", message.getApp_name());
        }

        //分享
        tencent.shareToQQ(context,params,iUiListener);
    }

    /**
     * QQ分享本地图片
     */
    private void shareImgToQQ(Activity context, String img , ShareListener listener){

        shareListener=listener;
        Bundle params=new Bundle();
        //类型是:图片
        params.putInt("req_type", 5);
        //图片地址
        params.putString("imageLocalUrl", img);

        // This reads FGSDKApi.tencent directly, so a QQ login must already have set it.
        FGSDKApi.tencent.shareToQQ(context,params,iUiListener);
    }

    /**
     * Unlike qqShare, this method dereferences message with no null branch, and req_type is fixed
     * at 1.
     */
    public static void shareToQzone(Activity context, QQShareBean message, ShareListener listener) {
        shareListener=listener;
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", message.getTitle());//分享的标题
        params.putString("summary",message.getSummary());//分享的摘要
        params.putString("targetUrl",message.getTarget_url());//分享的跳转链接
        // The image goes in under imageUrl as a one-element list rather than qqShare's single
        // string, so a null image url becomes a list holding null.
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(message.getImage_url());
        params.putStringArrayList("imageUrl", imgUrlList);

        FGSDKApi.tencent.shareToQzone(context, params, iUiListener);
    }

}
