/*
 * Treats an activity as dead when it is null, finishing or already destroyed.
 */
package ad.waterfall;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
