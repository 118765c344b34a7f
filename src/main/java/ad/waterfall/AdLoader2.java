/*
 * Loads TTAdSdk ads for banner, feed, full-screen video, interaction, reward video, splash and
 * draw video, and hands them back as the union SDK's wrapper types. The static init must succeed
 * first, because its success callback is the only place that sets the initialized flag, and most
 * loaders check that flag before requesting. A loader turns a UnionAdSlot into a TT AdSlot,
 * reports the real slot, and sends the request through a TTAdNative bound to the current activity.
 * In the callback it builds an AdInfo from the slot's fields, usually reports fill and sometimes
 * show, and passes the wrappers to the listener. When a RewardVideoCallback chain is given and not
 * yet ready, failures go to the chain instead of the listener, and full-screen and reward loads
 * call chain.show() after a result. A lazily created static map keeps AdInfo by slot id so that a
 * later removal can report a cache timeout.
 */
package ad.waterfall;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.appbox.baseutils.GlobalConfig;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;
import com.liquid.union.sdk.utils.AdBuffUtils;
import com.liquid.union.sdk.utils.UnionActivityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Holds no instance state; every member is static, so the initialized flag, the kept config and
 * the AdInfo map are shared by all callers in the process.
 */
public class AdLoader2 {
    /**
     * Becomes true only inside the TTAdSdk.init success callback, never synchronously in init.
     * Until that callback runs, the guarded loaders fail at once with error 60006, and reinitSdk
     * refuses to run.
     */
    private static boolean initialized = false;
    /**
     * Kept from init so reinitSdk can change the download network type on the same object and pass
     * it to TTAdSdk.init again. It stays null until init gets past its guard and builds
     * successfully.
     */
    private static TTAdConfig adConfig;
    /**
     * Created on the first cacheAdInfo call and keyed by slot id string. As a WeakHashMap, an
     * entry can disappear once nothing else holds its key string strongly, so removeCachedAd may
     * find nothing even after a put.
     */
    private static WeakHashMap<String, AdInfo> adCache;

    /**
     * Asks the package manager for the application label and casts it to String. Any exception,
     * including a ClassCastException when the label is a CharSequence that is not a String, is
     * swallowed, and the empty default is returned.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            // do nothing
        }
        return appName;
    }

    /**
     * 初始化广告SDK
     *
     * @param singleNetwork 为true时不指定直接下载的网络类型
     */
    public static void init(Context context, String appId, boolean debug, boolean singleNetwork) {
        // TextUtils.isEmpty treats null as empty, so a null or empty appId returns here without
        // reporting anything. A second call after a successful init is also ignored, and the
        // singleNetwork choice cannot be changed through this method afterwards.
        if (TextUtils.isEmpty(appId) || initialized) {
            return;
        }
        try {
            TTAdConfig.Builder builder;

            // The two builders match in every setting except directDownloadNetworkType. With
            // singleNetwork it gets no arguments, and otherwise it gets (4, 3). reinitSdk makes
            // the same split when it changes the kept config.
            if (singleNetwork) {
                builder = new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(getAppName(context))
                        .useTextureView(true)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(debug)
                        .directDownloadNetworkType()
                        .supportMultiProcess(false);
            } else {
                builder = new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(getAppName(context))
                        .useTextureView(true)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(debug)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(false);
            }

            // The config is stored before TTAdSdk.init is called, so reinitSdk can find it even if
            // initialization later fails. The custom controller returns GlobalConfig.getOAID()
            // each time the SDK asks for the device OAID.
            adConfig = builder.build();
            adConfig.setCustomController(new TTCustomController() {
                @Override
                public String getDevOaid() {
                    return GlobalConfig.getOAID();
                }
            });
            // Initialization finishes asynchronously. On failure the SDK's code and message go to
            // AdReporter.reportInit and initialized stays false, so every guarded loader keeps
            // rejecting requests until a later init call succeeds.
            TTAdSdk.init(context, adConfig, new TTAdSdk.InitCallback() {
                @Override
                public void fail(int i, String s) {
                    AdReporter.reportInit("", i, s);
                    BLogger.e("", "", true);
                }

                @Override
                public void success() {
                    // The flag is set before the success report. Any loader called after this
                    // point passes the initialized guard.
                    initialized = true;
                    AdReporter.reportInit("", 1, "");
                    BLogger.d("", "", true);
                }
            });
        } catch (Exception e) {
            // A synchronous exception while building the config or starting init is reported with
            // code 0 and the exception message, or an empty string when the message is null.
            // initialized stays false, but adConfig may already be set if the exception came after
            // build().
            AdReporter.reportInit("", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.e("", "", true);
            e.printStackTrace();
        }
    }

    /**
     * 加载banner广告
     */
    public static void loadBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener bannerAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        // When the slot gives no express width (0), the width is the screen width in dp from
        // getScreenWidthDp, for example 1080 px at density 3 gives 360.5. The height is passed
        // through from the slot unchanged.
        float width;
        if (slot.getExpressViewWidth() == 0) {
            width = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        } else {
            width = slot.getExpressViewWidth();
        }
        //创建TT-AdSlot对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setAdCount(slot.getAdCount())
                .setExpressViewAcceptedSize(width, slot.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        // The AdSlot above takes its ad count from the slot, and its download type is 1 when the
        // union tool shows a download dialog and 0 otherwise. The real slot is reported before the
        // request is sent, so the report happens even if the request later fails.
        AdReporter.reportRealSlot(slot, "");
        // A new TTAdNative is created for each request from whatever activity UnionActivityUtils
        // considers current at this moment.
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // A chain that exists and is not yet ready takes the failure, and the caller's
                // listener is not told. With no chain, or a chain that is already ready, the
                // listener gets the SDK's code and message. Event 60007 with the code and message
                // is logged in either case.
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (bannerAdListener != null) {
                        bannerAdListener.onError(code, message);
                    }
                }
                AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                BLogger.e("","" + code + "" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // For every express ad returned, an AdInfo is built from the slot's waterfall
                // fields, and the ad is wrapped in a BannerAdImpl. A wrapper is collected only
                // when a listener exists, but fill is reported for every ad even without a
                // listener.
                if (ads != null && ads.size() != 0) {
                    List<UnionBannerAd> bannerAdApis = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdInfo adInfo = AdInfo.fromExpressAd(slot.getSlotId(), slot.getUnitId(), 0, ads.get(i));
                        adInfo.setSource(source);
                        adInfo.setAppInfo(slot.getAppInfo());
                        adInfo.setWebInfo(slot.getWebInfo());
                        adInfo.setTemplate(slot.getTemplate());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        adInfo.setExtra("");
                        adInfo.setCpm(slot.getCpm());
                        adInfo.setWfSwitch(slot.getWf_switch());
                        adInfo.setWfSort(slot.getWf_sort());
                        adInfo.setValidTime(slot.getValid_time());
                        // The load duration is the time since the slot's fetch started; a fetch
                        // that started at 1,000 ms and returns at 1,450 ms gives 450. It is set
                        // before reportFill and cleared to 0 right after, so a following
                        // reportShow carries 0.
                        adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                        adInfo.setReqCount(slot.getReq_count());
                        adInfo.setRetryCount(slot.getRty_cn());
                        adInfo.setForce(slot.isIs_force());
                        BannerAdImpl banner = new BannerAdImpl(ads.get(i), adInfo, slot);
                        if (bannerAdListener != null) {
                            bannerAdApis.add(banner);
                        }
                        AdReporter.reportFill(adInfo);
                        adInfo.setLoadDuration(0L);
                        // Show is reported at load time only for non-preload requests. Preloaded
                        // banners are reported as filled here and never as shown.
                        if (!is_preload) {
                            AdReporter.reportShow(adInfo);
                        }
                        BLogger.d("","" + banner.toString());
                    }
                    if (bannerAdListener != null) {
                        bannerAdListener.onLoad(bannerAdApis);
                    }
                } else {
                    // An empty or null list follows the same routing as an SDK error, but the
                    // listener receives code -1. Event 60008 is logged with the slot id rather
                    // than the whole slot.
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (bannerAdListener != null) {
                            bannerAdListener.onError(-1, "");
                        }
                    }
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    BLogger.e("","");
                }
            }

        });
    }

    /**
     * 加载信息流广告
     */
    public static void loadFeedAd4(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener feedAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        // With a null slot, the logged event is 60001 when the SDK is initialized and 60006 when
        // it is not, and the slot id is logged as 0. The listener always gets 60006 here, and a
        // chain is never consulted at this guard.
        if (slot == null || !initialized) {
            if (feedAdListener != null) {
                feedAdListener.onError(60006, "");
            }
            AdReportHelper.logAdEvent(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
            BLogger.e("","", true);
            return;
        }
        BLogger.d("","" + slot.getAdCount());
        BLogger.d("","" + slot.getUnitId());
        // Slot type 1 takes the native, self-rendered feed path, which drops the chain and the
        // preload flag. Any other type goes to the express feed path.
        if (slot.getSlotType() == 1) {
            loadFeedAdNative(slot, feedAdListener, source);
        } else {
            loadNativeExpressFeedAd(slot, feedAdListener, chain, source, is_preload);
        }
    }

    /**
     * 无渲染
     */
    private static void loadFeedAdNative(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener feedAdListener, String source) {
        //创建TT-AdSlot对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(slot.getAdCount())
                .build();
        // The native feed request above sets neither download type nor load type. Its express
        // sizes are not set either; only the fixed 640x320 image size is given.
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // With no chain on this path, every SDK error goes straight to the listener. Event
                // 60007 is still logged with the slot.
                if (feedAdListener != null) {
                    feedAdListener.onError(code, message);
                }
                AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                BLogger.e("","" + code + "" + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // AdInfo here carries only the source, app and web info, template and view size.
                // No cpm, waterfall fields or load duration are set, and only fill is reported,
                // never show.
                if (ads != null && ads.size() != 0) {
                    List<UnionFeedAd> feedAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdInfo adInfo = AdInfo.fromFeedAd(slot.getSlotId(), slot.getUnitId(), ads.get(i));
                        adInfo.setSource(source);
                        adInfo.setAppInfo(slot.getAppInfo());
                        adInfo.setWebInfo(slot.getWebInfo());
                        adInfo.setTemplate(slot.getTemplate());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        FeedAdImpl feedAd = new FeedAdImpl(ads.get(i), adInfo);
                        if (feedAdListener != null) {
                            feedAds.add(feedAd);
                        }
                        AdReporter.reportFill(adInfo);
                        BLogger.d("","" + feedAd.toString());
                    }
                    if (feedAdListener != null) {
                        feedAdListener.onLoad(feedAds);
                    }
                } else {
                    if (feedAdListener != null) {
                        feedAdListener.onError(-1, "");
                    }
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    BLogger.e("","");
                }
            }
        });
    }

    /**
     * 创建全屏视频
     */
    public static void loadFullScreenVideoAd3(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        // Both preload branches log the same event. The listener gets 60006, and the logged code
        // is 60001 or 60006 depending on the initialized flag.
        if (slot == null || !initialized) {
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onError(60006, "");
            }
            if (is_preload) {
                AdReportHelper.logAdEvent(slot != null ? slot.getSlotId() : 0, "", initialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(slot != null ? slot.getSlotId() : 0, "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("",""+is_preload,true);
            return;
        }
        // This overwrites the ad count on the caller's slot object, so the value stays 1 for
        // anything else that reads this slot later.
        slot.setAdCount(1);
        BLogger.d("","" + slot.getUnitId() + "" + is_preload);
        // The load type follows the preload flag. The request uses fixed 1080x1920 image and
        // express sizes, and asks for orientation 2 when the slot's orientation is 0 and 1 for any
        // other value.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setAdCount(slot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920)
                .setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // Errors are routed as in the other loaders: a chain that exists and is not ready
                // takes them, and otherwise the listener gets the SDK code and message.
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (fullScreenVideoAdListener != null) {
                        fullScreenVideoAdListener.onError(code, message);
                    }
                }

                if (is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                } else {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                BLogger.e("","" + code + "" + message + "" + is_preload);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
                BLogger.d("","" + is_preload);
                if (is_preload) {
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                } else {
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                }
                // A null ad is treated as a failure with listener code -1, and the preload flag is
                // appended to the message. The method returns before any AdInfo is built or fill
                // is reported.
                if (fullScreenVideoAd == null) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (fullScreenVideoAdListener != null) {
                            fullScreenVideoAdListener.onError(-1, "" + is_preload);
                        }
                    }
                    return;
                }
                // Unlike the banner path, no template or express view size is copied into this
                // AdInfo. The request, retry and force values are copied from the slot.
                AdInfo adInfo = AdInfo.fromFullScreenVideoAd(slot.getSlotId(), slot.getUnitId(), 3, fullScreenVideoAd);
                adInfo.setSource(source);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                adInfo.setCpm(slot.getCpm());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setExtra("");
                adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                adInfo.setReqCount(slot.getReq_count());
                adInfo.setRetryCount(slot.getRty_cn());
                adInfo.setForce(slot.isIs_force());

                // For a preload, the new ad is compared by media extra id against the ads already
                // held in AdWaterfallManager.fullScreenVideoCache for this slot. On a match, only
                // a fill-same report is made; no wrapper is built and the listener is not called.
                if (is_preload && isCachedFullScreenAd(slot.getSlotId(), fullScreenVideoAd)) {
                    BLogger.d("","");
                    AdReporter.reportFillSame(adInfo);
                    if (chain != null) {
                        // chain.show() is reached in both branches whenever a chain exists. The
                        // chain therefore moves on after any non-null load, duplicate or not.
                        chain.show();
                    }
                } else {
                    // A new ad is wrapped and reported as filled. Show is reported only for
                    // non-preload loads, and the listener receives the wrapper before the chain is
                    // told to show.
                    FullScreenAdWrapper fullScreenAdWrapper = new FullScreenAdWrapper(fullScreenVideoAd, adInfo);
                    AdReporter.reportFill(adInfo);
                    adInfo.setLoadDuration(0L);
                    if (!is_preload) {
                        AdReporter.reportShow(adInfo);
                    }
                    if (fullScreenVideoAdListener != null) {
                        fullScreenVideoAdListener.onLoad(fullScreenAdWrapper);
                    }
                    BLogger.d("","");
                    if (chain != null) {
                        chain.show();
                    }
                }
            }

            // Both cache callbacks are left empty, so results reach callers only through
            // onFullScreenVideoAdLoad, not when the video finishes caching.
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

        });
    }

    /**
     * 加载插屏互动
     */
    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener interactionAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        // The width falls back to 300 when the slot's express width is 0. This method has no
        // null-slot or initialized guard, so the slot must be non-null here.
        float width = slot.getExpressViewWidth() == 0 ? 300 : slot.getExpressViewWidth();
        float height = slot.getExpressViewWidth() == 0 ? 450 : slot.getExpressViewHeight();
        // One ad is requested every time, but unlike the full-screen and reward paths, the count
        // on the caller's slot is left unchanged.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setAdCount(1)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setExpressViewAcceptedSize(width, height)
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (interactionAdListener != null) {
                        interactionAdListener.onError(code, message);
                    }
                }
                AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                BLogger.e("",adSlot.getCodeId()+""+code+""+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is routed like an error with listener code -1, logs event
                // 60008, and returns before any wrapper is built.
                if (ads == null || ads.size() == 0) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (interactionAdListener != null) {
                            interactionAdListener.onError(-1, "");
                        }
                    }
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    BLogger.e("","");
                    return;
                }
                List<UnionInteractionAd> interactionAds = new ArrayList<>();
                for (int i = 0; i < ads.size(); i++) {
                    AdInfo adInfo = AdInfo.fromExpressAd(slot.getSlotId(), slot.getUnitId(), 0, ads.get(i));
                    adInfo.setSource(source);
                    adInfo.setAppInfo(slot.getAppInfo());
                    adInfo.setWebInfo(slot.getWebInfo());
                    adInfo.setTemplate(slot.getTemplate());
                    adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                    adInfo.setCpm(slot.getCpm());
                    adInfo.setWfSwitch(slot.getWf_switch());
                    adInfo.setWfSort(slot.getWf_sort());
                    adInfo.setValidTime(slot.getValid_time());
                    adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                    // The wrapper receives the preload flag and the slot along with the ad. Fill
                    // is reported for every ad, and show is reported only when the load is not a
                    // preload.
                    InteractionAdWrapper interactionAd = new InteractionAdWrapper(ads.get(i), adInfo, is_preload, slot);
                    if (interactionAdListener != null) {
                        interactionAds.add(interactionAd);
                    }
                    AdReporter.reportFill(adInfo);
                    adInfo.setLoadDuration(0L);
                    if (!is_preload) {
                        AdReporter.reportShow(adInfo);
                    }
                    BLogger.d("","" + interactionAd.toString());
                }
                if (interactionAdListener != null) {
                    interactionAdListener.onLoad(interactionAds);
                }
            }

        });


    }

    /**
     * 加载激励广告
     */
    public static void loadRewardVideoAd4(UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        // This guard matches the full-screen one: the listener gets 60006, and the logged code
        // depends on the initialized flag, with slot id 0 for a null slot.
        if (slot == null || !initialized) {
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onError(60006, "");
            }
            if (is_preload) {
                AdReportHelper.logAdEvent(slot != null ? slot.getSlotId() : 0, "", initialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(slot != null ? slot.getSlotId() : 0, "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("","", true);
            return;
        }
        // The caller's slot is changed to request exactly one reward ad.
        slot.setAdCount(1);
        BLogger.d("","" + slot.getUnitId(), !is_preload);
        // 预加载时已有激励缓存则不再请求
        if (is_preload && AdBuffUtils.hasRewardBuff(slot.getUnitId())) {
            // This early return comes before the real-slot report and before any request. Nothing
            // is reported and the listener is not called; only the chain is told to show.
            if (chain != null) {
                chain.show();
            }
            return;
        }
        // The reward name, amount and user id are fixed values rather than values from the slot.
        // The orientation mapping is the same as for full-screen video: slot orientation 0 becomes
        // 2, and any other value becomes 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setAdCount(slot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("")
                .setRewardAmount(0)
                .setUserID("")
                .setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // Here the error is logged and event 60007 recorded before routing, whereas the
                // other loaders route first. The chain-or-listener choice itself is the same.
                BLogger.e("","" + code + "" + message, !is_preload);
                if (is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                } else {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onError(code, message);
                    }
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                // A null reward ad is routed like an error with listener code -1. Event 60008 is
                // logged and the method returns before any AdInfo is built.
                if (rewardVideoAd == null) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onError(-1, "");
                        }
                    }
                    if (is_preload) {
                        AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    } else {
                        AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("","");
                    return;
                }
                AdInfo adInfo = AdInfo.fromRewardVideoAd(slot.getSlotId(), slot.getUnitId(), rewardVideoAd);
                adInfo.setSource(source);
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
                // The duplicate check works like the full-screen one but looks in
                // AdWaterfallManager.rewardVideoCache. A match gives only a fill-same report, and
                // both branches call chain.show() when a chain exists.
                if (is_preload && isCachedRewardAd(slot.getSlotId(), rewardVideoAd)) {
                    BLogger.d("","");
                    AdReporter.reportFillSame(adInfo);
                    if (chain != null) {
                        chain.show();
                    }
                } else {
                    // The new ad is wrapped, fill is reported, and the duration is cleared. Show
                    // is reported only for non-preload loads, and the listener's onLoad runs
                    // before chain.show().
                    RewardVideoAdImpl rewardVideoAdImpl = new RewardVideoAdImpl(rewardVideoAd, adInfo);
                    AdReporter.reportFill(adInfo);
                    adInfo.setLoadDuration(0L);
                    if (!is_preload) {
                        AdReporter.reportShow(adInfo);
                    }
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onLoad(rewardVideoAdImpl);
                    }
                    BLogger.d("","", !is_preload);
                    if (chain != null) {
                        chain.show();
                    }
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

        });
    }

    /**
     * 加载开屏广告
     */
    public static void loadSplashAd(UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener splashAdListener, RewardVideoCallback chain, String source, long timeoutMs, boolean is_preload) {
        // If the listener is null, this guard does nothing at all: no report and no chain call.
        // Otherwise the chain gets the error only when the SDK is not initialized and a chain
        // exists that is not ready; in every other case the listener gets 60006 and the event is
        // logged. For example, a null slot with an initialized SDK gives listener code 60006 and a
        // logged 60001 with slot id 0.
        if (slot == null || !initialized) {
            if (splashAdListener != null) {
                if (initialized || chain == null || chain.isReady()) {
                    splashAdListener.onError(60006, "");
                    AdReportHelper.logAdEvent(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
                } else {
                    chain.onError("");
                }
                BLogger.e("","", true);
            }
            return;
        }
        AdReporter.reportRealSlot(slot, "");
        // The splash request sets no ad count and no express size, only a fixed 1242x1863 image
        // size and the preload-based load type.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setSupportDeepLink(true)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setImageAcceptedSize(1242, 1863)
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        // The debug line appends whether the current activity is null, since the TTAdNative above
        // was created from that same activity lookup.
        BLogger.d("","" + adSlot.getCodeId() + "" + timeoutMs + (UnionActivityUtils.getInstance().getCurrentActivity() == null));
        // The timeout is narrowed from long to int when passed to the SDK. Values within int
        // range, such as 3000, pass unchanged; values beyond Integer.MAX_VALUE wrap to a different
        // int.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                if (is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                } else {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                BLogger.e("","" + code + "" + message, true);
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (splashAdListener != null) {
                        splashAdListener.onError(code, message);
                    }
                }
            }

            @Override
            public void onTimeout() {
                // A timeout is routed like an error, but the listener receives onTimeout instead
                // of onError, and no slot event is logged.
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (splashAdListener != null) {
                        splashAdListener.onTimeout();
                    }
                }
                BLogger.e("","" + timeoutMs, true);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                // A null splash ad is routed like an error with listener code -1, logs event 60008
                // and returns.
                if (splashAd == null) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (splashAdListener != null) {
                            splashAdListener.onError(-1, "");
                        }
                    }
                    if (is_preload) {
                        AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    } else {
                        AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("","", true);
                    return;
                }
                // The splash AdInfo gets cpm and waterfall fields but no request, retry or force
                // values. After the fill report, no show is reported and chain.show() is not
                // called on this path.
                AdInfo adInfo = AdInfo.fromSplashAd(slot.getSlotId(), slot.getUnitId(), splashAd);
                adInfo.setSource(source);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                adInfo.setCpm(slot.getCpm());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setUnitId(slot.getUnitId());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                UnionSplashAd splashAdApi = new SplashAdImpl(splashAd, adInfo);
                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0L);
                if (splashAdListener != null) {
                    splashAdListener.onLoad(splashAdApi);
                }
                BLogger.d("","" + splashAdApi.getAdInfo().getSummary());
            }
        }, (int) timeoutMs);
    }

    /**
     * 加载Draw视频广告
     */
    public static void loadDrawVideoAd(UnionAdSlot slot, RewardVideoCallback chain, UnionDrawVideoAd.UnionDrawVideoAdListener drawVideoAdListener, String source, boolean is_preload) {
        // Same guard shape as the feed loader: the listener gets 60006, and the logged code is
        // 60001 or 60006 depending on the initialized flag.
        if (slot == null || !initialized) {
            if (drawVideoAdListener != null) {
                drawVideoAdListener.onError(60006, "");
            }
            AdReportHelper.logAdEvent(slot == null ? 0 : slot.getSlotId(), "", initialized ? 60001 : 60006, "");
            BLogger.e("","", true);
            return;
        }
        BLogger.d("","" + slot.getAdCount());


        // Slot type 1 requests native draw feed ads, and any other type requests express draw ads.
        // Both paths receive the chain and the preload flag.
        if (slot.getSlotType() == 1) {
            loadDrawFeedAd2(slot, chain, drawVideoAdListener, source, is_preload);
        } else {
            loadExpressDrawFeedAd2(slot, chain, drawVideoAdListener, source, is_preload);
        }

    }

    /**
     * An empty or null slot id, or a null AdInfo, is ignored without creating the map. A second
     * put for the same slot id replaces the earlier AdInfo.
     */
    public static void cacheAdInfo(String slotId, AdInfo adInfo) {
        if (!TextUtils.isEmpty(slotId) && adInfo != null) {
            if (adCache == null) {
                adCache = new WeakHashMap<>();
            }
            BLogger.d("","" + slotId);
            adCache.put(slotId, adInfo);
        }
    }

    /**
     * Returns false when the map was never created, is empty, or has no entry for this id. Only
     * when an entry is actually removed is a cache timeout reported for it and true returned.
     */
    public static boolean removeCachedAd(String slotId) {
        if (adCache == null || adCache.size() == 0) {
            return false;
        }
        AdInfo info = adCache.remove(slotId);
        if (info != null) {
            BLogger.d("","" + slotId);
            AdReporter.reportCacheTimeout(info);
            return true;
        }
        return false;
    }

    //重新初始化sdk
    public static void reinitSdk(boolean singleNetwork) {
        try {
            // Reinitialization needs both the kept config and a completed successful init.
            // Otherwise it logs and returns without touching the SDK.
            if (adConfig == null || !initialized) {
                BLogger.e("","");
                return;
            }
            // Only the direct download network type is changed, with the same split as init: no
            // arguments for a single network, and (4, 3) otherwise. Every other setting stays as
            // built in init.
            if (singleNetwork) {
                adConfig.setDirectDownloadNetworkType();
            } else {
                adConfig.setDirectDownloadNetworkType(4, 3);
            }
            // 通过反射重置TTAdSdk内部的静态字段后再次初始化
            Class clazz = TTAdSdk.class;
            // A declared static field of TTAdSdk is looked up by name, made accessible and set to
            // false before init is called again. Any reflection failure, such as a missing field,
            // is caught below and logged, so the SDK is then left as it was.
            Field field = clazz.getDeclaredField("");
            field.setAccessible(true);
            field.set(null, false);
            // This init overload takes no callback, so the initialized flag is not changed by
            // reinitialization.
            TTAdSdk.init(AdUnionTool.getAdTool().getContext(), adConfig);
        } catch (Exception e) {
            BLogger.e("","" + e.getMessage());
        }
    }

    /**
     * A null context gives a fixed width of 640, and a density of 0 or below is treated as 1 so
     * that the division cannot blow up.
     */
    private static float getScreenWidthDp(Context context) {
        if (context == null) {
            return 640;
        }
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1.0f;
        }
        // Adding 0.5 does not round: the result stays a float. For example, 1080 px at density
        // 2.75 gives 392.73 + 0.5 = 393.23.
        return context.getResources().getDisplayMetrics().widthPixels / density + 0.5f;
    }

    /**
     * The width rule matches the banner loader: 0 means the screen width in dp, and the slot's
     * height is used as given. The load type here follows the preload flag.
     */
    private static void loadNativeExpressFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener feedAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        float width;
        if (slot.getExpressViewWidth() == 0) {
            width = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        } else {
            width = slot.getExpressViewWidth();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(slot.getAdCount())
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(width, slot.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (feedAdListener != null) {
                        feedAdListener.onError(code, message);
                    }
                }
                // SDK errors are logged as slot events only for non-preload requests, although
                // routing to the chain or listener happens either way.
                if (!is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                BLogger.e("","" + code + "" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() != 0) {
                    List<UnionFeedAd> feedAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdInfo adInfo = AdInfo.fromExpressAd(slot.getSlotId(), slot.getUnitId(), 0, ads.get(i));
                        adInfo.setSource(source);
                        adInfo.setAppInfo(slot.getAppInfo());
                        adInfo.setWebInfo(slot.getWebInfo());
                        adInfo.setTemplate(slot.getTemplate());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        adInfo.setCpm(slot.getCpm());
                        adInfo.setWfSwitch(slot.getWf_switch());
                        adInfo.setWfSort(slot.getWf_sort());
                        adInfo.setValidTime(slot.getValid_time());
                        // The feed wrapper receives the preload flag and the slot. No load
                        // duration or show is reported on this path; each ad is reported only as
                        // filled.
                        FeedAdImpl feedAd = new FeedAdImpl(ads.get(i), adInfo, is_preload, slot);
                        if (feedAdListener != null) {
                            feedAds.add(feedAd);
                        }
                        AdReporter.reportFill(adInfo);
                        BLogger.d("","" + feedAd.toString());
                    }
                    if (feedAdListener != null) {
                        feedAdListener.onLoad(feedAds);
                    }
                } else {
                    // An empty or null result is routed like an error with listener code -1. Event
                    // 60008 is logged regardless of preload, unlike the error callback above.
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (feedAdListener != null) {
                            feedAdListener.onError(-1, "");
                        }
                    }
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    BLogger.e("","");
                }
            }
        });
    }

    /**
     * 以全屏视频方式加载插屏广告
     */
    public static void loadInteractionFullScreenAd(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener interactionAdListener, RewardVideoCallback chain, String source, boolean is_preload) {
        // This guard matches the full-screen video loader, but failures are reported through the
        // interaction listener.
        if (slot == null || !initialized) {
            if (interactionAdListener != null) {
                interactionAdListener.onError(60006, "");
            }
            if (is_preload) {
                AdReportHelper.logAdEvent(slot != null ? slot.getSlotId() : 0, "", initialized ? 60001 : 60006, "");
            } else {
                AdReportHelper.logAdEvent(slot != null ? slot.getSlotId() : 0, "", initialized ? 60001 : 60006, "");
            }
            BLogger.e("","" + is_preload, true);
            return;
        }
        // The caller's slot is changed to request a single ad. The request below uses the
        // full-screen video API with a fixed 1080x1920 express size and the same orientation
        // mapping as the full-screen loader.
        slot.setAdCount(1);
        BLogger.d("","" + slot.getUnitId() + "" + is_preload);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setAdCount(slot.getAdCount())
                .setExpressViewAcceptedSize(1080, 1920)
                .setOrientation(slot.getOrientation() == 0 ? 2 : 1)
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (interactionAdListener != null) {
                        interactionAdListener.onError(code, message);
                    }
                }
                if (is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                } else {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                BLogger.e("","" + code + "" + message + "" + is_preload);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
                // A null ad is routed like an error with listener code -1 and event 60008. The
                // method returns before any AdInfo is built.
                if (fullScreenVideoAd == null) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (interactionAdListener != null) {
                            interactionAdListener.onError(-1, "");
                        }
                    }
                    AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    BLogger.e("","");
                    return;
                }
                // The single full-screen ad is wrapped as an InteractionAdWrapper and delivered in
                // a one-element list, so callers receive the same list shape as from
                // loadInteractionAd.
                List<UnionInteractionAd> interactionAds = new ArrayList<>();
                AdInfo adInfo = AdInfo.fromFullScreenVideoAd(slot.getSlotId(), slot.getUnitId(), 0, fullScreenVideoAd);
                adInfo.setSource(source);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                adInfo.setTemplate(slot.getTemplate());
                adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                adInfo.setCpm(slot.getCpm());
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                InteractionAdWrapper fullScreenAdWrapper = new InteractionAdWrapper(fullScreenVideoAd, adInfo, is_preload, slot);
                if (interactionAdListener != null) {
                    interactionAds.add(fullScreenAdWrapper);
                }
                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0L);
                // Show is reported only for non-preload loads. No chain call is made on success
                // here, unlike the full-screen video loader.
                if (!is_preload) {
                    AdReporter.reportShow(adInfo);
                }
                BLogger.d("","" + fullScreenAdWrapper.toString());
                if (interactionAdListener != null) {
                    interactionAdListener.onLoad(interactionAds);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }


            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

        });

    }

    //Draw信息流采用原生渲染方式去请求
    private static void loadDrawFeedAd2(UnionAdSlot slot, RewardVideoCallback chain, UnionDrawVideoAd.UnionDrawVideoAdListener drawVideoAdListener, String source, boolean is_preload) {

        // Image and express sizes each fall back to 1080x1920 when the slot's value is 0. A
        // non-zero float is truncated to int, so a width of 360.7 becomes 360.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setImageAcceptedSize(slot.getExpressViewWidth() == 0 ? 1080 : (int) slot.getExpressViewWidth(), slot.getExpressViewHeight() == 0 ? 1920 : (int) slot.getExpressViewHeight())
                .setExpressViewAcceptedSize(slot.getExpressViewWidth() == 0 ? 1080 : (int) slot.getExpressViewWidth(), slot.getExpressViewHeight() == 0 ? 1920 : (int) slot.getExpressViewHeight())
                .setAdCount(slot.getAdCount())
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (drawVideoAdListener != null) {
                        drawVideoAdListener.onError(code, message);
                    }
                }
                // Error slot events are logged only for non-preload requests. The routing to the
                // chain or the listener does not depend on the preload flag.
                if (!is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                BLogger.e("","" + code + "" + message);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                // Every draw ad is wrapped and added to the list even when no listener exists. The
                // AdInfo is also set on the wrapper after construction, and its load duration is
                // cleared after the fill report.
                if (ads != null && !ads.isEmpty()) {
                    List<UnionDrawVideoAd> drawVideoAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdInfo adInfo = AdInfo.fromDrawFeedAd(slot.getSlotId(), slot.getUnitId(), ads.get(i));
                        adInfo.setSource(source);
                        adInfo.setAppInfo(slot.getAppInfo());
                        adInfo.setWebInfo(slot.getWebInfo());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        adInfo.setScreenType(slot.getScreenType());
                        adInfo.setTemplate(slot.getTemplate());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        adInfo.setCpm(slot.getCpm());
                        adInfo.setWfSwitch(slot.getWf_switch());
                        adInfo.setWfSort(slot.getWf_sort());
                        adInfo.setValidTime(slot.getValid_time());
                        adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                        DrawVideoAdImpl drawVideoAd = new DrawVideoAdImpl(ads.get(i), adInfo, slot);
                        drawVideoAds.add(drawVideoAd);
                        drawVideoAd.setAdInfo(adInfo);
                        AdReporter.reportFill(adInfo);
                        adInfo.setLoadDuration(0L);
                        BLogger.d("","" + drawVideoAd.toString());
                    }

                    if (drawVideoAdListener != null) {
                        drawVideoAdListener.onLoad(drawVideoAds);
                    }
                } else {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (drawVideoAdListener != null) {
                            drawVideoAdListener.onError(-1, "");
                        }
                    }
                    // For an empty result, event 60008 is logged only for non-preload requests,
                    // matching the error callback.
                    if (!is_preload) {
                        AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("","");
                }
            }
        });
    }

    // 判断该全屏视频是否已在预加载缓存中
    private static boolean isCachedFullScreenAd(long slotId, TTFullScreenVideoAd fullScreenVideoAd) {
        // Reads one value from the ad's media extra info and casts it to String. Any exception,
        // such as a null extra map, a non-String value, or a null value reaching equals, makes the
        // method return false, as if the ad were not cached.
        try {
            String appScene = (String) fullScreenVideoAd.getMediaExtraInfo().get("");
            // The cache list for this slot must exist and be non-empty before it is scanned.
            // Otherwise the method falls through to false.
            if (AdWaterfallManager.fullScreenVideoCache != null && AdWaterfallManager.fullScreenVideoCache.size() > 0 && AdWaterfallManager.fullScreenVideoCache.containsKey(slotId) && AdWaterfallManager.fullScreenVideoCache.get(slotId) != null && AdWaterfallManager.fullScreenVideoCache.get(slotId).size() > 0) {
                // A match means an already cached ad has the same media extra id as the new one.
                // The first match returns true, and no cache entry is changed.
                for (int i = 0; i < AdWaterfallManager.fullScreenVideoCache.get(slotId).size(); i++) {
                    if (appScene.equals(AdWaterfallManager.fullScreenVideoCache.get(slotId).get(i).getAdInfo().getMediaExtraId())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 判断该激励视频是否已在预加载缓存中
    private static boolean isCachedRewardAd(long slotId, TTRewardVideoAd rewardVideoAd) {
        // Same check as the full-screen version but against AdWaterfallManager.rewardVideoCache.
        // Any exception also yields false, which makes the preload loader treat the ad as new.
        try {
            String appScene = (String) rewardVideoAd.getMediaExtraInfo().get("");
            if (AdWaterfallManager.rewardVideoCache != null && AdWaterfallManager.rewardVideoCache.size() > 0 && AdWaterfallManager.rewardVideoCache.containsKey(slotId) && AdWaterfallManager.rewardVideoCache.get(slotId) != null && AdWaterfallManager.rewardVideoCache.get(slotId).size() > 0) {
                for (int i = 0; i < AdWaterfallManager.rewardVideoCache.get(slotId).size(); i++) {
                    if (appScene.equals(AdWaterfallManager.rewardVideoCache.get(slotId).get(i).getAdInfo().getMediaExtraId())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sizes follow the same fallback and truncation as the native draw path. Errors and empty
     * results are logged only for non-preload requests.
     */
    private static void loadExpressDrawFeedAd2(UnionAdSlot slot, RewardVideoCallback chain, UnionDrawVideoAd.UnionDrawVideoAdListener drawVideoAdListener, String source, boolean is_preload) {

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getUnitId())
                .setSupportDeepLink(true)
                .setAdLoadType(is_preload ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setDownloadType(AdUnionTool.getAdTool().isDownloadDialogShow() ? 1 : 0)
                .setImageAcceptedSize(slot.getExpressViewWidth() == 0 ? 1080 : (int) slot.getExpressViewWidth(), slot.getExpressViewHeight() == 0 ? 1920 : (int) slot.getExpressViewHeight())
                .setExpressViewAcceptedSize(slot.getExpressViewWidth() == 0 ? 1080 : (int) slot.getExpressViewWidth(), slot.getExpressViewHeight() == 0 ? 1920 : (int) slot.getExpressViewHeight())
                .setAdCount(slot.getAdCount())
                .build();
        AdReporter.reportRealSlot(slot, "");
        TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity()).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (chain != null && !chain.isReady()) {
                    chain.onError("");
                } else {
                    if (drawVideoAdListener != null) {
                        drawVideoAdListener.onError(code, message);
                    }
                }
                if (!is_preload) {
                    AdReportHelper.logSlotEvent(slot, "", 60007, code + "" + message);
                }
                BLogger.e("","" + code + "" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    List<UnionDrawVideoAd> drawVideoAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdInfo adInfo = AdInfo.fromExpressAd(slot.getSlotId(), slot.getUnitId(), 3, ads.get(i));
                        adInfo.setSource(source);
                        adInfo.setAppInfo(slot.getAppInfo());
                        adInfo.setWebInfo(slot.getWebInfo());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        adInfo.setScreenType(slot.getScreenType());
                        adInfo.setTemplate(slot.getTemplate());
                        adInfo.setExpressViewWidth(slot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(slot.getExpressViewHeight());
                        adInfo.setCpm(slot.getCpm());
                        adInfo.setWfSwitch(slot.getWf_switch());
                        adInfo.setWfSort(slot.getWf_sort());
                        adInfo.setValidTime(slot.getValid_time());
                        adInfo.setLoadDuration(System.currentTimeMillis() - slot.getStartFetchTime());
                        // This wrapper is built without the slot, unlike the native draw path.
                        // Every ad is still added to the list, has its AdInfo set, and is reported
                        // as filled with its duration cleared afterwards.
                        DrawVideoAdImpl drawVideoAd = new DrawVideoAdImpl(ads.get(i), adInfo);
                        drawVideoAds.add(drawVideoAd);
                        drawVideoAd.setAdInfo(adInfo);
                        AdReporter.reportFill(adInfo);
                        adInfo.setLoadDuration(0L);
                        BLogger.d("","" + drawVideoAd.toString());
                    }

                    if (drawVideoAdListener != null) {
                        drawVideoAdListener.onLoad(drawVideoAds);
                    }
                } else {
                    if (chain != null && !chain.isReady()) {
                        chain.onError("");
                    } else {
                        if (drawVideoAdListener != null) {
                            drawVideoAdListener.onError(-1, "");
                        }
                    }
                    if (!is_preload) {
                        AdReportHelper.logAdEvent(slot.getSlotId(), "", 60008, "");
                    }
                    BLogger.e("","");
                }
            }
        });
    }
}
