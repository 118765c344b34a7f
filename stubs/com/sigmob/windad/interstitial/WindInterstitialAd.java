// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: the shared
// interstitial player. A load answers its listener on the main thread; a loaded placement is ready
// until shown, and showing it plays through at once: shown, play end, closed.
package com.sigmob.windad.interstitial;

import android.app.Activity;

import com.sigmob.windad.SigmobStandIn;
import com.sigmob.windad.WindAdError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WindInterstitialAd {
    private static final WindInterstitialAd INSTANCE = new WindInterstitialAd();

    private final Set<String> ready = Collections.synchronizedSet(new HashSet<String>());
    private WindInterstitialAdListener listener;

    public static WindInterstitialAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network request is made: the activity is ignored and the result follows SigmobStandIn's
     * rules.
     */
    public void loadAd(Activity activity, final WindInterstitialAdRequest request) {
        SigmobStandIn.post(new Runnable() {
            @Override
            public void run() {
                WindAdError refusal = SigmobStandIn.refusal(request.getPlacementId());
                if (refusal == null) {
                    ready.add(request.getPlacementId());
                }
                if (listener == null) {
                    return;
                }
                if (refusal != null) {
                    listener.onInterstitialAdLoadError(INSTANCE, request, refusal);
                } else {
                    listener.onInterstitialAdLoadSuccess(INSTANCE, request);
                }
            }
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * Fires show, play end and close together, where the SDK waits for the video to end and for
     * the user to close it.
     */
    public void show(Activity activity, final WindInterstitialAdRequest request) {
        SigmobStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!ready.remove(request.getPlacementId()) || listener == null) {
                    return;
                }
                listener.onInterstitialAdShow(INSTANCE, request);
                listener.onInterstitialAdPlayEnd(INSTANCE, request);
                listener.onInterstitialAdClose(INSTANCE, request);
            }
        });
    }
}
