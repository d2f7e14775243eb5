/*
 * Shares text, a drawable-resource image, a web page or a video to WeChat through the open SDK's
 * IWXAPI, which a lazily created singleton holds. getInstance builds the instance once and
 * registers the app id read from FGSDKApi config, and later calls return it unchanged, so the
 * Context given first is the one used for decoding resources afterwards. shareByWechat dispatches
 * on the bean's share way to one builder. Each builder fills a WXMediaMessage, wraps it in a
 * SendMessageToWX.Req with a time-stamped transaction and a scene taken from the bean's share
 * target, then sends it.
 */
package com.velritec.fgsdk.module.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.share.bean.WXShareBean;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WXShareApi {
    /**
     * The instance is created on the first getInstance call and kept for the life of the class.
     */
    private static WXShareApi mInstance = null;//微信分享实例
    private IWXAPI mWXApi;// 微信api
    private Context mContext;
    public static final int WECHAT_SHARE_TYPE_TALK = 0;// 微信分享到会话
    public static final int WECHAT_SHARE_TYPE_FRENDS = 1;// 微信分享到朋友圈

    public static final int WECHAT_SHARE_WAY_TEXT = 1;
    public static final int WECHAT_SHARE_WAY_PICTURE = 2;
    public static final int WECHAT_SHARE_WAY_WEBPAGE = 3;
    public static final int WECHAT_SHARE_WAY_VIDEO = 4;

    /**
     * This is the side length in pixels of the square thumbnail, so a 400x300 image is squeezed to
     * 150x150 with no aspect ratio kept.
     */
    private static final int THUMB_SIZE = 150;
    public static boolean shareStatus = false;

    private WXShareApi(Context context) {
        this.mContext = context;
        initWechatShare(mContext);
    }

    /**
     * After the first call the context argument is ignored, because the existing instance is
     * returned as is.
     */
    public static WXShareApi getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new WXShareApi(context);
        }

        return mInstance;
    }

    // 向微信注册app
    private void initWechatShare(Context context) {
        // The API object is created once per instance, with the third argument true turning
        // signature checking on, and registerApp runs on each init.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, FGSDKApi.getConfig("WX_APP_ID"), true);
        }
        mWXApi.registerApp(FGSDKApi.getConfig("WX_APP_ID"));
    }

    /* 微信分享
       * shareTo 第一项:会话;其他:朋友圈
       *
       * shareWay : TEXT,PICTURE,WEBPAGE,VIDEO
     *
     * */
    public void shareByWechat(WXShareBean wx) {

        // shareWay is an enum matched by constant, so an unmatched value sends nothing, and a null
        // bean or null share way throws before any work is done.
        switch (wx.getShareWay()) {
            case TEXT:
                // 分享文本
                shareText(wx);
                break;
            case PICTURE:
                // 分享图片
                sharePicture(wx);
                break;
            case WEBPAGE:
                // 分享网站链接
                shareWebPage(wx);
                break;
            case VIDEO:
                //  分享视频
                shareVideo(wx);
                break;
            default:
                break;
        }
    }

    /**
     * 微信分享文字
     */
    private void shareText(WXShareBean wx) {
        String text = wx.getContent();
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (wx.getTransaction() != null) {
            req.transaction = buildTransaction(wx.getTransaction());
        } else {
            req.transaction = buildTransaction("sharetext");
        }
        req.message = msg;
        // The share-to enum constant with ordinal 0 selects a chat session, and any other constant
        // selects the Moments timeline.
        req.scene = wx.getShareTo().ordinal() == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        mWXApi.sendReq(req);

    }

    private void sharePicture(WXShareBean wx) {
        // The image is the bean's drawable resource id, decoded at full size.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), wx.getPictureResource());
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = wx.getContent();

        // The thumbnail has to be scaled before recycle frees the source pixels on the next line.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);

        bitmap.recycle();
        msg.thumbData = LibFormatTools.getInstance().Bitmap2Bytes(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (wx.getTransaction() != null) {
            req.transaction = buildTransaction(wx.getTransaction());
        } else {
            req.transaction = buildTransaction("mgshareappdata");
        }
        req.message = msg;
        req.scene = wx.getShareTo().ordinal() == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    private void shareWebPage(WXShareBean wx) {
        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wx.getWebpageUrl();

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = wx.getTitle();
        msg.description = wx.getContent();
        // Unlike sharePicture, a missing thumbnail is tolerated: the user sees a toast and the
        // page is still sent without thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), wx.getPictureResource());

        if (thumb == null) {
            Toast.makeText(mContext, "图片不能为空", Toast.LENGTH_SHORT).show();
        } else {
            msg.thumbData = LibFormatTools.getInstance().Bitmap2Bytes(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (wx.getTransaction() != null) {
            req.transaction = buildTransaction(wx.getTransaction());
        } else {
            req.transaction = buildTransaction("webpage");
        }
        req.message = msg;
        req.scene = wx.getShareTo().ordinal() == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        mWXApi.sendReq(req);

    }

    /**
     * 分享视频
     */
    private void shareVideo(WXShareBean wx) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = wx.getVideoUrl();

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = wx.getTitle();
        msg.description = wx.getContent();

        // The thumbnail is the picture resource, as for a web page; without one the video is
        // shared without a thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), wx.getPictureResource());
        if (thumb != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            // Recycling after scaling frees the full-size decode, and only the scaled copy is
            // turned into thumbData bytes.
            thumb.recycle();
            msg.thumbData = LibFormatTools.getInstance().Bitmap2Bytes(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (wx.getTransaction() != null) {
            req.transaction = buildTransaction(wx.getTransaction());
        } else {
            req.transaction = buildTransaction("video");
        }
        req.message = msg;
        req.scene = wx.getShareTo().ordinal() == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);

    }

    public void shareToWxFriend() {

    }


    /**
     * It appends System.currentTimeMillis() to the type, so shares made in different milliseconds
     * get different ids; for example, "video" at millis 1234 gives "video1234", and a null type
     * yields only the millis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
