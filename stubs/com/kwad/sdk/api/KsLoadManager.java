// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: the ad loader. Each
// load answers on the main thread after the caller returns: as many ads as the scene asks for, or
// onError (see KsStandIn.refusal).
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    KsLoadManager() {
    }

    public void loadInterstitialAd(final KsScene scene, final InterstitialAdListener listener) {
        // Each load only posts to the main looper and builds ads locally with no request at all;
        // the real SDK fetches ads from its ad server, so network delay, partial fills and
        // server-side failures never occur here.
        KsStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = KsStandIn.refusal(scene.getPosId());
                if (refusal != null) {
                    // Errors arise only from KsStandIn.refusal, always with code 404; the real SDK
                    // reports its own error codes, which this never produces.
                    listener.onError(KsStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<KsInterstitialAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsInterstitialAd());
                }
                listener.onRequestResult(ads.size());
                listener.onInterstitialAdLoad(ads);
            }
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        KsStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = KsStandIn.refusal(scene.getPosId());
                if (refusal != null) {
                    listener.onError(KsStandIn.ERROR_CODE, refusal);
                    return;
                }
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(new KsSplashScreenAd());
            }
        });
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        KsStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = KsStandIn.refusal(scene.getPosId());
                if (refusal != null) {
                    listener.onError(KsStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<KsFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsFeedAd());
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        KsStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = KsStandIn.refusal(scene.getPosId());
                if (refusal != null) {
                    listener.onError(KsStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<KsRewardVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsRewardVideoAd());
                }
                listener.onRequestResult(ads.size());
                listener.onRewardVideoAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        KsStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = KsStandIn.refusal(scene.getPosId());
                if (refusal != null) {
                    listener.onError(KsStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<KsFullScreenVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsFullScreenVideoAd());
                }
                listener.onRequestResult(ads.size());
                listener.onFullScreenVideoAdLoad(ads);
            }
        });
    }

    public void loadDrawAd(final KsScene scene, final DrawAdListener listener) {
        KsStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = KsStandIn.refusal(scene.getPosId());
                if (refusal != null) {
                    listener.onError(KsStandIn.ERROR_CODE, refusal);
                    return;
                }
                List<KsDrawAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsDrawAd());
                }
                listener.onDrawAdLoad(ads);
            }
        });
    }
}
