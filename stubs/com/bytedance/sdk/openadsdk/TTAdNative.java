// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: the ad
// loader. Each load answers on the main thread after the caller returns: as many ads as the slot
// asks for, or onError (see PangleStandIn.refusal).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = PangleStandIn.context(context);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    private void loadExpressAds(final AdSlot slot, final NativeExpressAdListener listener) {
        PangleStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = PangleStandIn.refusal(slot.getCodeId());
                if (refusal != null) {
                    listener.onError(PangleStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTNativeExpressAd(slot, context));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        PangleStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = PangleStandIn.refusal(slot.getCodeId());
                if (refusal != null) {
                    listener.onError(PangleStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTFeedAd(slot, i, context));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        PangleStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = PangleStandIn.refusal(slot.getCodeId());
                if (refusal != null) {
                    listener.onError(PangleStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<TTDrawFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTDrawFeedAd(slot, i, context));
                }
                listener.onDrawFeedAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        PangleStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = PangleStandIn.refusal(slot.getCodeId());
                if (refusal != null) {
                    listener.onError(PangleStandIn.ERROR_CODE, refusal);
                } else {
                    // Only onFullScreenVideoAdLoad fires in this stub; the Pangle SDK goes on to
                    // call onFullScreenVideoCached once the video has been downloaded, and this
                    // stub never calls either cached callback.
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        PangleStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = PangleStandIn.refusal(slot.getCodeId());
                if (refusal != null) {
                    listener.onError(PangleStandIn.ERROR_CODE, refusal);
                } else {
                    // Only onRewardVideoAdLoad fires in this stub; the Pangle SDK goes on to call
                    // onRewardVideoCached once the video has been downloaded, and this stub never
                    // calls either cached callback.
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                }
            }
        });
    }

    /** Answers at once, so the timeout never passes. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        PangleStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = PangleStandIn.refusal(slot.getCodeId());
                if (refusal != null) {
                    listener.onError(PangleStandIn.ERROR_CODE, refusal);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        });
    }
}
