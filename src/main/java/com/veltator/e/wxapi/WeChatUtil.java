/*
 * Wraps the WeChat open SDK to start a login and to share text, images and web links. getInstance
 * keeps one shared instance; on each call it unregisters any earlier IWXAPI and registers a new
 * one against the application context. It must therefore be called before the instance methods,
 * which rely on api. The public share methods build a media object, scale bitmaps to 60×60
 * thumbnails and pass everything to the five-argument share, which trims the title and
 * description, encodes the thumbnail as JPEG bytes and sends the request. Replies arrive in
 * WXEntryActivity.onResp.
 */
package com.veltator.e.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.blankj.utilcode.util.ToastUtils;
import com.veltator.e.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * a helper class to manage WeChat login and sharing
 */
public class WeChatUtil {

    public final static String APP_ID = "YOUR_WECHAT_APP_ID";

    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static WeChatUtil instance;
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";


    /**
     * Every call registers again and stores the application context rather than the caller's, so
     * the shared instance does not hold on to an activity.
     */
    public static WeChatUtil getInstance(Context context) {

        if (instance == null) {
            instance = new WeChatUtil();
        }
        if (instance.api != null) {
            instance.api.unregisterApp();

        }
        instance.context = context.getApplicationContext();
        instance.regToWx();
        return instance;
    }


    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     *
     */
    private IWXAPI api;

    private Context context;

    /**
     * The true argument turns on the SDK's signature check; registerApp must follow createWXAPI
     * before any sendReq.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);

        // 将应用的appId注册到微信
        api.registerApp(APP_ID);

    }



    /**
     * Returns false only when WeChat is not installed. true means only that the request was handed
     * to sendReq; the login outcome arrives later in WXEntryActivity.onResp.
     */
    public boolean wechatLogin() {


        if (!api.isWXAppInstalled()) {

            ToastUtils.showShort("您还未安装微信客户端！");


            return false;
        }

        SendAuth.Req req = new SendAuth.Req();

        req.scope = "snsapi_userinfo";
        // WXEntryActivity runs the token exchange only for replies that carry exactly this state.
        req.state = "wechat_login";

        api.sendReq(req);


        return true;
    }

    /**
     * @param text text need to share
     * @param type 要分享的地方 朋友圈 收藏 聊天
     * @return 执行成功与否
     */
    public boolean shareText(String text, int type) {

        if (!api.isWXAppInstalled()) {

            ToastUtils.showShort("您还未安装微信客户端！");


            return false;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // The text is also passed as the description, which share trims to 100 characters; the
        // text object itself keeps the full string.
        return share(textObj, text, type);
    }


    /**
     * @param bmp picture need to share
     * @param type 要分享的地方 朋友圈 收藏 聊天
     * @return 执行成功与否
     */
    public boolean sharePic(Bitmap bmp, int type) {

        // bmp is recycled below, so callers must not use it after this call; the 60×60 copy
        // becomes the thumbnail.
        WXImageObject imgObj = new WXImageObject(bmp);

        Bitmap       thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
        bmp.recycle();

        return share(imgObj, thumbBmp, type);

    }

    /**
     * @param url 分享链接
     * @param title 分享标题
     * @param bmp 缩略图
     * @param description 分享描述
     * @param type 要分享的地方 朋友圈 收藏 聊天
     * @return 执行成功与否
     */
    public boolean shareUrl(String url, String title, Bitmap bmp, String description, int type) {
        WXWebpageObject article = new WXWebpageObject();
        article.webpageUrl = url;
        // As in sharePic, the caller's bitmap is recycled after the 60×60 thumbnail is made from
        // it.
        Bitmap       thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
        bmp.recycle();
        return share(article, title, thumbBmp, description, type);

    }

    private boolean share(WXMediaMessage.IMediaObject mediaObject, Bitmap thumbImage, int scene) {
        return share(mediaObject, null, thumbImage, null, scene);
    }

    private boolean share(WXMediaMessage.IMediaObject mediaObject, String description, int scene) {
        return share(mediaObject, null, null, description, scene);
    }

    /**
     * 分享的核心代码
     * @param mediaObject 分享的内容
     * @param title 标题
     * @param thumbImage 缩略图
     * @param description 描述
     * @param scene 要分享的地方 朋友圈 收藏 聊天
     * @return 执行成功与否
     */
    private boolean share(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap thumbImage, String description, int scene) {
        // A title or description longer than 100 characters keeps only its first 100; for example,
        // a 130-character title loses its last 30. A null value leaves the field unset.
        WXMediaMessage msg = new WXMediaMessage(mediaObject);// 初始化 WXMediaMessage 对象



        if (title != null) {

            msg.title = title.length() > 100 ? title.substring(0, 100) : title;
        }

        if (description != null) {

            msg.description = description.length() > 100 ? description.substring(0, 100) : description;
        }

        byte[] bmpToByteArray;

        try {

            // Without a thumbnail the app icon is decoded instead. Any exception while decoding or
            // encoding aborts the share with a toast and false.
            if (thumbImage == null) {

                thumbImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo);

                bmpToByteArray = bmpToByteArray(thumbImage, false);
            } else {

                bmpToByteArray = bmpToByteArray(thumbImage, false);
            }
        } catch (Exception e) {
            e.printStackTrace();

            ToastUtils.showShort("不要点击太快");

            return false;
        }

        // 设置缩略图
        msg.thumbData = bmpToByteArray;

        SendMessageToWX.Req req = new SendMessageToWX.Req();// 构造一个Req
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
        req.message = msg;

        req.scene = scene;//分享的地方 SendMessageToWX.Req.WXSceneSession   SendMessageToWX.Req.WXSceneTimeline

        // The result says whether the request was dispatched, not whether the user finished
        // sharing.
        return api.sendReq(req);

    }


    /**
     * 分享到朋友圈支持
     * @return 如果支持分享返回true  反之返回false
     */
    public boolean isSupportWX() {

        // Compares the API level supported by the installed WeChat with
        // TIMELINE_SUPPORTED_VERSION; it is true at or above that level.
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }


    /**
     * @param bmp picture
     * @return bytes of specified bitmap
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

        int targetWidth;

        int targetHeight;


        // Crops to a square the size of the shorter side, taken from the top-left corner. For
        // example, a 200×120 bitmap gives a 120×120 image covering x 0–119; a 60×60 thumbnail
        // stays whole.
        if (bmp.getHeight() > bmp.getWidth()) {


            targetHeight =  targetWidth = bmp.getWidth();


        } else {


            targetHeight =  targetWidth = bmp.getHeight();
        }


        // RGB_565 has no alpha channel, so transparent areas are not kept in the encoded
        // thumbnail.
        Bitmap       bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        // configuring new canvas with result bitmap
        Canvas                canvas = new Canvas(bitmap);

        canvas.drawBitmap(bmp, new Rect(0,0,targetWidth,targetHeight), new Rect(0,0,targetWidth,targetHeight), null);

        // release non used bitmap
        if (needRecycle) {
            bmp.recycle();
        }

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100; the intermediate bitmap is recycled right after, since only
        // the bytes are needed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

        // release non used bitmap
        bitmap.recycle();
        bitmap = null;

        final byte[] result = output.toByteArray();

        // If closing the stream throws, an empty array is returned instead of the encoded bytes.
        try {
            output.close();
        } catch (final Exception e) {
            e.printStackTrace();
            return new byte[0];
        }

        return result;
    }


}
