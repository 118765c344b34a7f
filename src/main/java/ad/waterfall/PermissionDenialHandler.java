package ad.waterfall;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

public class PermissionDenialHandler {

    /**
     * True when the user has turned off notifications for this app.
     */
    public static boolean isDenied(Activity activity) {
        // Reflects the app-wide switch; per-channel settings are not checked here.
        return !NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
