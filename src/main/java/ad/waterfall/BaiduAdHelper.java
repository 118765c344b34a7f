/*
 * Drives the Baidu ad SDK for the waterfall. init configures the SDK once and sets a static flag,
 * and the load methods turn a UnionAdSlot into a native feed, full-screen video or reward video
 * request. When the SDK reports a load, each loader builds an AdInfo from slot fields and hands a
 * wrapper to the caller's listener. Later show, click, skip, close and completion callbacks go to
 * that wrapper's interaction listener and to AdReporter. Load failures go to the
 * RewardVideoCallback chain while it is not ready, otherwise to the listener, and the video
 * loaders need init to have succeeded first.
 */
package ad.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.liquid.adx.sdk.AdTool;
import com.appbox.baseutils.GlobalConfig;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.AdBuffUtils;
import com.liquid.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class BaiduAdHelper {

    /**
     * Maps a package name to the AdInfo of a clicked download ad. It is created lazily by
     * cacheAdInfo, so it stays null until the first such click. As a WeakHashMap, an entry can
     * vanish once its key string is no longer strongly referenced elsewhere.
     */
    private static WeakHashMap<String, AdInfo> adInfoCache;
    /**
     * Set only after config.init() and the permission calls finish without an exception; the two
     * video loaders refuse to run while it is false.
     */
    private static boolean sdkInitialized = false;

    /**
     * Returns without any report when already initialized or when appId is empty, and the debug
     * flag is not used. A thrown exception is caught and reported with status 0, and the flag
     * stays false, so a later call can try again.
     */
    public static void init(Context context, String appId, boolean debug) {

        if (sdkInitialized) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        try {
            // The download-dialog type and animation style are fixed values passed straight to the
            // SDK builder, and the app name comes from GlobalConfig for this context.
            BDAdConfig config =
                    new BDAdConfig.Builder()
                            .setAppName(GlobalConfig.getAppName(context))
                            .setAppsid(appId)
                            .setDialogParams(new BDDialogParams
                                    .Builder()
                                    .setDlDialogType(1)
                                    .setDlDialogAnimStyle(0)
                                    .build())
                            .build(context);
            config.init();

            // These permission switches run only after config.init() has returned; an exception
            // from init skips them as well as the flag.
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
            MobadsPermissionSettings.setPermissionLocation(true);
            MobadsPermissionSettings.setPermissionStorage(true);
            MobadsPermissionSettings.setPermissionAppList(true);
            sdkInitialized = true;
            AdReporter.reportInit("", 1, "");
            BLogger.d("", "", true);
        } catch (Exception e) {
            // getMessage() may be null, in which case an empty string is reported instead.
            AdReporter.reportInit("", 0, e.getMessage() != null ? e.getMessage() : "");
            BLogger.e("", "", true);
            e.printStackTrace();
        }
    }

    public static void showFullScreenVideo(FullScreenVideoAd fullScreenVideoAd) {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.show();
        }
    }

    /**
     * Sets two options before show(). Whether a dialog appears on skip follows the shared AdTool
     * download-dialog setting, and the reward countdown is always on. A null ad is ignored
     * silently.
     */
    public static void showRewardVideo(RewardVideoAd rewardVideoAd) {
        if (rewardVideoAd != null) {
            rewardVideoAd.setShowDialogOnSkip(AdUnionTool.getAdTool().isDownloadDialogShow());
            rewardVideoAd.setUseRewardCountdown(true);
            rewardVideoAd.show();
        }
    }

    /**
     * Loads native feed ads without checking sdkInitialized, unlike the two video loaders. A null
     * slot gets error 60001 on the listener and is logged with slot id 0, since the ternary can
     * only take its null branch here.
     */
    public static void loadFeedAd(UnionAdSlot adSlot, UnionFeedAd.UnionFeedAdListener listener, final RewardVideoCallback loadChain, String loadId, boolean isPreload) {
        if (adSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdReportHelper.logAdEvent(adSlot == null ? 0L : adSlot.getSlotId(), "", 60001, "");
            Log.e("", "");
            return;
        }
        AdReporter.reportRealSlot(adSlot, "");
        // The manager is built on the shared AdTool context rather than on the current activity,
        // using the slot's unit id.
        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), adSlot.getUnitId());
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        // Only onNativeLoad, onNoAd and onNativeFail act; the video download and landing-page
        // callbacks are left empty.
        baiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null or empty result counts as a failure. The chain gets it while it exists
                // and is not ready, otherwise the listener gets -1, and either way the event is
                // logged as 60008. When a chain is present but not ready, the listener hears
                // nothing.
                if (list == null || list.size() == 0){
                    if (loadChain != null && !loadChain.isReady()){
                        loadChain.onError("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                    AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                // Builds one FeedAdImpl per NativeResponse, each with its own AdInfo that copies
                // the slot's request, template, size, price and waterfall fields. Wrappers are
                // collected only when a listener exists, but a fill is reported for every
                // response, so three responses give three fill reports and a three-element list.
                List<UnionFeedAd> feedAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.fromNativeResponse(
                            adSlot.getSlotId(),
                            adSlot.getUnitId(),
                            (list.get(i)));
                    adInfo.setRequestId(loadId);
                    adInfo.setAppInfo(adSlot.getAppInfo());
                    adInfo.setWebInfo(adSlot.getWebInfo());
                    adInfo.setTemplate(adSlot.getTemplate());
                    adInfo.setExpressViewWidth(adSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(adSlot.getExpressViewHeight());
                    adInfo.setCpm(adSlot.getCpm());
                    adInfo.setWfSwitch(adSlot.getWf_switch());
                    adInfo.setWfSort(adSlot.getWf_sort());
                    adInfo.setValidTime(adSlot.getValid_time());

                    FeedAdImpl feedAdImpl = new FeedAdImpl(list.get(i), adInfo, isPreload, adSlot);
                    if (listener != null) {
                        feedAds.add(feedAdImpl);
                    }

                    AdReporter.reportFill(adInfo);

                    BLogger.d("", "" + feedAdImpl.toString());
                }

                // onLoad fires once with the whole list, after every fill has been reported.
                if (listener != null) {
                    listener.onLoad(feedAds);
                }
            }

            @Override
            public void onNoAd(int code, String s) {
                // Uses the same routing as an empty load. The slot-level 60007 log is skipped for
                // preloads, so only real requests are recorded there.
                if (loadChain != null && !loadChain.isReady()) {
                    loadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(code, s);
                    }
                }

                if (!isPreload) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, code + "" + s);
                }
                BLogger.e(
                        "",
                        "" + code + "" + s);
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onLpClosed() {
            }

            // Routes exactly like onNoAd, including skipping the slot log for preloads.
            @Override
            public void onNativeFail(int code, String s) {
                if (loadChain != null && !loadChain.isReady()){
                    loadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(code, s);
                    }
                }
                if (!isPreload) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, code + "" + s);
                }
                BLogger.e(
                        "",
                        "" + code + "" + s);
            }
        });
    }

    /**
     * Rejects a null slot or an uninitialized SDK with 60006 on the listener. The logged code
     * depends on which check failed: if the SDK is ready, the slot must have been null, so 60001
     * is logged; otherwise 60006 is logged. Both preload branches log the same way.
     */
    public static void loadFullScreenVideoAd(UnionAdSlot adSlot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener, final RewardVideoCallback loadChain, String loadId, boolean isPreload) {
        if (adSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            if(isPreload){
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", sdkInitialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("", "" + isPreload, true);
            return;
        }
        // Forces the caller's slot to request exactly one ad; this changes the slot object that
        // was passed in.
        adSlot.setAdCount(1);
        BLogger.d("", "" + adSlot.getUnitId() + "" + isPreload);
        AdReporter.reportRealSlot(adSlot, "");
        // The wrapper is created first because the listener below captures it; the SDK ad is
        // attached to it only after construction.
        FullScreenAdWrapper fullScreenAdWrapper = new FullScreenAdWrapper(null, "");
        FullScreenVideoAd baiduAd = new FullScreenVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), adSlot.getUnitId(), new FullScreenVideoAd.FullScreenVideoAdListener() {
            @Override
            public void onAdClick() {
                // Exceptions are swallowed here, so a click that arrives before onAdLoaded, when
                // getAdInfo() is still null and isDownloadAd would throw, does no harm. For
                // download ads, the AdInfo is cached under its package name before the download
                // start is reported.
                try {
                    if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                        fullScreenAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdReporter.reportClick(fullScreenAdWrapper.getAdInfo());
                    if (fullScreenAdWrapper.getAdInfo().isDownloadAd()) {
                        cacheAdInfo(fullScreenAdWrapper.getAdInfo().getDownloadPkgName(), fullScreenAdWrapper.getAdInfo());
                        AdReporter.reportDownloadStart(fullScreenAdWrapper.getAdInfo());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClose(float v) {
                try {
                    AdReporter.reportClose(fullScreenAdWrapper.getAdInfo());
                    // Exposure time is now minus showTime: a show at 10000 ms and a close at 16000
                    // ms reports 6000 ms. If onAdShow never ran, showTime is still 0 and the value
                    // is the whole current epoch time.
                    AdReporter.reportExposure(fullScreenAdWrapper.getAdInfo(), System.currentTimeMillis() - showTime);
                    if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                        fullScreenAdWrapper.getAdInteractionListener().onAdClose();
                    }
                    // After close, one slot is queued for a fresh waterfall preload. When the ad
                    // came from the AdTool bidding slot and has a positive origin slot, the origin
                    // is reloaded instead. For example, bidding slot 9 with ad slot 9 and origin 4
                    // gives [4], while ad slot 5 gives [5].
                    List<Long> needPreloadSlotIds = new ArrayList<>();
                    needPreloadSlotIds.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == fullScreenAdWrapper.getAdInfo().getSlotId() &&  fullScreenAdWrapper.getAdInfo().getOriginSlotId() > 0 ? fullScreenAdWrapper.getAdInfo().getOriginSlotId() : fullScreenAdWrapper.getAdInfo().getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, needPreloadSlotIds,true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdShow() {
                showTime = System.currentTimeMillis();
                if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                    fullScreenAdWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdSkip(float v) {
                AdReporter.reportSkip(fullScreenAdWrapper.getAdInfo());
                if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                    fullScreenAdWrapper.getAdInteractionListener().onSkippedVideo();
                }
            }

            @Override
            public void onAdFailed(String s) {
                // The chain takes a load or play failure while it is not ready, otherwise the
                // listener gets -1 with the SDK message. The failure is always logged as 60007,
                // preload or not.
                if (loadChain != null && !loadChain.isReady()) {
                    loadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(-1, s);
                    }
                }
                AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60007, s);
                Log.e("", "" + s);
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void playCompletion() {
                AdReporter.reportComplete(fullScreenAdWrapper.getAdInfo());
                if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                    fullScreenAdWrapper.getAdInteractionListener().onVideoComplete();
                }
            }

            // Per-listener field written by onAdShow and read by onAdClose; each load call gets
            // its own listener, so two loaded ads keep separate show times.
            private long showTime = 0;

            @Override
            public void onAdLoaded() {
                // Reads the SDK ad back from the wrapper, which works because setBaiduAd runs
                // before load() below.
                AdInfo adInfo = AdInfo.fromFullScreenVideoAd(
                        adSlot.getSlotId(),
                        adSlot.getUnitId(),
                        fullScreenAdWrapper.getBaiduAd());
                adInfo.setRequestId(loadId);
                adInfo.setAppInfo(adSlot.getAppInfo());
                adInfo.setWebInfo(adSlot.getWebInfo());
                adInfo.setCpm(adSlot.getCpm());
                adInfo.setWfSwitch(adSlot.getWf_switch());
                adInfo.setWfSort(adSlot.getWf_sort());
                adInfo.setValidTime(adSlot.getValid_time());
                // Load duration is the time since the slot began fetching: a fetch start at 2000
                // ms and a load at 2750 ms gives 750 ms. It goes out with the fill report and is
                // then cleared to 0, so later reports of this AdInfo carry no duration.
                adInfo.setLoadDuration(System.currentTimeMillis() - adSlot.getStartFetchTime());
                adInfo.setReqCount(adSlot.getReq_count());
                adInfo.setRetryCount(adSlot.getRty_cn());
                adInfo.setForce(adSlot.isIs_force());

                fullScreenAdWrapper.setAdInfo(adInfo);

                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0L);
                // A show event is reported at load time only for non-preload requests. The
                // listener hears onLoad before the chain's show() is triggered.
                if (!isPreload) {
                    AdReporter.reportShow(adInfo);
                }

                if (listener != null) {
                    listener.onLoad(fullScreenAdWrapper);
                }
                BLogger.d("", "", !isPreload);
                if (loadChain != null) {
                    loadChain.show();
                }
            }
        }, true);
        // Must stay before load(): onAdLoaded builds its AdInfo from getBaiduAd(), which would
        // still be null if the SDK called back before the ad was attached.
        fullScreenAdWrapper.setBaiduAd(baiduAd);
        baiduAd.load();
    }

    /**
     * Same flow as the full-screen loader with reward callbacks added, but a rejection uses 60001
     * for both the listener and the log.
     */
    public static void loadRewardVideoAd(UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener listener, final RewardVideoCallback loadChain, String loadId, boolean isPreload) {
        if (adSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", 60001, "");
            Log.e("", "");
            return;
        }
        adSlot.setAdCount(1);
        // A preload for a unit that already has a reward buff skips the request entirely: no
        // real-slot report and no SDK ad, only the chain's show() if a chain was given.
        if(isPreload && AdBuffUtils.hasRewardBuff(adSlot.getUnitId())){
            if (loadChain != null){
                loadChain.show();
            }
            return;
        }

        AdReporter.reportRealSlot(adSlot, "");
        RewardVideoAdImpl rewardAdWrapper = new RewardVideoAdImpl(null,"");
        RewardVideoAd baiduAd = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), adSlot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                showTime = System.currentTimeMillis();
                if (rewardAdWrapper.getAdInteractionListener() != null) {
                    rewardAdWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                try {
                    if (rewardAdWrapper.getAdInteractionListener() != null) {
                        rewardAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdReporter.reportClick(rewardAdWrapper.getAdInfo());
                    if (rewardAdWrapper.getAdInfo().isDownloadAd()) {
                        cacheAdInfo(rewardAdWrapper.getAdInfo().getDownloadPkgName(), rewardAdWrapper.getAdInfo());
                       AdReporter.reportDownloadStart(rewardAdWrapper.getAdInfo());
                    }
                } catch (Exception e) {
                }
            }

            // Close handling matches the full-screen loader: close and exposure reports, the
            // listener's onAdClose, then a waterfall preload of the origin slot or the ad's own
            // slot.
            @Override
            public void onAdClose(float v) {
                try {
                    AdReporter.reportClose(rewardAdWrapper.getAdInfo());
                    AdReporter.reportExposure(rewardAdWrapper.getAdInfo(), System.currentTimeMillis() - showTime);
                    if (rewardAdWrapper.getAdInteractionListener() != null) {
                        rewardAdWrapper.getAdInteractionListener().onAdClose();
                    }
                    List<Long> needPreloadSlotIds = new ArrayList<>();
                    needPreloadSlotIds.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == rewardAdWrapper.getAdInfo().getSlotId() &&  rewardAdWrapper.getAdInfo().getOriginSlotId() > 0 ? rewardAdWrapper.getAdInfo().getOriginSlotId() : rewardAdWrapper.getAdInfo().getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, needPreloadSlotIds,true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdFailed(String s) {
                if (loadChain != null && !loadChain.isReady()) {
                    loadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(-1, s);
                    }
                }
                AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60007, s);
                Log.e("", "" + s);
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void playCompletion() {
                AdReporter.reportComplete(rewardAdWrapper.getAdInfo());
                if (rewardAdWrapper.getAdInteractionListener() != null) {
                    rewardAdWrapper.getAdInteractionListener().onVideoComplete();
                }
            }

            // The verify flag is forwarded with amount 0 and an empty name, and a reward is
            // reported whether b is true or false.
            @Override
            public void onRewardVerify(boolean b) {
                if (rewardAdWrapper.getAdInteractionListener() != null) {
                    rewardAdWrapper.getAdInteractionListener().onRewardVerify(b, 0, "");
                }
                AdReporter.reportReward(rewardAdWrapper.getAdInfo());
            }

            @Override
            public void onAdSkip(float v) {
                AdReporter.reportSkip(rewardAdWrapper.getAdInfo());
                if (rewardAdWrapper.getAdInteractionListener() != null) {
                    rewardAdWrapper.getAdInteractionListener().onSkippedVideo();
                }
            }

            private long showTime = 0;
            @Override
            public void onAdLoaded() {
                // Reads the reward ad back from the wrapper; as in the full-screen loader,
                // setBaiduAd must run before load().
                AdInfo adInfo = AdInfo.fromRewardVideoAd(
                        adSlot.getSlotId(),
                        adSlot.getUnitId(),
                        rewardAdWrapper.getBaiduAd());
                adInfo.setRequestId(loadId);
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

                rewardAdWrapper.setAdInfo(adInfo);

                AdReporter.reportFill(adInfo);

                adInfo.setLoadDuration(0L);
                if (!isPreload) {
                    AdReporter.reportShow(adInfo);
                }

                if (listener != null) {
                    listener.onLoad(rewardAdWrapper);
                }
                BLogger.d("", "", !isPreload);
                if (loadChain != null){
                    loadChain.show();
                }
            }
        }, true);
        rewardAdWrapper.setBaiduAd(baiduAd);
        baiduAd.load();
    }

    /**
     * Ignores empty keys and null infos; a second call with the same package name replaces the
     * earlier AdInfo.
     */
    public static void cacheAdInfo(String key, AdInfo adInfo) {
        if (!TextUtils.isEmpty(key) && adInfo != null) {
            if (adInfoCache == null) {
                adInfoCache = new WeakHashMap<>();
            }
            Log.d("", "" + key);
            adInfoCache.put(key, adInfo);
        }
    }

    /**
     * Returns true only when an entry for key existed and was removed, and then reports that
     * AdInfo as a cache timeout. A cache that was never created or is empty returns false without
     * touching the map.
     */
    public static boolean removeAdInfo(String key) {
        if (adInfoCache == null || adInfoCache.size() == 0) {
            return false;
        }
        AdInfo info = adInfoCache.remove(key);
        if (info != null) {
            Log.d("", "" + key);
            AdReporter.reportCacheTimeout(info);
            return true;
        }
        return false;
    }


}
