// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: the state shared by its
// classes. No network I/O: a load answers on the main thread with ads for the position asked for,
// or onError where the position id is not positive or a test has put it in noFillUnits.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class KsStandIn {
    /** Position ids that get no fill; only a test adds to it. */
    public static final Set<Long> noFillUnits = Collections.synchronizedSet(new HashSet<Long>());

    static final int ERROR_CODE = 404;
    /** Not a download ad. */
    static final int INTERACTION_TYPE = 2;

    static Context appContext;

    private KsStandIn() {
    }

    /** Why this position gets no ad, or null when it is filled. */
    static String refusal(long posId) {
        if (posId <= 0) {
            return "invalid position id " + posId;
        }
        return noFillUnits.contains(posId) ? "no fill for position " + posId : null;
    }

    static Context context(Context preferred) {
        return preferred != null ? preferred : appContext;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs onShown once the view is on screen. */
    static void whenShown(View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            post(onShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
