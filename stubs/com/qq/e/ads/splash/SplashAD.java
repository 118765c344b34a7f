// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: a splash ad.
// fetchAdOnly answers on the main thread (loaded, or onNoAD); showAd puts a plain FrameLayout in the
// container, which once on screen is presented, exposed and dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GdtStandIn;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final String posId;
    private final SplashADZoomOutListener listener;
    private boolean loaded;

    /**
     * fetchDelay is ignored here, though the Tencent SDK takes it as the time limit for fetching.
     */
    public SplashAD(Activity activity, String posId, SplashADZoomOutListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError refusal = GdtStandIn.refusal(posId);
                if (refusal != null) {
                    listener.onNoAD(refusal);
                    return;
                }
                loaded = true;
                listener.onADLoaded(System.currentTimeMillis() + VALID_MS);
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            return;
        }
        View view = new FrameLayout(container.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.addView(view);
        GdtStandIn.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
                listener.onADDismissed();
            }
        });
    }
}
