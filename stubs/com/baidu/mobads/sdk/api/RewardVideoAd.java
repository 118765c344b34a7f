// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: a reward
// video. load() answers on the main thread (loaded, or onAdFailed); showing a loaded ad plays it
// through at once: shown, play completion, reward verified, closed at full progress.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playProgress);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onRewardVerify(boolean rewardVerify);

        void onAdSkip(float playProgress);

        void onAdLoaded();
    }

    private final String unitId;
    private final RewardVideoAdListener listener;
    private boolean loaded;

    public RewardVideoAd(Context context, String unitId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.unitId = unitId;
        this.listener = listener;
    }

    /** The stand-in plays through without a skip, so it never asks. */
    public void setShowDialogOnSkip(boolean show) {
    }

    public void setUseRewardCountdown(boolean use) {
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
                listener.onRewardVerify(true);
                listener.onAdClose(1f);
            }
        });
    }
}
