// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: the state shared by
// its classes. No network I/O: a load answers on the main thread, filled, or with the load-error
// callback where the SDK is not started, the placement id is empty or a test has put the placement
// id in noFillUnits.
package com.sigmob.windad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SigmobStandIn {
    /** Placement ids that get no fill; only a test adds to it. */
    public static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<String>());

    static boolean started;

    private SigmobStandIn() {
    }

    /** The error this placement gets instead of an ad, or null when it is filled. */
    public static WindAdError refusal(String placementId) {
        if (!started) {
            return new WindAdError(404, "sdk not started");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new WindAdError(404, "empty placement id");
        }
        return noFillUnits.contains(placementId) ? new WindAdError(404, "no fill for placement " + placementId) : null;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
