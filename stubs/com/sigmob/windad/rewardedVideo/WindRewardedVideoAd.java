// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: the shared reward
// video player. A load answers its listener on the main thread; a loaded placement is ready until
// shown, and showing it plays through at once: play start, play end, closed with the reward earned.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

import com.sigmob.windad.SigmobStandIn;
import com.sigmob.windad.WindAdError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();

    private final Set<String> ready = Collections.synchronizedSet(new HashSet<String>());
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity, final WindRewardAdRequest request) {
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
                    listener.onVideoAdLoadError(INSTANCE, new WindRewardInfo(false), request, refusal);
                } else {
                    listener.onVideoAdLoadSuccess(INSTANCE, new WindRewardInfo(false), request);
                }
            }
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * The activity is ignored here, while the real SDK plays the video in it.
     */
    public void show(Activity activity, final WindRewardAdRequest request) {
        SigmobStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!ready.remove(request.getPlacementId()) || listener == null) {
                    return;
                }
                listener.onVideoAdPlayStart(INSTANCE, new WindRewardInfo(false), request);
                listener.onVideoAdPlayEnd(INSTANCE, new WindRewardInfo(true), request);
                listener.onVideoAdPlayClosed(INSTANCE, new WindRewardInfo(true), request);
            }
        });
    }
}
