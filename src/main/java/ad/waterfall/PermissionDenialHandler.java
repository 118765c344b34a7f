package ad.waterfall;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

public class PermissionDenialHandler {

    /**
     * True when the app may post notifications: UserInfo shows the resident notification only
     * then (the name is its caller's).
     */
    public static boolean isDenied(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
