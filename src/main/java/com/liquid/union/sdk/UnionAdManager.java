/*
 * The methods come in two kinds. Load and fetch calls answer through a listener, except loadFeedAd
 * and loadBannerAd, which return an ad directly. Preload calls return nothing. Each call takes a
 * UnionAdSlot that describes the request.
 */
package com.liquid.union.sdk;

import java.util.List;

/**
 * The union SDK's ad manager: loads, caches and preloads every ad type. AdUnionTool hands out
 * the app's implementation, AdWaterfallManager.
 */
public interface UnionAdManager {
    UnionFeedAd loadFeedAd(UnionAdSlot slot);

    void loadFeedAdAsync(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener);

    void loadDrawVideoAd(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener);

    UnionBannerAd loadBannerAd(UnionAdSlot slot);

    void fetchBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener);

    void loadFullScreenVideoAd(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener);

    void loadRewardVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener);

    /**
     * Splash loads take a timeout in milliseconds, and their listener has its own onTimeout
     * callback.
     */
    void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeoutMillis);

    /**
     * A single slot is passed with both a reward listener and a full-screen listener.
     */
    void loadUnionVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                          UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener);

    void loadInteractionExpressAdAsync(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener);

    void setTTShowDownloadDialog(boolean showDialog);

    /**
     * Unlike the other preloads, this one takes a delay and a list of slot ids instead of a slot,
     * plus a force flag.
     */
    void preLoadWfVideoAd(long delayTime, List<Long> slotIds, boolean isForce);

    void preloadBannerWf(UnionAdSlot slot);

    void preloadDrawAdWf(UnionAdSlot slot);

    void preloadFeedWf(UnionAdSlot slot);

    void preloadInteractionAdWf(UnionAdSlot slot);

    void preloadSplashAdWf(UnionAdSlot slot, long timeoutMillis);
}
