// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the state shared by its
// classes. No network I/O: a load answers on the main thread with ads for the unit asked for, or
// with AdError where the SDK is not started, the unit id is empty or a test has put the unit id in
// noFillUnits.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GdtStandIn {
    /** Unit ids that get no fill; only a test adds to it. */
    public static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<String>());

    static Context appContext;

    private GdtStandIn() {
    }

    /** The error this unit gets instead of an ad, or null when it is filled. */
    public static AdError refusal(String unitId) {
        if (appContext == null) {
            return new AdError(404, "sdk not initialised");
        }
        if (TextUtils.isEmpty(unitId)) {
            return new AdError(404, "empty unit id");
        }
        return noFillUnits.contains(unitId) ? new AdError(404, "no fill for unit " + unitId) : null;
    }

    public static Context context(Context preferred) {
        return preferred != null ? preferred : appContext;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs onShown once the view is on screen. */
    public static void whenShown(View view, final Runnable onShown) {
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
