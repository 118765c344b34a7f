package ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.liquid.box.BaseApplication;

/**
 * Sends the user to an app store page to rate the app.
 */
public class GuideUtils {
    private static final GuideUtils instance = new GuideUtils();

    public static GuideUtils getInstance() {
        return instance;
    }

    /**
     * The market scheme is handled by installed app stores, if any.
     */
    private static Intent marketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * True when an app store on the device can show this app's page.
     */
    public static boolean isShowGuideDialog() {
        Context context = BaseApplication.getContext();
        // Checks this app's own package, while openMarket accepts any package name.
        return marketIntent(context.getPackageName()).resolveActivity(context.getPackageManager()) != null;
    }

    public void openMarket(Context context, String packageName) {
        Intent intent = marketIntent(packageName);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("GuideUtils", "no app store: " + e.getMessage());
        }
    }
}
