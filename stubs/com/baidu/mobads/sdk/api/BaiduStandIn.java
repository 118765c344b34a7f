// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: the state
// shared by its classes. No network I/O: a load answers on the main thread with an ad for the unit
// asked for, or with the network's failure callback where the SDK is not started, the unit id is
// empty or a test has put the unit id in noFillUnits.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class BaiduStandIn {
    /** Unit ids that get no fill; only a test adds to it. */
    public static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<String>());

    static final int ERROR_CODE = 404;

    static boolean started;

    private BaiduStandIn() {
    }

    /** Why this unit gets no ad, or null when it is filled. */
    static String refusal(String unitId) {
        if (!started) {
            return "sdk not initialised";
        }
        if (TextUtils.isEmpty(unitId)) {
            return "empty unit id";
        }
        return noFillUnits.contains(unitId) ? "no fill for unit " + unitId : null;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
