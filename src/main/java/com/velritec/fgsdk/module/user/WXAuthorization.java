/*
 * Starts WeChat login and shares a local image file through an IWXAPI that the constructor
 * creates, registers and stores in FGSDKApi.iwxapi. WXAuth notifies the listener, then sends a
 * SendAuth request for the snsapi_userinfo scope, and nothing in this class receives the auth
 * result.
 */
package com.velritec.fgsdk.module.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXAuthorization {

    UserListener listener;
    Context context;
    private IWXAPI api;

    public WXAuthorization(Context context, UserListener listener){
        this.context=context;
        this.listener=listener;
        // Signature checking is off here (false), whereas WXShareApi passes true.
        api = WXAPIFactory.createWXAPI(context, FGSDKApi.getConfig("WX_APP_ID"), false);
        api.registerApp(FGSDKApi.getConfig("WX_APP_ID"));
        // Each new WXAuthorization replaces the global API reference with its own.
        FGSDKApi.iwxapi=api;
    }
    //微信登陆
    public  void WXAuth (){
        // beforeAuth fires before the request is built and sent, so the listener hears of it
        // whatever sendReq then does.
        listener.beforeAuth();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope ="snsapi_userinfo";
        req.state = "xmzfkj";
        api.sendReq(req);

    }

    public  void WXShared (){
    }
    /**
     * Returns silently if the file is missing or is no image. Otherwise it always posts to the
     * Moments timeline with a 150x150 thumbnail. The tag is used as the transaction unchanged,
     * with no timestamp added.
     */
    public  void sharePicByFile(File picFile, String tag) {
        if (!picFile.exists()) {
            return;
        }
        // decodeFile loads the file at full resolution, and that one bitmap feeds both the image
        // object and the thumbnail scaling.
        Bitmap pic = BitmapFactory.decodeFile(picFile.toString());
        if (pic == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(pic);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(pic, 150, 150, true);
        msg.thumbData = LibFormatTools.getInstance().Bitmap2Bytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = tag;
        api.sendReq(req);
    }

}
