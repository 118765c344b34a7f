// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: an interstitial or
// full-screen ad. A load answers on the main thread (received, then rendered, or onNoAD); showing it
// opens, exposes and closes it at once.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GdtStandIn;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    /** The stand-in serves one kind of creative. */
    private static final int AD_PATTERN_TYPE = 1;

    private final String posId;
    private UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError refusal = GdtStandIn.refusal(posId);
                if (listener == null) {
                    return;
                }
                if (refusal != null) {
                    listener.onNoAD(refusal);
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public int getAdPatternType() {
        return AD_PATTERN_TYPE;
    }

    public void show() {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || !isValid()) {
                    return;
                }
                shown = true;
                listener.onADOpened();
                listener.onADExposure();
                listener.onADClosed();
            }
        });
    }

    public void showAsPopupWindow() {
        show();
    }

    public void showFullScreenAD(Activity activity) {
        show();
    }

    /** Shown ads close at once, so nothing is open to close. */
    public void close() {
    }

    public void destroy() {
        listener = null;
    }
}
