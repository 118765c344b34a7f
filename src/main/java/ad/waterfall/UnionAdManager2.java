/*
 * Loads ads of six formats through KsAdSDK, wraps each result in the union SDK's ad types, and
 * reports each load to AdReporter and AdReportHelper. Each load method has the same shape: it
 * checks its inputs and turns the slot's numeric unit id into a KsScene. It then starts an
 * asynchronous SDK request whose listener copies slot settings into a fresh AdInfo per ad. Success
 * goes to the caller's listener and failure to either the RewardVideoCallback or the listener. The
 * static initialized flag, set by init, gates five of the loaders. A separate static weak map
 * holds AdInfo objects by key until they are released.
 */
package ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;
import com.liquid.union.sdk.utils.AdBuffUtils;
import com.liquid.union.sdk.utils.PxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static-only facade; all state lives in the two static fields, so every caller in the process
 * shares one init flag and one cache.
 */
public class UnionAdManager2 {
    /**
     * Created lazily by the first cacheAd call, so it is null until then. Being a WeakHashMap, an
     * entry is kept only while its key object is strongly reachable somewhere else.
     */
    private static WeakHashMap<String, AdInfo> adCache;
    /**
     * Becomes true only when KsAdSDK.init returns without throwing inside initKsSdk. Nothing here
     * sets it back to false.
     */
    private static boolean initialized = false;

    /**
     * Must run before the splash, feed, reward, full-screen and draw loaders, which fail with code
     * 60006 while initialized is still false.
     */
    public static void init(Context context, String appKey, boolean debug) {
        initKsSdk(context, appKey, debug);
    }

    /**
     * Stores an AdInfo under a key. An empty or null key, or a null adInfo, is ignored without
     * error.
     */
    public static void cacheAd(String key, AdInfo adInfo) {
        if (TextUtils.isEmpty(key) || adInfo == null) return;
        // Lazy creation means an app that never caches pays nothing. It also means releaseCachedAd
        // must handle a null map.
        if (adCache == null) {
            adCache = new WeakHashMap<>();
        }
        BLogger.d("", "" + key);
        // A duplicate key silently replaces the earlier AdInfo, and the replaced one gets no
        // timeout report.
        adCache.put(key, adInfo);
    }

    /**
     * Returns true only when an entry existed for the key. That entry is removed and reported as a
     * cache timeout. A missing map, an empty map or an unknown key returns false with no report.
     */
    public static boolean releaseCachedAd(String key) {
        if (adCache == null || adCache.size() == 0) {
            return false;
        }
        // remove both takes the entry out and hands it back, so a second call with the same key
        // finds nothing and returns false.
        AdInfo adInfo = adCache.remove(key);
        if (adInfo != null) {
            BLogger.d("", "" + key);
            AdReporter.reportCacheTimeout(adInfo);
            return true;
        } else
            return false;
    }

    /**
     * Screen width in dp plus 0.5, so that a later int cast rounds instead of truncating.
     */
    private static float screenWidthDp(Context context) {
        // Without a context there is no display to measure, so a fixed 640 dp is used.
        if (context == null) return 640;
        float scale = context.getResources().getDisplayMetrics().density;
        // Guards the division below: a zero or negative density would give an infinite or negative
        // width, so it is treated as 1.0.
        if (scale <= 0) scale = 1.0f;
        // Example: 1080 px at density 3.0 gives 360 + 0.5 = 360.5, which loadFeedAd casts to 360.
        // At density 2.75 it gives about 392.7 + 0.5, which is cast to 393.
        return context.getResources().getDisplayMetrics().widthPixels / scale + 0.5f;
    }

    /**
     * Requests interstitial ads and hands every result to the listener as InteractionAdWrapper
     * objects. Unlike the other loaders it does not test initialized or a null adSlot first; it
     * reads adSlot straight away.
     */
    public static void loadInteractionAd(
                                         final UnionAdSlot adSlot,
                                         final UnionInteractionAd.UnionInteractionAdListener listener,
                                         final RewardVideoCallback rewardVideoCallback, final String requestId,
                                         final boolean fromCache) {

        BLogger.d("", "" + adSlot.getAdCount() + "" + adSlot.getUnitId());

        // The unit id must parse as a long, or Long.parseLong throws NumberFormatException before
        // any request. adNum is fixed at 1, whatever adSlot.getAdCount() holds.
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getUnitId())).adNum(1).build();

        AdReporter.reportRealSlot(adSlot, "");

        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int i, String s) {
                // Error routing used by every loader: a callback that exists but is not ready gets
                // the error instead of the listener. The listener hears it only when there is no
                // callback or the callback is already ready. Example: callback present and
                // isReady() false means only rewardVideoCallback.onError runs.
                if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                    rewardVideoCallback.onError("");
                } else if (listener != null) {
                    listener.onError(i, s);
                }
                AdReportHelper.logSlotEvent(adSlot, "", 60007, i + "" + s);
                BLogger.e("", "" + i + "" + s);
            }

            // The requested count is not used; ads arrive through onInterstitialAdLoad or failure
            // through onError.
            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> ads) {
                // Each ad in the list gets its own AdInfo and wrapper even though only one was
                // asked for.
                if (ads != null && ads.size() != 0) {
                    List<UnionInteractionAd> unionInteractionAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        // Slot settings are copied per ad, so later changes to adSlot do not alter
                        // AdInfo objects that were already built.
                        AdInfo adInfo = AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ads.get(i));
                        adInfo.setRequestId(requestId);
                        adInfo.setAppInfo(adSlot.getAppInfo());
                        adInfo.setWebInfo(adSlot.getWebInfo());
                        adInfo.setTemplate(adSlot.getTemplate());
                        adInfo.setExpressViewWidth(adSlot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(adSlot.getExpressViewHeight());
                        adInfo.setCpm(adSlot.getCpm());

                        adInfo.setWfSwitch(adSlot.getWf_switch());
                        adInfo.setWfSort(adSlot.getWf_sort());
                        adInfo.setValidTime(adSlot.getValid_time());

                        // 计算加载耗时
                        long delta = System.currentTimeMillis() - adSlot.getStartFetchTime();
                        // Elapsed time since the slot's fetch started, e.g. a start at 1000 ms and
                        // a load callback at 1450 ms gives 450. It is attached only for the fill
                        // report below and then cleared to 0, so later reports on this AdInfo
                        // carry no load time.
                        adInfo.setLoadDuration(delta);
                        InteractionAdWrapper interactionAdImpl = new InteractionAdWrapper(ads.get(i), adInfo, fromCache, adSlot);
                        // The list is built only when someone will receive it. The fill and show
                        // reports below still run for every ad, listener or not.
                        if (listener != null) {
                            unionInteractionAds.add(interactionAdImpl);
                        }
                        // 预加载事件
                        AdReporter.reportFill(adInfo);
                        // 重置 预加载SDK耗时
                        adInfo.setLoadDuration(0);
                        // 缓存事件
                        if (!fromCache) {
                            // Fresh loads are also reported as a show event right away; loads made
                            // to fill the cache skip it.
                            AdReporter.reportShow(adInfo);
                        }
                        BLogger.d("", "" + interactionAdImpl.toString());
                    }
                    if (listener != null) {
                        // All wrappers go out in one call, after every ad has been reported.
                        listener.onLoad(unionInteractionAds);
                    }
                } else {
                    // An empty or null list is treated as a failure with code -1 and follows the
                    // same callback-or-listener routing as onError.
                    if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                        rewardVideoCallback.onError("");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    // Only the slot id is logged here, unlike onError, which logs the whole slot
                    // together with the SDK code and message.
                    AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                }
            }
        });
    }

    /**
     * Requests one splash ad and delivers it as a SplashAdImpl. Unlike the reward and full-screen
     * loaders it never calls rewardVideoCallback.show(); the callback only ever receives errors.
     */
    public static void loadSplashAd(
                                    final UnionAdSlot adSlot,
                                    UnionSplashAd.UnionSplashAdListener listener,
                                    final RewardVideoCallback rewardVideoCallback, final String requestId,
                                    long timeoutMs, final boolean fromCache) {

        // The listener always gets 60006 here, without the callback routing, while the logged code
        // tells the cases apart. Initialized with a null slot logs 60001 against slot id 0; not
        // initialized logs 60006.
        if (adSlot == null || !initialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            // When adSlot is null its id cannot be read, so 0 is logged in its place.
            AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            BLogger.e("", "", true);
            return;
        }

        AdReporter.reportRealSlot(adSlot, "");

        // No adNum is set, so the scene asks for the SDK's default count.
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getUnitId())).build();

        // A null load manager is reported to the listener alone, with 60007. No event is logged
        // and rewardVideoCallback is not consulted.
        if (KsAdSDK.getLoadManager() == null) {
            if (listener != null) {
                listener.onError(60007, "");
            }
            return;
        }
        BLogger.d("", "" + scene.getPosId());
        // Splash results come back one ad at a time, so there is no list or loop here.
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                if (fromCache) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, errorCode + "" + msg);
                } else {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, errorCode + "" + msg);
                }
                BLogger.e("", "" + errorCode + "" + msg, true);

                // The event is logged before the caller is told, so the report is written even if
                // the caller's handler throws.
                if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                    rewardVideoCallback.onError("");
                } else if (listener != null) {
                    listener.onError(errorCode, msg);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // A successful callback with no ad is handled as a failure with code -1, logged as
                // 60008.
                if (ad == null) {
                    if (fromCache) {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    } else {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "", true);
                    if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                        rewardVideoCallback.onError("");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    return;
                }

                // Splash AdInfo gets unit id set a second time and no template or express size,
                // since those are copied only for formats that render to a sized view.
                AdInfo adInfo = AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ad);
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(adSlot.getAppInfo());
                adInfo.setWebInfo(adSlot.getWebInfo());
                adInfo.setCpm(adSlot.getCpm());

                adInfo.setWfSort(adSlot.getWf_sort());
                adInfo.setWfSwitch(adSlot.getWf_switch());
                adInfo.setUnitId(adSlot.getUnitId());
                adInfo.setValidTime(adSlot.getValid_time());
                // 计算加载耗时
                long delta = System.currentTimeMillis() - adSlot.getStartFetchTime();
                // Load time lives on the AdInfo only for the reportFill call below and is reset to
                // 0 right after it.
                adInfo.setLoadDuration(delta);

                // The ad is wrapped before reportFill so the listener's object and the fill report
                // share one AdInfo.
                UnionSplashAd unionSplashAd = new SplashAdImpl(ad, adInfo);
                // 填充预加载事件

                AdReporter.reportFill(adInfo);
                // 重置 预加载SDK耗时
                adInfo.setLoadDuration(0);
                // Splash loads never send a show event here, whether or not fromCache is set.
                if (listener != null) {
                    listener.onLoad(unionSplashAd);
                }
                BLogger.d("", "" + unionSplashAd.getAdInfo().getSummary());
            }
        });
    }


    /**
     * Requests configurable feed ads sized to the slot's express view and hands them to the
     * listener as FeedAdImpl objects.
     */
    public static void loadFeedAd(
            final UnionAdSlot adSlot,
            UnionFeedAd.UnionFeedAdListener listener,
            final RewardVideoCallback rewardVideoCallback,
            final String requestId,
            final boolean fromCache) {

        // Same guard as loadSplashAd: the listener receives 60006, and 60001 or 60006 is logged
        // depending on initialized.
        if (adSlot == null || !initialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            BLogger.e("", "", true);
            return;
        }

        // An express width of 0 means fill the screen: the width falls back to screenWidthDp of
        // the union tool's context.
        float expressViewWidth = adSlot.getExpressViewWidth() == 0 ? screenWidthDp(AdUnionTool.getAdTool().getContext()) : adSlot.getExpressViewWidth();
        // The dp width is cast to int before conversion to pixels, so the 0.5 from screenWidthDp
        // acts as rounding, e.g. 360.5 becomes 360.
        int expressViewWidthPx = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) expressViewWidth);
        // The height has no fallback; whatever the slot holds, including 0, is cast to int and
        // converted to pixels as is.
        int expressViewHeight = (int) adSlot.getExpressViewHeight();
        int expressViewHeightPx = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), expressViewHeight);
        BLogger.d("", "" + adSlot.getUnitId() + "" + expressViewWidth + "" + expressViewWidthPx + "" + expressViewHeightPx);

        // Unlike the interstitial, reward and full-screen paths, the requested count here comes
        // from the slot's ad count.
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getUnitId())).width(expressViewWidthPx).height(expressViewHeightPx).adNum(
                adSlot.getAdCount()).build();
        AdReporter.reportRealSlot(adSlot, "");

        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {

            @Override
            public void onFeedAdLoad(List<KsFeedAd> ksFeedAdList) {
                // Null or empty results fail with -1 through the usual routing and are logged as
                // 60008.
                if (ksFeedAdList == null || ksFeedAdList.size() == 0) {
                    if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                        rewardVideoCallback.onError("");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    BLogger.e("", "");
                    return;
                }
                // Every AdInfo here shares the slot's express size and template, which the wrapper
                // may need at render time.
                List<UnionFeedAd> feedAdList = new ArrayList<UnionFeedAd>();
                for (int i = 0; i < ksFeedAdList.size(); i++) {
                    AdInfo adInfo = AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), ksFeedAdList.get(i));
                    adInfo.setRequestId(requestId);
                    adInfo.setAppInfo(adSlot.getAppInfo());
                    adInfo.setWebInfo(adSlot.getWebInfo());
                    adInfo.setTemplate(adSlot.getTemplate());
                    adInfo.setExpressViewWidth(adSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(adSlot.getExpressViewHeight());
                    adInfo.setCpm(adSlot.getCpm());
                    adInfo.setWfSwitch(adSlot.getWf_switch());
                    adInfo.setWfSort(adSlot.getWf_sort());
                    adInfo.setValidTime(adSlot.getValid_time());

                    // The wrapper gets the slot and the fromCache flag, so display-time behavior
                    // can differ for cached ads.
                    FeedAdImpl ksFeedAd = new FeedAdImpl(ksFeedAdList.get(i), adInfo, fromCache, adSlot);

                    // As in the interstitial path, ads join the list only when a listener exists,
                    // yet each one still gets a fill report.
                    if (listener != null) {
                        feedAdList.add(ksFeedAd);
                    }
                    // 预加载事件
                    AdReporter.reportFill(adInfo);
                    BLogger.d("", "" + ksFeedAd.toString());
                }
                // Feed loads send no show event for fresh requests, unlike the interstitial,
                // reward and full-screen loaders.
                if (listener != null) {
                    listener.onLoad(feedAdList);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The caller is told before the event is logged, and the 60007 event is logged
                // only for fresh requests, not cache fills.
                if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                    rewardVideoCallback.onError("");
                } else if (listener != null) {
                    listener.onError(code, msg);
                }
                // Cache-fill failures are kept out of the slot event log here; only the BLogger
                // line below records them.
                if (!fromCache) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, code + "" + msg);
                }
                BLogger.e("", "" + code + "" + msg);

            }
        });
    }

    /**
     * Loads one reward video ad. When it succeeds it hands the ad to the listener and then tells
     * rewardVideoCallback to show.
     */
    public static void loadRewardVideoAd2(
            final UnionAdSlot adSlot,
            final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
            final RewardVideoCallback rewardVideoCallback, final String requestId,
            final boolean fromCache) {

        // Same input guard as the other loaders, with the callback never consulted on this early
        // failure.
        if (adSlot == null || !initialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            if (fromCache) {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        // For a cache fill where AdBuffUtils already holds a reward buff for this unit, no request
        // is made; the callback is told to show at once and the method returns.
        if (fromCache && AdBuffUtils.hasRewardBuff(adSlot.getUnitId())) {
            if (rewardVideoCallback != null) {
                rewardVideoCallback.show();
            }
            return;
        }

        // 每次固定
        adSlot.setAdCount(1);
        // The ad count was just forced to 1 above, so this always logs 1 and the slot keeps that
        // value after the call.
        BLogger.d("", "" + adSlot.getAdCount(), !fromCache);

        // The scene carries no adNum; the slot's count of 1 is not passed on, and only the first
        // returned ad is used below.
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getUnitId())).build();

        AdReporter.reportRealSlot(adSlot, "");
        // A null load manager follows the callback-or-listener routing with code 60007 and logs no
        // event.
        if (KsAdSDK.getLoadManager() == null) {
            if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                rewardVideoCallback.onError("");
            } else if (listener != null) {
                listener.onError(60007, "");
            }
            return;
        }
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                // Null or empty results fail with -1 and are logged as 60008.
                if (adList == null || adList.size() == 0) {
                    if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                        rewardVideoCallback.onError("");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    if (fromCache) {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    } else {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "");
                    return;
                }
                // Only element 0 is wrapped; any further ads in the list are dropped.
                AdInfo adInfo = AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), adList.get(0));
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(adSlot.getAppInfo());
                adInfo.setWebInfo(adSlot.getWebInfo());
                adInfo.setCpm(adSlot.getCpm());

                adInfo.setWfSwitch(adSlot.getWf_switch());
                adInfo.setWfSort(adSlot.getWf_sort());
                adInfo.setValidTime(adSlot.getValid_time());
                // 计算加载耗时
                long delta = System.currentTimeMillis() - adSlot.getStartFetchTime();
                // Example: a fetch that began at 2000 ms and loaded at 2600 ms reports 600 in the
                // fill event; the value is then cleared to 0.
                adInfo.setLoadDuration(delta);

                // Request count, retry count and the force flag are copied only for reward and
                // full-screen ads, where the reports can carry them.
                adInfo.setReqCount(adSlot.getReq_count());
                //设置重试的次数
                adInfo.setRetryCount(adSlot.getRty_cn());
                adInfo.setForce(adSlot.isIs_force());
                // Built before reportFill so the listener's object and the fill report share one
                // AdInfo.
                RewardVideoAdImpl unionRewardVideoAd = new RewardVideoAdImpl(adList.get(0), adInfo);
                // 填充预加载事件
                AdReporter.reportFill(adInfo);
                // 重置 预加载SDK耗时
                adInfo.setLoadDuration(0);
                // 缓存事件
                if (!fromCache) {
                    // Fresh loads also count as a show event; cache fills do not.
                    AdReporter.reportShow(adInfo);
                }
                BLogger.d("", "", !fromCache);
                // The listener gets the ad before the callback's show() runs, so it can store or
                // prepare the ad first.
                if (listener != null) {
                    listener.onLoad(unionRewardVideoAd);
                }
                // show() runs on every successful load whenever a callback was passed, regardless
                // of fromCache.
                if (rewardVideoCallback != null) {
                    rewardVideoCallback.show();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (fromCache) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, errCode + "" + errMsg);
                } else {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, errCode + "" + errMsg);
                }
                BLogger.e("", "" + errCode + "" + errMsg, !fromCache);

                // Logging comes first, then the usual routing: a callback that is not ready takes
                // the error, otherwise the listener gets the SDK code and message.
                if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                    rewardVideoCallback.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(errCode, errMsg);
                    }
                }
            }

            @Override
            public void onRequestResult(int i) {

            }
        });
    }


    /**
     * Loads one full-screen video ad, with the same flow as loadRewardVideoAd2 minus the
     * reward-buff shortcut and the null load manager check.
     */
    public static void loadFullScreenVideoAd2(
                                              final UnionAdSlot adSlot,
                                              final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                              final RewardVideoCallback rewardVideoCallback, final String requestId,
                                              final boolean fromCache) {

        // Same input guard as the other loaders: the listener gets 60006, and 60001 or 60006 is
        // logged.
        if (adSlot == null || !initialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            if (fromCache) {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        // 每次固定
        adSlot.setAdCount(1);

        // Always logs 1, because the slot's ad count was forced to 1 just above.
        BLogger.d("", "" + adSlot.getAdCount(), !fromCache);

        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getUnitId())).build();
        AdReporter.reportRealSlot(adSlot, "");

        // No adNum is set on the scene, and only the first ad returned is wrapped below.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {

            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                if (list == null || list.size() == 0) {
                    if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                        rewardVideoCallback.onError("");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }

                    if (fromCache) {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    } else {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "", !fromCache);
                    return;
                }
                // Fields are copied in a different order than in the reward path, but the same set
                // is copied.
                AdInfo adInfo = AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), list.get(0));
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(adSlot.getAppInfo());
                adInfo.setWebInfo(adSlot.getWebInfo());
                adInfo.setCpm(adSlot.getCpm());
                adInfo.setValidTime(adSlot.getValid_time());
                adInfo.setWfSwitch(adSlot.getWf_switch());
                adInfo.setWfSort(adSlot.getWf_sort());

                // The extra field is overwritten on each load, so a value set earlier on a reused
                // AdInfo does not survive.
                adInfo.setExtra("");
                // Load time is computed inline here, e.g. a start at 5000 ms and a load at 5300 ms
                // gives 300. It is read by reportFill and then cleared.
                adInfo.setLoadDuration(System.currentTimeMillis() - adSlot.getStartFetchTime());
                adInfo.setReqCount(adSlot.getReq_count());
                adInfo.setRetryCount(adSlot.getRty_cn());
                adInfo.setForce(adSlot.isIs_force());

                // Wrapped before reporting so the listener and the fill report share one AdInfo.
                FullScreenAdWrapper fullScreenAdImpl = new FullScreenAdWrapper(list.get(0), adInfo);
                // 填充预加载事件
                AdReporter.reportFill(adInfo);
                // 重置 预加载SDK耗时
                adInfo.setLoadDuration(0);
                //缓存事件
                if (!fromCache) {
                    // Only fresh loads are reported as shown.
                    AdReporter.reportShow(adInfo);
                }

                BLogger.d("", "", !fromCache);
                // The listener gets the ad first, then the callback is asked to show it.
                if (listener != null) {
                    listener.onLoad(fullScreenAdImpl);
                }
                // Runs on every success when a callback exists, including cache fills.
                if (rewardVideoCallback != null) {
                    rewardVideoCallback.show();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (fromCache) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, errCode + "" + errMsg);
                } else {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, errCode + "" + errMsg);
                }
                BLogger.e("", "" + errCode + "" + errMsg, !fromCache);


                // Errors are logged before the caller is told, then routed to the not-ready
                // callback or else the listener.
                if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                    rewardVideoCallback.onError("");
                } else if (listener != null) {
                    listener.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Loads draw video ads and delivers every one as a DrawVideoAdImpl. The parameter order
     * differs from the other loaders, with the callback placed before the listener.
     */
    public static void loadDrawVideoAd(final UnionAdSlot adSlot,
                                       final RewardVideoCallback rewardVideoCallback,
                                       final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String requestId,
                                       final boolean fromCache) {

        if (adSlot == null || !initialized) {
            if (listener != null) {
                listener.onError(60006, "");
            }
            if (fromCache) {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(adSlot == null ? 0 : adSlot.getSlotId(), "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("", "", true);
            return;
        }

        // The real slot is reported before the unit id is parsed, so even a slot with a bad id is
        // recorded.
        AdReporter.reportRealSlot(adSlot, "");

        BLogger.d("", "" + adSlot.getAdCount() + "" + adSlot.getUnitId());
        // The only loader that tolerates a non-numeric unit id: a parse failure becomes -1 and the
        // request is still made, rather than throwing.
        long uid;
        try {
            uid = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
            uid = -1;
        }
        // The requested count is taken from the slot, so several draw ads can arrive in one
        // callback.
        KsScene scene = new KsScene.Builder(uid)
                .adNum(adSlot.getAdCount()).build();

        KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {

            @Override
            public void onDrawAdLoad(List<KsDrawAd> ksDrawAdList) {
                // Null and empty lists are handled together via isEmpty, leading to the -1 failure
                // branch.
                if (ksDrawAdList != null && !ksDrawAdList.isEmpty()) {
                    List<UnionDrawVideoAd> unionDrawVideoAdList = new ArrayList<UnionDrawVideoAd>();
                    for (int i = 0; i < ksDrawAdList.size(); i++) {
                        // This AdInfo.create overload takes an extra 0 argument that no other
                        // loader passes.
                        AdInfo adInfo = AdInfo.create(adSlot.getSlotId(), adSlot.getUnitId(), 0, ksDrawAdList.get(i));
                        adInfo.setRequestId(requestId);
                        adInfo.setAppInfo(adSlot.getAppInfo());
                        adInfo.setWebInfo(adSlot.getWebInfo());
                        adInfo.setExpressViewWidth(adSlot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(adSlot.getExpressViewHeight());
                        adInfo.setScreenType(adSlot.getScreenType());
                        adInfo.setTemplate(adSlot.getTemplate());
                        adInfo.setCpm(adSlot.getCpm());

                        adInfo.setWfSwitch(adSlot.getWf_switch());
                        adInfo.setWfSort(adSlot.getWf_sort());
                        adInfo.setValidTime(adSlot.getValid_time());
                        // 计算加载耗时
                        long delta = System.currentTimeMillis() - adSlot.getStartFetchTime();
                        adInfo.setLoadDuration(delta);
                        // The wrapper gets the slot's scene and the slot itself, and screen type
                        // is copied into the AdInfo above, which only the draw format does.
                        DrawVideoAdImpl ksDrawAd = new DrawVideoAdImpl(ksDrawAdList.get(i), adInfo, adSlot.getScene(), adSlot);
                        // Unlike the interstitial and feed loaders, ads join the list even with no
                        // listener, although the list is only handed on when a listener exists.
                        unionDrawVideoAdList.add(ksDrawAd);
                        // 预加载事件
                        AdReporter.reportFill(adInfo);
                        // 重置 预加载SDK耗时
                        adInfo.setLoadDuration(0);
                        BLogger.d("", "" + ksDrawAd.toString());
                    }
                    // No show event is sent for draw ads, fresh or cached.
                    if (listener != null) {
                        listener.onLoad(unionDrawVideoAdList);
                    }
                } else {
                    if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                        rewardVideoCallback.onError("");
                    } else if (listener != null) {
                        listener.onError(-1, "");
                    }
                    // The 60008 event is logged only for fresh requests, so empty cache fills
                    // leave just the BLogger line.
                    if (!fromCache) {
                        AdReportHelper.logAdEvent(adSlot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("", "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The caller is told first, then a 60007 event is logged for fresh requests only.
                if (rewardVideoCallback != null && !rewardVideoCallback.isReady()) {
                    rewardVideoCallback.onError("");
                } else if (listener != null) {
                    listener.onError(code, msg);
                }
                // Cache-fill failures are kept out of the slot event log, matching the empty-list
                // branch above.
                if (!fromCache) {
                    AdReportHelper.logSlotEvent(adSlot, "", 60007, code + "" + msg);
                }
                BLogger.e("", ""
                        + code + "" + msg);
            }
        });
    }

    /**
     * Initializes KsAdSDK with the app key as app id, the package name as app name, notifications
     * on and the given debug flag. Success or failure is reported once through
     * AdReporter.reportInit.
     */
    private static void initKsSdk(Context context, String appKey, boolean debug) {
        try {
            // context.getPackageName() is evaluated inside the try, so a null context throws
            // NullPointerException here, which is caught and reported as a failed init.
            KsAdSDK.init(
                    context,
                    new SdkConfig.Builder()
                            .appId(appKey)
                            .appName(context.getPackageName())
                            .showNotification(true)
                            .debug(debug)
                            .build()
            );
            // Set only after KsAdSDK.init returns, so a throwing init leaves every gated loader
            // failing with 60006.
            initialized = true;
            AdReporter.reportInit("", 1, "");
            BLogger.d("", "", true);
        } catch (Exception e) {
            // Status 0 marks failure. A null exception message, which a NullPointerException can
            // have, is sent as an empty string instead.
            AdReporter.reportInit("", 0, e.getMessage() != null ? e.getMessage() : "");
            BLogger.e("", "", true);
            e.printStackTrace();
        }
    }

    /**
     * Shows an interstitial in the given activity with a fixed play config, or reports a no-show
     * when there is no ad.
     */
    public static void showInterstitialAd(KsInterstitialAd ad, AdInfo adInfo, Activity activity) {
        if (ad != null) {
            // The config ignores every setter and always returns the same values, so callers
            // cannot change its settings through it.
            ad.showInterstitialAd(activity, new KsVideoPlayConfig() {
                @Override
                public void setVideoSoundEnable(boolean b) {

                }

                @Override
                public boolean isVideoSoundEnable() {
                    // Sound is always reported as off, and the two methods below always report
                    // portrait and no thirty-second skip.
                    return false;
                }

                @Override
                public void setShowLandscape(boolean isShowLandscape) {

                }

                @Override
                public boolean isShowLandscape() {
                    return false;
                }

                @Override
                public void setSkipThirtySecond(boolean b) {

                }

                @Override
                public boolean isSkipThirtySecond() {
                    return false;
                }

                @Override
                public void setShowScene(String s) {

                }

                @Override
                public String getShowScene() {
                    // The show scene is always null.
                    return null;
                }
            });
        } else {
            // A null ad is still reported, through reportNoShow with a null AdInfo, so the missed
            // show is counted.
            AdReporter.reportNoShow(null, "");
        }
    }
}
