/*
 * Shares a web page twice. First no WeChat is installed, and the not-installed toast is expected.
 * Then a WeChat package is registered whose signature matches the one the SDK checks, and an
 * activity start to that package is expected, carrying a chat-scene request for the page URL.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** A web page share goes through the WeChat SDK to WeChat, or tells the user WeChat is missing. */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest {
    @Test
    public void sharesWebpageToWeChatChat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is not kept; only constructing it is needed before the static share calls.
        new WeixinShare(activity);
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Scene 0, which the check below expects to arrive as WXSceneSession.
        WeixinShare.shareWebpage(0, activity, "http://127.0.0.1/h5/share", "title", "content", thumb);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat installed, signed as the SDK checks it
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The SDK's expected signature is read by reflection, so the registered package passes its
        // check.
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Registering the package makes the SDK see WeChat as installed.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        WeixinShare.shareWebpage(0, activity, "http://127.0.0.1/h5/share", "title", "content", thumb);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilds the request from the intent's extras to read its scene and web page object.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://127.0.0.1/h5/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
