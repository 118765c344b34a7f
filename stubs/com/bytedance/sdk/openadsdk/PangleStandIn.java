// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: the state
// shared by its classes. No network I/O: a load answers on the main thread with ads built from the
// request, or with the network's error where the SDK is not started, the code id is empty or a test
// has put the code id in noFillUnits.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PangleStandIn {
    /** Code ids that get no fill; only a test adds to it. */
    public static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<String>());

    static final int ERROR_CODE = 404;
    /** The stand-in serves landing-page ads, never TTAdConstant.INTERACTION_TYPE_DOWNLOAD. */
    static final int INTERACTION_TYPE = 3;
    static final double VIDEO_SECONDS = 15;

    static Context appContext;

    private PangleStandIn() {
    }

    /** Why this code id gets no ad, or null when it is filled. */
    static String refusal(String codeId) {
        if (appContext == null) {
            return "sdk not initialised";
        }
        if (TextUtils.isEmpty(codeId)) {
            return "empty code id";
        }
        return noFillUnits.contains(codeId) ? "no fill for code id " + codeId : null;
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
