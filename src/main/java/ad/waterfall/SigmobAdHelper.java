/*
 * Drives the Sigmob WindAds SDK for the waterfall. init starts the shared WindAds instance once
 * from a two-part app id, the two loaders request an interstitial or a rewarded video through the
 * SDK's shared singletons, and the show methods play a loaded ad. Each loader installs a listener
 * that holds its own AdInfo, which stays null until load success. The AdInfo is then filled from
 * slot fields, stored in the wrapper handed to the caller, and reused by click, close and
 * completion reports. Both loaders refuse to run until init has succeeded.
 */
package ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.UnionActivityUtils;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class SigmobAdHelper {

    /**
     * Becomes true only when both key and secret are non-empty and startWithOptions has been
     * called; both loaders check it.
     */
    private static boolean sdkInitialized = false;
    private static long initTime = 0;

    /**
     * Returns silently when already initialized, when appId is empty, or when the split does not
     * give exactly two parts. An init result, 1 or 0, is reported only once past those checks.
     */
    public static void init(Context context, String appId, boolean debug) {

        if (sdkInitialized) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        String[] s = appId.split("");
        if (s == null || s.length != 2) {
            return;
        }

        // The first part is the app key and the second the secret. If either is empty, the SDK is
        // not started and the flag stays false, so a later call with a valid id can still
        // initialize.
        String appKey = s[0];
        String appSecret = s[1];
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            BLogger.d("", "", true);
        } else {
            BLogger.d("", "", true);
            // Debug output follows the caller's flag, while the third WindAdOptions argument is
            // fixed to true.
            WindAds wad = WindAds.sharedAds();
            wad.startWithOptions(context, new WindAdOptions(appKey, appSecret, true));
            wad.setDebugEnable(debug);
            sdkInitialized = true;
        }
        AdReporter.reportInit("", sdkInitialized ? 1 : 0, "");
    }


    /**
     * A null slot or an uninitialized SDK gives 60001 on the listener. The log uses 60006 when the
     * SDK is not ready and 60001 otherwise, and the preload and non-preload branches log
     * identically.
     */
    public static void loadFullScreenVideoAd(final UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener, final RewardVideoCallback loadChain, String s, boolean isPreload) {

        if (slot == null || !sdkInitialized) {
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onError(60001, "");
            }
            if(isPreload){
                AdReportHelper.logAdEvent(slot == null ? 0 : slot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            } else {
                AdReportHelper.logAdEvent(slot == null ? 0 : slot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            }
            BLogger.e("", "");
            return;
        }

        AdReporter.reportRealSlot(slot,"");

        // Interstitials come from the SDK's shared instance; each call installs a fresh listener
        // on it that captures this call's slot, wrapper and chain.
        WindInterstitialAd mInterstitialAd = WindInterstitialAd.sharedInstance();

        final WindInterstitialAdRequest request = new WindInterstitialAdRequest(slot.getUnitId(), null, null);
        // The wrapper keeps the SDK instance and this request, so showInterstitialAd can later
        // check readiness for the same placement id.
        UnionFullScreenVideoAd fullScreenVideoAd = new FullScreenAdWrapper(mInterstitialAd, request, "");
        mInterstitialAd.setWindInterstitialAdListener(new WindInterstitialAdListener() {
            // Null until onInterstitialAdLoadSuccess; clicks, closes and play-end events that come
            // earlier report a null AdInfo.
            private AdInfo adInfo = null;

            @Override
            public void onInterstitialAdClicked(WindInterstitialAd ad, WindInterstitialAdRequest adRequest) {
                // Exceptions from the interaction listener or the report are swallowed, so none
                // escapes into the SDK callback.
                try {

                    if (fullScreenVideoAd.getAdInteractionListener() != null) {
                        fullScreenVideoAd.getAdInteractionListener().onAdVideoBarClick();
                    }

                    AdReporter.reportClick(adInfo);

                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdShow(WindInterstitialAd ad, WindInterstitialAdRequest adRequest) {

                if (fullScreenVideoAd.getAdInteractionListener() != null) {
                    fullScreenVideoAd.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onInterstitialAdClose(WindInterstitialAd ad, WindInterstitialAdRequest adRequest) {
                try {
                    AdReporter.reportClose(adInfo);

                    if (fullScreenVideoAd.getAdInteractionListener() != null) {
                        fullScreenVideoAd.getAdInteractionListener().onAdClose();
                    }

                    // Preloads the same slot id again after close; unlike the Baidu helper, there
                    // is no bidding-origin substitution here.
                    List<Long> ids = new ArrayList<>();
                    ids.add(slot.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, ids, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdPlayEnd(WindInterstitialAd ad, WindInterstitialAdRequest adRequest) {
                AdReporter.reportComplete(adInfo);
                if (fullScreenVideoAd.getAdInteractionListener() != null) {
                    fullScreenVideoAd.getAdInteractionListener().onVideoComplete();
                }
            }

            // Play and load errors share one routing: the chain first while it is not ready,
            // otherwise the listener with the SDK's own code and message. The slot event is logged
            // as 60007 in both cases.
            @Override
            public void onInterstitialAdPlayError(WindInterstitialAd ad, WindInterstitialAdRequest adRequest, WindAdError error, String sessionId) {
                if (loadChain != null && !loadChain.isReady()){
                    loadChain.onError("");
                } else {
                    if (fullScreenVideoAdListener != null) {
                        fullScreenVideoAdListener.onError(error.getErrorCode(), error.getMessage());
                    }
                }
                AdReportHelper.logSlotEvent(slot, "", 60007, error.getMessage());
                Log.e("", "" + error.getMessage());
            }

            @Override
            public void onInterstitialAdLoadError(WindInterstitialAd ad, WindInterstitialAdRequest adRequest, WindAdError error) {
                if (loadChain != null && !loadChain.isReady()){
                    loadChain.onError("");
                } else {
                    if (fullScreenVideoAdListener != null) {
                        fullScreenVideoAdListener.onError(error.getErrorCode(), error.getMessage());
                    }
                }
                AdReportHelper.logSlotEvent(slot, "", 60007, error.getMessage());
                Log.e("", "" + error.getMessage());
            }

            // Preload errors bypass the chain and always go to the listener, even when a chain is
            // waiting.
            @Override
            public void onInterstitialAdPreLoadError(WindInterstitialAd ad, WindInterstitialAdRequest adRequest, WindAdError error) {
                if (fullScreenVideoAdListener != null) {
                    fullScreenVideoAdListener.onError(error.getErrorCode(), error.getMessage());
                }
                AdReportHelper.logSlotEvent(slot, "", 60007, error.getMessage());
                Log.e("", "" + error.getMessage());
            }

            @Override
            public void onInterstitialAdPreLoadSuccess(WindInterstitialAd ad, WindInterstitialAdRequest adRequest) {
            }

            @Override
            public void onInterstitialAdLoadSuccess(WindInterstitialAd ad, WindInterstitialAdRequest adRequest) {

                // Built from the loaded SDK ad plus slot fields. Load duration is now minus fetch
                // start, so a 3000 ms start and a 3400 ms load gives 400 ms, and it is reset to 0
                // before any report here runs.
                adInfo = AdInfo.fromWindInterstitialAd(
                        slot.getSlotId(),
                        slot.getUnitId(),
                        ad);
                adInfo.setRequestId(s);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                adInfo.setCpm(slot.getCpm());
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                adInfo.setReqCount(slot.getReq_count());
                adInfo.setRetryCount(slot.getRty_cn());
                adInfo.setForce(slot.isIs_force());

                fullScreenVideoAd.setAdInfo(adInfo);

                adInfo.setLoadDuration(0L);
                if (!isPreload) {
                    AdReporter.reportShow(adInfo);
                }

                if (fullScreenVideoAdListener != null) {
                    fullScreenVideoAdListener.onLoad(fullScreenVideoAd);
                }

                // Fill is reported after the optional show report and the listener's onLoad, which
                // is the reverse of the Baidu helper's order; the chain's show() comes last.
                AdReporter.reportFill(adInfo);

                BLogger.d("", "", !isPreload);
                if (loadChain != null){
                    loadChain.show();
                }
            }
        });
        // Loads against the current foreground activity. Results arrive through the listener
        // installed just above, so that listener must be set before this call.
        mInterstitialAd.loadAd(UnionActivityUtils.getInstance().getCurrentActivity(), request);
    }

    /**
     * Same structure as the interstitial loader, using the shared rewarded video instance and a
     * RewardVideoAdImpl wrapper.
     */
    public static void loadRewardVideoAd(final UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardAdListener, final RewardVideoCallback loadChain, String s, boolean isPreload) {
        if (adSlot == null || !sdkInitialized) {
            if (rewardAdListener != null) {
                rewardAdListener.onError(60001, "");
            }
            if(isPreload){
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            } else {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", !sdkInitialized ? 60006 : 60001, "");
            }
            BLogger.e("", "");
            return;
        }

        AdReporter.reportRealSlot(adSlot,"");

        WindRewardedVideoAd mRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
        final WindRewardAdRequest request = new WindRewardAdRequest(adSlot.getUnitId(), null, null);

        RewardVideoAdImpl rewardVideoAd = new RewardVideoAdImpl(mRewardedVideoAd, request, "");
        mRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

            // Null until onVideoAdLoadSuccess; any report below that runs earlier receives null.
            private AdInfo adInfo = null;

            @Override
            public void onVideoAdPlayStart(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest) {
            }

            @Override
            public void onVideoAdPreLoadSuccess(WindRewardedVideoAd ad, WindRewardAdRequest adRequest) {
            }

            // Like the interstitial preload error, this skips the chain and notifies the listener
            // directly.
            @Override
            public void onVideoAdPreLoadFail(WindRewardedVideoAd ad, WindRewardAdRequest adRequest, WindAdError error) {
                if (rewardAdListener != null) {
                    rewardAdListener.onError(error.getErrorCode(), error.getMessage());
                }
                AdReportHelper.logSlotEvent(adSlot, "", 60007, error.getMessage());
                Log.e("", "" + error.getMessage());
            }

            // This and onVideoAdClicked both forward a bar click and report a click, so if the SDK
            // fires both for one tap, two click reports result.
            @Override
            public void onVideoAdPlayClicked(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest) {
                try {

                    if (rewardVideoAd.getAdInteractionListener() != null) {
                        rewardVideoAd.getAdInteractionListener().onAdVideoBarClick();
                    }

                    AdReporter.reportClick(adInfo);

                } catch (Exception e) {
                }

            }

            @Override
            public void onVideoAdPlayEnd(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest) {
                AdReporter.reportComplete(adInfo);
                if (rewardVideoAd.getAdInteractionListener() != null) {
                    rewardVideoAd.getAdInteractionListener().onVideoComplete();
                }
            }

            @Override
            public void onVideoAdPlayError(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest, WindAdError error, String sessionId) {
                // Play errors follow the same chain-first routing as load errors and are logged as
                // 60007.
                if (loadChain != null && !loadChain.isReady()){
                    loadChain.onError("");
                } else {
                    if (rewardAdListener != null) {
                        rewardAdListener.onError(error.getErrorCode(), error.getMessage());
                    }
                }

                AdReportHelper.logSlotEvent(adSlot, "", 60007, error.getMessage());
                Log.e("", "" + error.getMessage());
            }

            @Override
            public void onVideoAdLoadError(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest, WindAdError error) {
                if (loadChain != null && !loadChain.isReady()){
                    loadChain.onError("");
                } else {
                    if (rewardAdListener != null) {
                        rewardAdListener.onError(error.getErrorCode(), error.getMessage());
                    }
                }
                AdReportHelper.logSlotEvent(adSlot, "", 60007, error.getMessage());
                Log.e("", "" + error.getMessage());
            }

            @Override
            public void onVideoAdPlayClosed(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest) {
                try {
                    AdReporter.reportClose(adInfo);
                    if (rewardVideoAd.getAdInteractionListener() != null) {
                        rewardVideoAd.getAdInteractionListener().onAdClose();
                    }
                    // Reloads exactly this slot id after the video closes.
                    List<Long> ids = new ArrayList<>();
                    ids.add(adSlot.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, ids, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoAdLoadSuccess(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest) {
                adInfo = AdInfo.fromWindRewardedVideoAd(
                        adSlot.getSlotId(),
                        adSlot.getUnitId(),
                        ad);
                adInfo.setRequestId(s);
                adInfo.setAppInfo(adSlot.getAppInfo());
                adInfo.setWebInfo(adSlot.getWebInfo());
                adInfo.setCpm(adSlot.getCpm());
                adInfo.setWfSwitch(adSlot.getWf_switch());
                adInfo.setWfSort(adSlot.getWf_sort());
                adInfo.setValidTime(adSlot.getValid_time());
                adInfo.setLoadDuration(System.currentTimeMillis() - adSlot.getStartFetchTime());
                adInfo.setReqCount(adSlot.getReq_count());
                adInfo.setRetryCount(adSlot.getRty_cn());
                adInfo.setForce(adSlot.isIs_force());

                rewardVideoAd.setAdInfo(adInfo);

                adInfo.setLoadDuration(0L);
                if (!isPreload) {
                    AdReporter.reportShow(adInfo);
                }

                if (rewardAdListener != null) {
                    rewardAdListener.onLoad(rewardVideoAd);
                }

                AdReporter.reportFill(adInfo);
                BLogger.d("", "", !isPreload);
                if (loadChain != null){
                    loadChain.show();
                }
            }

            @Override
            public void onVideoAdClicked(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest adRequest) {
                try {

                    if (rewardVideoAd.getAdInteractionListener() != null) {
                        rewardVideoAd.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdReporter.reportClick(adInfo);
                } catch (Exception e) {
                }
            }


        });
        mRewardedVideoAd.loadAd(UnionActivityUtils.getInstance().getCurrentActivity(), request);
    }

    /**
     * Plays only when both arguments exist and the SDK reports the request's placement as ready.
     * In every other case, null inputs included, a no-show is reported with a null AdInfo.
     */
    public static void showInterstitialAd(WindInterstitialAd mInterstitialAd, WindInterstitialAdRequest request, Activity topActivity) {
        if (mInterstitialAd != null && request != null) {
            //广告准备完毕，开始播放广告
            if (mInterstitialAd.isReady(request.getPlacementId())) {
                mInterstitialAd.show(topActivity, request);
                return;
            }
        }
        AdReporter.reportNoShow(null, "");
    }

    /**
     * Same readiness gate as showInterstitialAd, applied to the rewarded video instance.
     */
    public static void showRewardVideoAd(WindRewardedVideoAd windRewardedVideoAd, WindRewardAdRequest request, Activity topActivity) {
        if (windRewardedVideoAd != null && request != null) {
            //广告准备完毕，开始播放广告
            if (windRewardedVideoAd.isReady(request.getPlacementId())) {
                windRewardedVideoAd.show(topActivity, request);
                return;
            }
        }
        AdReporter.reportNoShow(null, "");
    }
}
