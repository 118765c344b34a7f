// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: a full-screen
// video. load() answers on the main thread (loaded, or onAdFailed); showing a loaded ad plays it
// through at once: shown, play completion, closed at full progress.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class FullScreenVideoAd {
    public interface FullScreenVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playProgress);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playProgress);

        void onAdLoaded();
    }

    private final String unitId;
    private final FullScreenVideoAdListener listener;
    private boolean loaded;

    public FullScreenVideoAd(Context context, String unitId, FullScreenVideoAdListener listener, boolean useSurfaceView) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void load() {
        BaiduStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = BaiduStandIn.refusal(unitId);
                if (refusal != null) {
                    listener.onAdFailed(refusal);
                    return;
                }
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        BaiduStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }
                loaded = false;
                listener.onAdShow();
                listener.playCompletion();
                listener.onAdClose(1f);
            }
        });
    }
}
