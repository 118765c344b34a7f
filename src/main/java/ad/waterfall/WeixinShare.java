/*
 * Shares webpages, text and images through the WeChat open SDK. The constructor creates and
 * registers an IWXAPI with the app id from ConfigValues and stores it in a static field. That
 * field is what getApi and the static share methods read, so an instance must be built with a
 * non-null context before any share call. Each share method shows a toast and returns if WeChat is
 * not installed. Otherwise it builds a WXMediaMessage, wraps it in a SendMessageToWX.Req with a
 * scene, and sends it.
 */
package ad.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

public class WeixinShare {

    /**
     * Shared by every instance. Each construction with a non-null context replaces it.
     */
    private static IWXAPI api;

    public WeixinShare(Context context) {
        // A null context leaves any previously created api in place.
        if (context == null) return;
        // The true argument is the SDK's checkSignature flag.
        api = WXAPIFactory.createWXAPI(context, ConfigValues.getWeChatAppId(), true);
        api.registerApp(ConfigValues.getWeChatAppId());
    }

    /**
     * This returns the shared static api, which may have been set by a later instance.
     */
    public IWXAPI getApi() {
        return api;
    }

    public static void shareWebpage(int scene, Context context, String url, String title, String content, Bitmap thum) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(thum);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction string, whereas the text and image shares append the current time in
        // milliseconds.
        req.transaction = "webpage";
        req.message = msg;
        // Scene 0 sends to a chat session. Any other value sends to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public static void shareText(int scene, Context context, String text, String defaulteTip) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = defaulteTip;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public static void shareImage(int scene, Context context, String image) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        //設置分享的图片
        imgObj.imagePath = image;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //这里要注意 为了避免图片过大的压缩 这里先对图片进行压缩 然后再分享
        Bitmap bmp = null;
        try {
            // The download runs on the calling thread. MalformedURLException is an IOException, so
            // a non-URL string is also caught, and the message is then sent without a thumbnail.
            bmp = BitmapFactory.decodeStream(new URL(image).openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp != null) {
            // The image is scaled to a fixed 360x640 whatever its aspect ratio, and the full-size
            // bitmap is recycled once the copy exists.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 360, 640, true);
            bmp.recycle();
            msg.thumbData = compressBitmap(thumbBmp, 32);
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Here scene 0 maps to the timeline and any other value to a chat session, the reverse of
        // the other two share methods.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 逐步降低JPEG质量压缩图片，直到不超过limit字节或质量降到10
     */
    public static byte[] compressBitmap(Bitmap bitmap, int limit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so this first pass is lossless. If it already fits
        // within limit, the PNG bytes are returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;
        // Each pass re-encodes as JPEG at quality and then lowers quality by 10. The JPEG
        // qualities tried are 100, 90 … 20, because after the pass at 20 quality becomes 10 and
        // the loop ends.
        while (baos.toByteArray().length > limit && quality != 10) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        return baos.toByteArray();
    }

    private static String buildTransaction(final String type) {
        // For example, "img" plus the current milliseconds. A null type yields the milliseconds
        // alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
