/*
 * Loads and displays ads of several formats through GDT SDK classes and turns each result into the
 * union ad wrappers that callers' listeners expect. Each load method rejects a null slot, reports
 * the real slot request, then builds an SDK object. That object's anonymous listener fills an
 * AdInfo from the slot and reports fill, show, impression, click and close events. After that the
 * load starts. Failures go to the waterfall chain while it is not ready, otherwise to the
 * listener. Static fields hold state shared across calls: banner views by unit id, the latest
 * native loader, the last show time and a weak AdInfo cache keyed by download package.
 */
package ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.base.AdConstant;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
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
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdLoader {

    /**
     * Banner views keyed by unit id. loadBannerAd stores each new view here before starting its
     * load, and the receive callback reads the view back by the same key. A second load for one
     * unit id replaces the earlier entry.
     */
    public static  HashMap<String,UnifiedBannerView> bannerViews = new HashMap<>();
    /**
     * Set only after the SDK init call returns without throwing. A failed init leaves it false, so
     * a later initSdk call tries again.
     */
    private static boolean sdkInited;
    /**
     * Created lazily by cacheAdInfo. Being a WeakHashMap, an entry can disappear once nothing else
     * holds its key string, so a lookup may find no AdInfo even after a put.
     */
    private static WeakHashMap<String, AdInfo> adInfoCache;
    /**
     * Native loader shared by loadFeedAd and loadDrawVideoAd. Each call replaces the reference
     * with its own new loader before calling loadData on it.
     */
    private static NativeUnifiedAD feedAd;
    /**
     * Millisecond timestamp of the latest open or show of a full-screen, interstitial or reward
     * video ad. Close callbacks subtract it from the current time to report exposure length, and
     * all three formats write this same field.
     */
    private static long lastShowTime = 0;

    // Maps a load mode to a video play policy; mode 0 decides by the current Wi-Fi state
    public static int getVideoPlayPolicy(int mode, Context context) {
        // Mode 1 returns policy 1 and mode 2 returns policy 2. Mode 0 depends on Wi-Fi. Any other
        // mode falls through to policy 0; for example mode 5 or -1 gives 0.
        if (mode == 1) {
            return 1;
        } else if (mode == 0) {
            // Mode 0 asks the connectivity service for the Wi-Fi network. A missing or
            // disconnected Wi-Fi network gives policy 2 and a connected one gives 1. Any exception
            // during the lookup gives 0.
            try {
                NetworkInfo networkInfo = ((ConnectivityManager)context
                        .getSystemService("")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return networkInfo == null || !networkInfo.isConnected() ? 2
                        : 1;
            } catch (Exception e) {
                return 0;
            }
        } else {
            return mode == 2 ? 2
                    : 0;
        }
    }

    public static void initSdk(Context context, String appId, boolean islog) {
        // Returns early when the app id is null or empty or when an earlier call already
        // succeeded. This means only the first successful init reaches the SDK.
        if (TextUtils.isEmpty(appId) || sdkInited) {
            return;
        }
        try {
            // initWith runs before sdkInited is set, so a throw here skips the flag. The catch
            // block then reports init status 0 with the exception message, or with the literal
            // fallback when the exception carries no message.
            GDTADManager.getInstance().initWith(context, appId);
            sdkInited = true;
            
            // The success path reports init status 1 after the flag is set.
            AdReporter.reportInit("", 1, "");
            BLogger.d("", "", true);

        } catch (Exception ex) {
            
            String msg = ex.getMessage() != null ? ex.getMessage() : "";
            
            AdReporter.reportInit("", 0, msg);
            
            BLogger.e("", "", true);
            ex.printStackTrace();
        }
    }

    /**
     * Displays a splash ad that loadSplashAd fetched without showing. A null splash object is
     * ignored and nothing is reported.
     */
    public static void showSplashAd(ViewGroup container, SplashAD splashAdContainer){
        if(splashAdContainer != null){
            splashAdContainer.showAd(container);
        }

    }

    /**
     * Bound to the main looper, so runnables posted from showInterstitialAdWithInfo run on the UI
     * thread whichever thread scheduled them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests a banner for the slot's unit id and delivers it to the listener as a one-element
     * list. The background flag suppresses the show report on receipt, and adLoadChain decides
     * where a no-ad result goes.
     */
    public static void loadBannerAd(final UnionAdSlot unionAdSlot, final UnionBannerAd.UnionBannerAdListener listener,
                                    RewardVideoCallback adLoadChain, final String requestId, boolean background) {
        // A null slot fails fast with code 60001 to the listener and to the event log. The logged
        // slot id is 0 because there is no slot to read it from.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            
            AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            
            BLogger.e("", "", true);
            return;
        }

        
        BLogger.d("", "" + unionAdSlot.getAdCount() + ""
                + unionAdSlot.getUnitId());
        

        UnifiedBannerView unifiedBanner = null;
        // 上报广告请求
        final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        
        // The real slot request is reported before the SDK object is built, so the request is
        // counted whether the load later fills or fails.
        AdReporter.reportRealSlot(unionAdSlot, "");

        // The view is bound to the activity that UnionActivityUtils reports as current. The adInfo
        // field of this listener is filled on receipt and read by the exposure and click
        // callbacks, so those report whatever it holds at that moment.
        unifiedBanner = new UnifiedBannerView(activity, unionAdSlot.getUnitId(), new UnifiedBannerADListener() {
            private AdInfo adInfo;
            @Override
            public void onNoAD(AdError adError) {
                 
                BLogger.d("",
                        "" + adError.getErrorMsg()
                                + "" + adError.getErrorCode() + "" + hashCode());


                // Routing rule used by every load method here: while a chain is present and not
                // yet ready, the failure goes to the chain so it can try its next source.
                // Otherwise the caller's listener gets the SDK error code and message. Either way
                // the failure is logged as slot event 60007.
                if (adLoadChain != null && !adLoadChain.isReady()) {
                    adLoadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
                
                AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                        adError.getErrorCode() + "" + adError.getErrorMsg());
                
                BLogger.e("", "" + adError.getErrorCode()
                        + "" + adError.getErrorMsg());

            }

            @Override
            public void onADReceive() {
                

                // The AdInfo wraps the view looked up from bannerViews. This works because
                // loadBannerAd stores the view under this unit id before calling loadAD.
                adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), bannerViews.get(unionAdSlot.getUnitId()));
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setExtra("");
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                // Load duration is the time since the slot started fetching. For example, a fetch
                // started at 10000 ms and received at 10850 ms records 850. The value is sent with
                // the fill report and then reset to 0, so later reports from this AdInfo carry no
                // load time.
                adInfo.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                adInfo.setReqCount(unionAdSlot.getReq_count());
                adInfo.setRetryCount(unionAdSlot.getRty_cn());
                adInfo.setForce(unionAdSlot.isIs_force());
                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0);
                
                // Background loads only prefetch, so the show event is reported only for
                // foreground requests.
                if (!background) {
                    AdReporter.reportShow(adInfo);
                }

                if (listener != null) {
                    // Each receipt builds a fresh BannerAdImpl around the stored view and delivers
                    // it as a single-element list.
                    UnionBannerAd unionBannerAd = new BannerAdImpl(bannerViews.get(unionAdSlot.getUnitId()), adInfo, unionAdSlot);
                    unionBannerAd.setAdInfo(adInfo);
                    List<UnionBannerAd> unionBannerAds = new ArrayList<>();
                    unionBannerAds.add(unionBannerAd);
                    listener.onLoad(unionBannerAds);
                }
                
                BLogger.d("",
                        "" + bannerViews.get(unionAdSlot.getUnitId()).getClass().hashCode());

            }

            @Override
            public void onADExposure() {
                
                // Exposure reports the impression and immediately triggers the banner waterfall
                // preload for the same slot, so the next banner loads while this one is visible.
                AdReporter.reportImpress(adInfo);

                //曝光预拉取
                AdWaterfallManager.getInstance().preloadBannerWf(unionAdSlot);

            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
                
                AdReporter.reportClick(adInfo);

            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });

        // This map write must come before loadAD, because onADReceive reads the view back from
        // bannerViews by unit id.
        bannerViews.put(unionAdSlot.getUnitId(), unifiedBanner);

        unifiedBanner.setRefresh(0);
        unifiedBanner.loadAD();
    }

    /**
     * Requests slot.getAdCount() native ads and wraps each in a FeedAdImpl. Unlike the express and
     * draw loaders, an empty result here goes straight to the listener with code -1 and not to the
     * chain.
     */
    public static void loadFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener,
                                  RewardVideoCallback adLoadChain, final String requestId) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            
            AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            
            BLogger.e("", "", true);
            return;
        }

        
        BLogger.d("", "" + unionAdSlot.getAdCount());
        

        // 上报广告请求
        final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        
        AdReporter.reportRealSlot(unionAdSlot, "");

        // 加载广告feed
        feedAd = new NativeUnifiedAD(activity, unionAdSlot.getUnitId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // A null or empty list counts as no fill. The listener gets -1 and slot event
                // 60008 is logged, without consulting adLoadChain.
                if (ads == null || ads.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                    
                    AdReportHelper.logAdEvent(unionAdSlot.getSlotId(), "", 60008, "");
                    
                    BLogger.e("", "");

                    return;
                }

                
                BLogger.d("", "" + ads.size());

                List<UnionFeedAd> feedAdList = new ArrayList<>();

                for (int i = 0; i < ads.size(); i++) {
                    // Every returned ad gets its own AdInfo and a fill report even when there is
                    // no listener. Wrappers are collected only when a listener exists to receive
                    // them.
                    AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ads.get(i));
                    adInfo.setRequestId(requestId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    FeedAdImpl unionFeedAd = new FeedAdImpl(ads.get(i), adInfo);
                    if (listener != null) {
                        feedAdList.add(unionFeedAd);
                    }
                    
                    AdReporter.reportFill(adInfo);
                    
                    BLogger.d("",
                            "" + unionFeedAd.toString());
                }

                if (listener != null) {
                    listener.onLoad(feedAdList);
                }

            }

            @Override
            public void onNoAD(AdError error) {
                if (adLoadChain != null && !adLoadChain.isReady()) {
                    adLoadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
                
                AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                        error.getErrorCode() + "" + error.getErrorMsg());
                
                BLogger.e("", "" + error.getErrorCode() + ""
                        + error.getErrorMsg());
                    
            }
        });

        // Play policy and container render mode are both fixed at 1 for this loader instead of
        // coming from getVideoPlayPolicy.
        feedAd.setVideoPlayPolicy(1);

        feedAd.setVideoADContainerRender(1);

        // The request size comes from the slot. For example, a slot with ad count 3 asks the SDK
        // for three ads, and each ad returned becomes one FeedAdImpl in the single onLoad call.
        feedAd.loadData(unionAdSlot.getAdCount()); // 加载广告

    }

    /**
     * Loads one template-rendered native ad sized from the slot and the global layout flags. The
     * listener keeps a single adInfo and a single feed wrapper, which the click, exposure and
     * close callbacks read.
     */
    public static void loadExpressFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener,
                                  RewardVideoCallback adLoadChain, final String requestId, final boolean background) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            
            AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            
            BLogger.e("", "", true);
            return;
        }

        
        BLogger.d("", "" + unionAdSlot.getAdCount());
        

        // A slot width of 0 falls back to 300. Any non-zero width is used as given.
        float expressViewWidth = unionAdSlot.getExpressViewWidth() == 0 ? 300 : unionAdSlot.getExpressViewWidth();
        // 上报广告请求
        final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();

        
        AdReporter.reportRealSlot(unionAdSlot, "");

        // The global flags override the slot. With isAdFullWidth, the SDK full-width constant
        // replaces the pixel width; with isAdAutoHeight, the auto-height constant replaces the
        // slot height. Example: width 0, height 250.7 and both flags false give ADSize(300, 250),
        // since the height is truncated by the int cast.
        int width = AdConstant.isAdFullWidth ? ADSize.FULL_WIDTH : (int)expressViewWidth;
        int height = AdConstant.isAdAutoHeight ? ADSize.AUTO_HEIGHT : (int)unionAdSlot.getExpressViewHeight();

        ADSize adSize = new ADSize(width, height);


        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, adSize, unionAdSlot.getUnitId(), new NativeExpressAD.NativeExpressADListener() {

            // Guards the download-start report and the AdInfo cache write, so they happen at most
            // once per load however many clicks follow.
            private boolean reported;

            // Holds the AdInfo for the latest ad this listener handled. onADLoaded assigns it per
            // ad and onRenderSuccess replaces it, so click and exposure reports use whichever was
            // written last.
            private AdInfo adInfo;

            // The wrapper handed to the caller, kept here so SDK events can be forwarded to the
            // interaction and dislike callbacks the caller registers on it.
            private UnionFeedAd feedAdRef;


            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                
                BLogger.d("", "");
                
                if (feedAdRef != null && feedAdRef.getInteractionListener() != null) {
                    feedAdRef.getInteractionListener().onAdClick(nativeExpressADView);
                }

                //关键节点上报
                AdReporter.reportClick(adInfo);

                // On the first click of a download ad, the download start is reported and the
                // AdInfo is cached under its package name. removeCachedAdInfo can later find and
                // report it by that name.
                if (adInfo != null && adInfo.isDownloadAd() && !reported) {
                    AdReporter.reportDownloadStart(adInfo);
                    AdLoader.cacheAdInfo(adInfo.getDownloadPkgName(), adInfo);
                    reported = true;
                }

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                
                BLogger.d("", "");
                
                if (feedAdRef != null && feedAdRef.getInteractionListener() != null) {
                    feedAdRef.getInteractionListener().onAdShow(nativeExpressADView);
                }

                if (adInfo != null) {
                    adInfo.setExtra("");
                }

                // Show is reported only for foreground loads, while the impression is reported
                // either way. Exposure then starts the feed waterfall preload for the same slot.
                if (!background) {
                    //关键节点上报
                    AdReporter.reportShow(adInfo);
                }
                AdReporter.reportImpress(adInfo);

                //预拉取
                AdWaterfallManager.getInstance().preloadFeedWf(unionAdSlot);


            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

                BLogger.d("", "");
                
                // Closing the express view is passed on as a dislike selection with index 1, so
                // callers handle both through the same dislike callback.
                if (feedAdRef != null && feedAdRef.getDislikeCallback() != null) {
                    feedAdRef.getDislikeCallback().onSelected(1, "", true);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {



                BLogger.d("", "");

                // Rendering rebuilds adInfo from the rendered view and the slot's fields, but
                // without request count, retry count, force flag or load duration. This
                // replacement is what later click and exposure reports read.
                adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), nativeExpressADView);
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setTemplate(unionAdSlot.getTemplate());
                adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setValidTime(unionAdSlot.getValid_time());


            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {

                // Unlike loadFeedAd, an empty result here follows the chain rule: a present,
                // not-ready chain gets the error, otherwise the listener gets -1. Slot event 60008
                // is logged in both cases.
                if (ads == null || ads.size() == 0) {
                    if (adLoadChain != null && !adLoadChain.isReady()) {
                        adLoadChain.onError("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                    
                    AdReportHelper.logAdEvent(unionAdSlot.getSlotId(), "", 60008, "");
                    
                    BLogger.e("", "");

                    return;
                }

                
                BLogger.d("",
                        "" + ads.size());

                List<UnionFeedAd> feedAdList = new ArrayList<>();

                for (int i = 0; i < ads.size(); i++) {
                    // Each iteration overwrites the adInfo and feedAdRef fields, so with several
                    // ads the listener fields point at the last one. loadAD(1) below asks the SDK
                    // for a single ad.
                    adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ads.get(i));
                    adInfo.setRequestId(requestId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                    adInfo.setWfSort(unionAdSlot.getWf_sort());
                    adInfo.setValidTime(unionAdSlot.getValid_time());
                    // The fill report below goes out for every ad, but the wrapper joins the
                    // delivered list only when a listener exists.
                    feedAdRef = new FeedAdImpl(ads.get(i), adInfo);
                    if (listener != null) {
                        feedAdList.add(feedAdRef);
                    }

                    //关键节点上报
                    AdReporter.reportFill(adInfo);


                    
                    BLogger.d("",
                            "" + feedAdRef.toString());

                }

                if (listener != null) {
                    listener.onLoad(feedAdList);
                }

            }

            @Override
            public void onNoAD(AdError adError) {


                
                BLogger.d("",
                        "" + adError.getErrorMsg()
                                + "" + adError.getErrorCode());
                

                if (adLoadChain != null && !adLoadChain.isReady()) {
                    adLoadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                // Background failures skip the slot-event log. They are still routed to the chain
                // or listener and written to the debug log.
                if (!background) {
                    AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                            adError.getErrorCode() + "" + adError.getErrorMsg());
                }
                
                BLogger.e("", "" + adError.getErrorCode()
                        + "" + adError.getErrorMsg());
                
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });

        // Express video ads start muted with auto-play policy 0. The play policy comes from
        // getVideoPlayPolicy mode 0, so it depends on whether Wi-Fi is connected.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build()); // 本次拉回的视频广告，在用户看来是否自动播放

        //设置播放策略
        nativeExpressAD.setVideoPlayPolicy(AdLoader.getVideoPlayPolicy(
                0, UnionActivityUtils.getInstance().getCurrentActivity()));

        // Requests exactly one ad, whatever ad count the slot carries.
        nativeExpressAD.loadAD(1);

    }

    /**
     * Loads a full-screen interstitial video and delivers it through a FullScreenAdWrapper. On
     * close, the reward is decided locally by comparing a one-second tick counter against the
     * video duration, not by an SDK reward signal.
     */
    public static void loadFullScreenVideoAd(final UnionAdSlot unionAdSlot,
                                             final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             final RewardVideoCallback adLoadChain, final String requestId, final boolean background) {
        // 加载广告
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();

        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }

            // Both branches log slot id 0 with code 60001, because the slot is null on this path.
            if (background) {
                AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            } else {
                AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            }
            
            BLogger.e("", "", true);
            return;
        }

        
        AdReporter.reportRealSlot(unionAdSlot, "");


        // The wrapper starts empty and receives the SDK object after construction but before
        // loadFullScreenAD. That order lets onADReceive read the object back through getGdtAd.
        final FullScreenAdWrapper fullScreenAdWrapper = new FullScreenAdWrapper(null, "");


        // 1. 加载广告
        UnifiedInterstitialAD mGdtAd = new UnifiedInterstitialAD(activity, unionAdSlot.getUnitId(), new UnifiedInterstitialADListener() {

            // Limits the download-start report and the AdInfo caching to the first click of this
            // load.
            private boolean clicked;

            // Counts whole seconds while the ad is open. onADOpened restarts it, and onADClosed
            // cancels it and clears tickCount.
            private CountDownTimer timer;

            private long tickCount;

            @Override
            public void onADReceive() {
                

                //加载成功需要缓存广告以便展示
                AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), fullScreenAdWrapper.getGdtAd(), true);
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setExtra("");
                // Load duration is measured from the slot's fetch start. It travels only with the
                // fill report and is reset to 0 right after it.
                adInfo.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                adInfo.setReqCount(unionAdSlot.getReq_count());
                adInfo.setRetryCount(unionAdSlot.getRty_cn());
                adInfo.setForce(unionAdSlot.isIs_force());
                // Stored in the wrapper before any report, so the later exposure, click and close
                // callbacks all read this same AdInfo.
                fullScreenAdWrapper.setAdInfo(adInfo);

                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0);
                
                if (!background) {
                    AdReporter.reportShow(adInfo);
                }

                if (listener != null) {
                    // 加载回调
                    listener.onLoad(fullScreenAdWrapper);
                }

                BLogger.d("", "", !background);

                // When a chain is present, it is told to show on each successful receipt, after
                // the listener already holds the wrapper.
                if (adLoadChain != null) {
                    adLoadChain.show();
                }

            }

            @Override
            public void onVideoCached() {
                // 广告缓存完成
            }

            @Override
            public void onNoAD(AdError adError) {
                // The whole failure path sits in a catch-all, so an exception from logging,
                // reporting or either callback is dropped here and does not propagate into the
                // SDK.
                try {
                    
                    BLogger.e("", "" + adError.getErrorCode()
                            + "" + adError.getErrorMsg() + "" + background, !background);

                    if (background) {
                        AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                                adError.getErrorCode() + "" + adError.getErrorMsg());
                    } else {
                        AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                                adError.getErrorCode() + "" + adError.getErrorMsg());
                    }
                    
                    if (adLoadChain != null && !adLoadChain.isReady()) {
                        adLoadChain.onError("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                     
                }
            }

            @Override
            public void onADOpened() {
                // 广告展示
                lastShowTime = System.currentTimeMillis();
                // The show time is recorded before the caller is notified. onADClosed later
                // subtracts it to report how long the ad was on screen.
                if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                    fullScreenAdWrapper.getAdInteractionListener().onAdShow();
                }

                // Cancelling any previous timer before creating a new one keeps a single counter
                // per listener if the ad opens twice.
                if (timer != null) {
                    timer.cancel();
                }
                // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the timer runs
                // until onADClosed cancels it. Each 1000 ms interval adds one to tickCount.
                timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tickCount++;
                        BLogger.d("",
                                "" + tickCount);
                    }

                    @Override
                    public void onFinish() {

                    }
                };

                timer.start();


            }

            @Override
            public void onADExposure() {
                // 广告曝光

                AdReporter.reportImpress(fullScreenAdWrapper.getAdInfo());

            }

            @Override
            public void onADClicked() {
                if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                    fullScreenAdWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdReporter.reportClick(fullScreenAdWrapper.getAdInfo());
                if (fullScreenAdWrapper.getAdInfo() != null && fullScreenAdWrapper.getAdInfo().isDownloadAd() && !clicked) {
                    AdReporter.reportDownloadStart(fullScreenAdWrapper.getAdInfo());
                    AdLoader.cacheAdInfo(fullScreenAdWrapper.getAdInfo().getDownloadPkgName(), fullScreenAdWrapper.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                // 广告关闭
                try {
                    // The completion, reward and close callbacks run only when the caller
                    // registered an interaction listener, and in that order.
                    if (fullScreenAdWrapper.getAdInteractionListener() != null) {
                        //播放完成
                        fullScreenAdWrapper.getAdInteractionListener().onVideoComplete();

                        //奖励验证
                        boolean rewardFlag = true;
                        if (fullScreenAdWrapper.getAdInfo() != null) {
                            // The required seconds are the AdInfo video duration divided by 1000,
                            // or 30 when no positive duration is known. Example: a 15000 ms video
                            // needs 15 ticks, so closing after 14 ticks gives false and after 15
                            // gives true. Without an AdInfo the flag stays true.
                            double curDurationSeconds = fullScreenAdWrapper.getAdInfo().getVideoDuration() > 0 ? fullScreenAdWrapper.getAdInfo().getVideoDuration() / 1000.0 : 30;
                            rewardFlag = tickCount >= curDurationSeconds;
                        }

                        BLogger.d("", "" + rewardFlag);
                        fullScreenAdWrapper.getAdInteractionListener().onRewardVerify(rewardFlag, 0, "");


                        fullScreenAdWrapper.getAdInteractionListener().onAdClose();
                    }
                    // The timer and counter are cleared so that a later open of this listener
                    // counts from zero again.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        tickCount = 0;
                    }
                    AdReporter.reportComplete(fullScreenAdWrapper.getAdInfo());
                    // Exposure length is now minus the shared lastShowTime, so it measures from
                    // the most recent open or show of any of the three formats.
                    AdReporter.reportExposure(fullScreenAdWrapper.getAdInfo(), System.currentTimeMillis() - lastShowTime);
                    AdReporter.reportClose(fullScreenAdWrapper.getAdInfo());

                    //预请求处理
                    long slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId() ==
                            fullScreenAdWrapper.getAdInfo().getSlotId() && fullScreenAdWrapper.getAdInfo().getOriginSlotId() > 0 ? fullScreenAdWrapper.getAdInfo().getOriginSlotId() : fullScreenAdWrapper.getAdInfo().getSlotId();
                    // Preload target: when the bidding slot id equals the ad's slot id and the
                    // origin slot id is above 0, the origin slot is reloaded; otherwise the ad's
                    // own slot is. Example: bidding 900, slot 900 and origin 120 give 120, while
                    // slot 500 gives 500.
                    List<Long> loadList = new ArrayList<>();
                    loadList.add(slotId);

                    // The video waterfall preload is started for that one slot id. Any exception
                    // in the close path, including a null AdInfo here, is swallowed by the catch
                    // below.
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, loadList, true);

                } catch (Exception e) {
                     
                }

            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {
                 
            }
        });

        // Must run before loadFullScreenAD so that the receive callback finds the SDK object in
        // the wrapper. Full-screen video is set to play with sound.
        fullScreenAdWrapper.setGdtAd(mGdtAd);
        mGdtAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build());


        mGdtAd.loadFullScreenAD();
    }

    /**
     * Loads an interstitial whose result reaches the listener only after rendering succeeds.
     * onADReceive does nothing, so a received but unrendered ad is not delivered.
     */
    public static void loadInteractionAd(final UnionAdSlot unionAdSlot, final UnionInteractionAd.UnionInteractionAdListener listener,
                                         RewardVideoCallback adLoadChain, final String requestId, final boolean background) {
        // 加载广告
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();

        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }

            if (background) {
                AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            } else {
                AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            }
            
            BLogger.e("", "");
            return;
        }

        AdReporter.reportRealSlot(unionAdSlot, "");


        // Created empty and given the SDK object through setUnifiedInterstitialAD before loadAD.
        // onRenderSuccess can therefore read it while building the AdInfo.
        final UnionInteractionAd interactionAdWrapper = new InteractionAdWrapper(null, "");

        UnifiedInterstitialAD mGdtAd = new UnifiedInterstitialAD(activity, unionAdSlot.getUnitId(), new UnifiedInterstitialADListener() {

            boolean exposed = false;
            // Limits the download-start report and AdInfo caching to the first click of this load.
            private boolean clicked;


            @Override
            public void onADReceive() {
                

            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                try {
                    
                    BLogger.e("", "" + adError.getErrorCode()
                            + "" + adError.getErrorMsg() + "" + background + "" + unionAdSlot.getUnitId());

                    // 加载失败 adError.getErrorCode() 与 adError.getErrorMsg() 可以获取到详细的错误信息
                    if (background) {
                        AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                                adError.getErrorCode() + "" + adError.getErrorMsg());
                    } else {
                        AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                                adError.getErrorCode() + "" + adError.getErrorMsg());
                    }

                    // Failure routing follows the chain rule, after the slot event 60007 has been
                    // logged.
                    if (adLoadChain != null && !adLoadChain.isReady()) {
                        adLoadChain.onError("");
                    } else {
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }

                } catch (Exception e) {
                     
                }

            }


            @Override
            public void onRenderSuccess() {
                // 插屏渲染成功，可以展示插屏


                
                BLogger.e("", "", true);

                // The AdInfo is built on render success with the slot's layout fields and screen
                // type, then stored in the wrapper. It is reported as fill together with its load
                // duration, and the duration is cleared afterwards.
                AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), interactionAdWrapper.getUnifiedInterstitialAD(), false);
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setScreenType(unionAdSlot.getScreenType());
                adInfo.setTemplate(unionAdSlot.getTemplate());
                adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                adInfo.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                interactionAdWrapper.setAdInfo(adInfo);

                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0);
                
                if (!background) {
                    AdReporter.reportShow(adInfo);
                }


                // Delivered as a one-element list that holds the shared wrapper.
                if (listener != null) {
                    List<UnionInteractionAd> interactionAdList = new ArrayList<>();
                    interactionAdList.add(interactionAdWrapper);
                    listener.onLoad(interactionAdList);
                }


                
                BLogger.d("", "");

            }

            @Override
            public void onRenderFail() {
                // Render failure reaches only an interaction listener registered on the wrapper,
                // passed with a null view and code 0.
                if (interactionAdWrapper.getInteractionListener() != null) {
                    interactionAdWrapper.getInteractionListener().onRenderFail(null, "", 0);
                }


            }

            @Override
            public void onADExposure() {
                AdReporter.reportImpress(interactionAdWrapper.getAdInfo());

            }

            @Override
            public void onADClicked() {

                if (interactionAdWrapper.getInteractionListener() != null) {
                    interactionAdWrapper.getInteractionListener().onAdClick(null);
                }
                AdReporter.reportClick(interactionAdWrapper.getAdInfo());
                if (interactionAdWrapper.getAdInfo() != null && interactionAdWrapper.getAdInfo().isDownloadAd() && !clicked) {
                    AdReporter.reportDownloadStart(interactionAdWrapper.getAdInfo());
                    AdLoader.cacheAdInfo(interactionAdWrapper.getAdInfo().getDownloadPkgName(), interactionAdWrapper.getAdInfo());
                    clicked = true;
                }

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpened() {
                // Records the show time that onADClosed uses to compute exposure length.
                lastShowTime = System.currentTimeMillis();
                if (interactionAdWrapper.getInteractionListener() != null) {
                    interactionAdWrapper.getInteractionListener().onAdShow(null);
                }


            }

            @Override
            public void onADClosed() {
                // 关闭广告回调

                try {
                    // Close notifies the caller, then reports exposure time since lastShowTime and
                    // the close, then starts the interstitial waterfall preload for the same slot.
                    // An exception in any of these is swallowed.
                    if (interactionAdWrapper.getInteractionListener() != null) {
                        interactionAdWrapper.getInteractionListener().onAdClose();
                    }

                    AdReporter.reportExposure(interactionAdWrapper.getAdInfo(), System.currentTimeMillis() - lastShowTime);
                    AdReporter.reportClose(interactionAdWrapper.getAdInfo());


                    //瀑布流预拉取
                    AdWaterfallManager.getInstance().preloadInteractionAdWf(unionAdSlot);


                } catch (Exception e) {
                     
                }


            }
        });

        interactionAdWrapper.setUnifiedInterstitialAD(mGdtAd);

        mGdtAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build());

        mGdtAd.loadAD();

    }

    /**
     * Loads a rewarded video. Background loads may be satisfied from a buffered ad, and the reward
     * is passed on when the SDK signals it, not computed locally.
     */
    public static void loadRewardVideoAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         RewardVideoCallback adLoadChain, final String requestId, final boolean background) {

        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            
            if (background) {
                AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            } else {
                AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            }

            
            BLogger.e("", "", true);
            return;
        }

        //buff预缓存,如果有buff预缓存直接加载缓存回调，跳出
        if (background && AdBuffUtils.hasRewardBuff(unionAdSlot.getUnitId())) {
            // With a buffered reward ad for this unit id, only the chain is told to show, and the
            // method returns before any slot report or SDK request. Foreground loads skip this
            // shortcut because the condition requires background.
            if (adLoadChain != null) {
                adLoadChain.show();
            }
            return;
        }

        // 上报广告请求
        AdReporter.reportRealSlot(unionAdSlot, "");


        // 加载广告
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();

        BLogger.d("", "" + unionAdSlot.getUnitId(), !background);

        // The wrapper receives the SDK object through setGdtAd before loadAD, so onADLoad can read
        // ECPM from it.
        final RewardVideoAdImpl rewardVideoAdImpl = new RewardVideoAdImpl(null, "");
        RewardVideoAD mGdtAd = new RewardVideoAD(activity, unionAdSlot.getUnitId(), new RewardVideoADListener() {

            private boolean clicked;

            @Override
            public void onADLoad() {
                // 广告数据加载成功，可在此回调后进行广告展示

                AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), rewardVideoAdImpl.getGdtAd());
                adInfo.setRequestId(requestId);
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());

                // When the slot's wf switch equals the constant compared here, the price comes
                // from the loaded ad: ECPM and its level are stored, and the cpm string is
                // formatted from ECPM divided by 100 (ECPM 1234 gives 12.34 before formatting).
                // Otherwise the slot's configured cpm is kept.
                if ("".equals(unionAdSlot.getWf_switch())) {
                    adInfo.setEcpm(rewardVideoAdImpl.getGdtAd().getECPM());
                    adInfo.setEcpmLevel(rewardVideoAdImpl.getGdtAd().getECPMLevel());

                    adInfo.setCpm(String.format("", rewardVideoAdImpl.getGdtAd().getECPM() / 100f));
                } else {
                    adInfo.setCpm(unionAdSlot.getCpm());
                }


                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                // Load duration goes out with the fill report and is reset to 0 right after it, as
                // in the other loaders.
                adInfo.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                adInfo.setReqCount(unionAdSlot.getReq_count());
                adInfo.setRetryCount(unionAdSlot.getRty_cn());
                adInfo.setForce(unionAdSlot.isIs_force());
                rewardVideoAdImpl.setAdInfo(adInfo);

                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0);
                
                if (!background) {
                    AdReporter.reportShow(adInfo);
                }


                if (listener != null) {
                    listener.onLoad(rewardVideoAdImpl);
                }

                BLogger.d("", "", !background);

                // When a chain is present it is told to show after the listener receives the
                // wrapper.
                if (adLoadChain != null) {
                    adLoadChain.show();
                }

            }

            @Override
            public void onVideoCached() {
                // 视频素材缓存成功，可在此回调后进行广告展示


            }

            @Override
            public void onADShow() {

                // Records the show time that onADClose subtracts to report exposure length.
                lastShowTime = System.currentTimeMillis();

                if (rewardVideoAdImpl.getAdInteractionListener() != null) {
                    rewardVideoAdImpl.getAdInteractionListener().onAdShow();
                }

            }

            @Override
            public void onADExpose() {

                // The wrapper's cache time is copied into the AdInfo just before the impression is
                // reported.
                if (rewardVideoAdImpl.getAdInfo() != null) {
                    rewardVideoAdImpl.getAdInfo().setCacheTime(rewardVideoAdImpl.getCacheTime());
                }

                AdReporter.reportImpress(rewardVideoAdImpl.getAdInfo());
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The SDK's reward signal is passed on as verified with amount 0. The full-screen
                // loader, by contrast, decides the reward from its own tick count.
                if (rewardVideoAdImpl.getAdInteractionListener() != null) {
                    rewardVideoAdImpl.getAdInteractionListener().onRewardVerify(true, 0, "");
                }

                AdReporter.reportReward(rewardVideoAdImpl.getAdInfo());

            }

            @Override
            public void onADClick() {

                if (rewardVideoAdImpl.getAdInteractionListener() != null) {
                    rewardVideoAdImpl.getAdInteractionListener().onAdVideoBarClick();
                }
                AdReporter.reportClick(rewardVideoAdImpl.getAdInfo());

                // Limits the download-start report and the AdInfo caching to the first click of
                // this load.
                if (rewardVideoAdImpl.getAdInfo() != null && rewardVideoAdImpl.getAdInfo().isDownloadAd() && !clicked) {
                    AdReporter.reportDownloadStart(rewardVideoAdImpl.getAdInfo());
                    AdLoader.cacheAdInfo(rewardVideoAdImpl.getAdInfo().getDownloadPkgName(), rewardVideoAdImpl.getAdInfo());
                    clicked = true;
                }


            }

            @Override
            public void onVideoComplete() {
                if (rewardVideoAdImpl.getAdInteractionListener() != null) {
                    rewardVideoAdImpl.getAdInteractionListener().onVideoComplete();
                }

                AdReporter.reportComplete(rewardVideoAdImpl.getAdInfo());

            }

            @Override
            public void onADClose() {
                // 广告关闭
                try {
                    // Close notifies the caller, then reports the close and the exposure length.
                    // An exception anywhere in this block is swallowed.
                    if (rewardVideoAdImpl.getAdInteractionListener() != null) {
                        rewardVideoAdImpl.getAdInteractionListener().onAdClose();
                    }

                    AdReporter.reportClose(rewardVideoAdImpl.getAdInfo());

                    AdReporter.reportExposure(rewardVideoAdImpl.getAdInfo(), System.currentTimeMillis() - lastShowTime);

                    BLogger.d("", "" + unionAdSlot.getSlotId());
                    // 预拉取
                    long slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId() ==
                            rewardVideoAdImpl.getAdInfo().getSlotId() && rewardVideoAdImpl.getAdInfo().getOriginSlotId() > 0 ? rewardVideoAdImpl.getAdInfo().getOriginSlotId() : rewardVideoAdImpl.getAdInfo().getSlotId();
                    // Uses the same preload target rule as the full-screen close: the origin slot
                    // when bidding matches the ad's slot and an origin id above 0 exists,
                    // otherwise the ad's own slot.
                    List<Long> loadList = new ArrayList<>();
                    loadList.add(slotId);

                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, loadList, true);


                } catch (Exception e) {
                     
                }

            }

            // 当广告出错时回调，参数中有错误码和错误信息，可以进行上报
            @Override
            public void onError(AdError error) {
                

                // Both branches log and record slot event 60007 the same way. The last logging
                // argument is the inverse of background.
                if (background) {
                    BLogger.e("", "" + error.getErrorCode()
                            + "" + error.getErrorMsg() + "" + unionAdSlot.getUnitId(), !background);
                    AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                            error.getErrorCode() + "" + error.getErrorMsg());
                } else {
                    BLogger.e("", "" + error.getErrorCode()
                            + "" + error.getErrorMsg() + "" + unionAdSlot.getUnitId(), !background);
                    AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                            error.getErrorCode() + "" + error.getErrorMsg());
                }

                // Routing follows the chain rule: a present, not-ready chain gets the failure,
                // otherwise the listener gets the SDK error.
                if (adLoadChain != null && !adLoadChain.isReady()) {
                    adLoadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }


            }
        });
        rewardVideoAdImpl.setGdtAd(mGdtAd);

        mGdtAd.loadAD();

    }


    /**
     * Fetches a splash ad without showing it; the caller later passes the SplashAD to
     * showSplashAd. The timeout is narrowed to int for the SDK constructor.
     */
    public static void loadSplashAd(final UnionAdSlot unionAdSlot, final UnionSplashAd.UnionSplashAdListener listener,
                                    RewardVideoCallback adLoadChain, final String requestId, long timeout, final boolean background) {
        // 加载广告
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();


        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            
            AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            
            BLogger.e("", "", true);
            return;
        }

        // 上报广告请求
        AdReporter.reportRealSlot(unionAdSlot, "");

        // Created empty and given the SDK object through setSplashAd before fetchAdOnly, so
        // onADLoaded can read it back.
        final UnionSplashAd splashAd = new SplashAdImpl(null, "");

        // 1. 加载广告
        SplashAD mGdtAd = new SplashAD(activity, unionAdSlot.getUnitId(), new SplashADZoomOutListener() {

            private boolean clicked;

            private long startTime = System.currentTimeMillis();

            @Override
            public boolean isSupportZoomOut() {
                
                BLogger.d("", "");
                
                // Zoom-out support is decided by the caller's listener, and is false when there is
                // none.
                if (listener != null) {
                    return listener.isSupportZoomOut();
                }

                return false;
            }

            @Override
            public void onZoomOut() {
                
                BLogger.d("", "");
                
                if (listener != null) {
                    listener.onZoomOut();
                }
            }

            @Override
            public void onZoomOutPlayFinish() {

            }

            @Override
            public void onADDismissed() {
                // 关闭回调
                AdReporter.reportSkip(splashAd.getAdInfo());
                // Dismissal is reported as a skip and forwarded to the caller as onAdSkip.
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdSkip();
                }
            }

            // 展示广告成功
            @Override
            public void onADPresent() {
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onADClicked() {
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdClick(null);
                }

                AdReporter.reportClick(splashAd.getAdInfo());
                // Limits the download-start report and the AdInfo caching to the first click of
                // this load.
                if (splashAd.getAdInfo() != null && splashAd.getAdInfo().isDownloadAd() && !clicked) {
                    AdReporter.reportDownloadStart(splashAd.getAdInfo());
                    AdLoader.cacheAdInfo(splashAd.getAdInfo().getDownloadPkgName(), splashAd.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

            @Override
            public void onADExposure() {
                AdReporter.reportImpress(splashAd.getAdInfo());
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // 广告加载成功回调

                AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), splashAd.getSplashAD());
                adInfo.setRequestId(requestId);
                adInfo.setCpm(unionAdSlot.getCpm());
                adInfo.setWfSort(unionAdSlot.getWf_sort());
                adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                adInfo.setAppInfo(unionAdSlot.getAppInfo());
                adInfo.setWebInfo(unionAdSlot.getWebInfo());
                adInfo.setUnitId(unionAdSlot.getUnitId());
                adInfo.setValidTime(unionAdSlot.getValid_time());
                // Load duration goes out with the fill report and is cleared after it. This loader
                // sends no show report in either the foreground or the background case.
                adInfo.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                splashAd.setAdInfo(adInfo);

                AdReporter.reportFill(adInfo);
                adInfo.setLoadDuration(0);
                
                if (listener != null) {
                    listener.onLoad(splashAd);
                    
                    BLogger.d("", "" + adInfo.getCpm());
                }

            }

            // 广告加载失败回调
            @Override
            public void onNoAD(AdError error) {

                // Both branches record slot event 60007 the same way. Routing below follows the
                // chain rule.
                if (background) {
                    AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                            error.getErrorCode() + "" + error.getErrorMsg());
                } else {
                    AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                            error.getErrorCode() + "" + error.getErrorMsg());
                }

                
                BLogger.e("", "" + error.getErrorCode()
                        + "" + error.getErrorMsg(), true);

                if (adLoadChain != null && !adLoadChain.isReady()) {
                    adLoadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(error.getErrorCode(),
                                "" + error.getErrorMsg());
                    }
                }

            }


        }, (int)timeout);


        splashAd.setSplashAd(mGdtAd);


        // Fetch only: the ad is loaded but not displayed, leaving display to showSplashAd.
        mGdtAd.fetchAdOnly();


    }

    /**
     * Loads native ads as draw video items. The chain parameter comes before the listener here,
     * unlike the other loaders, so callers must pass arguments in this order.
     */
    public static void loadDrawVideoAd(final UnionAdSlot unionAdSlot, RewardVideoCallback adLoadChain, final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                       final String requestId, final boolean background) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(60001, "");
            }
            
            AdReportHelper.logAdEvent(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "", 60001, "");
            
            BLogger.e("", "", true);
            return;
        }

        
        BLogger.d("", "" + unionAdSlot.getAdCount());
        


        // 上报广告请求
        final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        
        AdReporter.reportRealSlot(unionAdSlot, "");

        // 加载广告feed
        feedAd = new NativeUnifiedAD(activity, unionAdSlot.getUnitId(), new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError error) {

                // Routing follows the chain rule. The slot event is recorded only for foreground
                // loads.
                if (adLoadChain != null && !adLoadChain.isReady()) {
                    adLoadChain.onError("");
                } else {
                    if (listener != null) {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
                
                if (!background) {
                    AdReportHelper.logSlotEvent(unionAdSlot, "", 60007,
                            error.getErrorCode() + "" + error.getErrorMsg());
                }
                
                
                BLogger.e("", "" + error.getErrorCode()
                        + "" + error.getErrorMsg());
                
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // An empty result follows the chain rule with code -1 for the listener. Slot event
                // 60008 is logged only for foreground loads.
                if (ads == null || ads.size() == 0) {
                    if (adLoadChain != null && !adLoadChain.isReady()) {
                        adLoadChain.onError("");
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                    
                    if (!background) {
                        AdReportHelper.logAdEvent(unionAdSlot.getSlotId(), "", 60008, "");
                    }
                    
                    BLogger.e("", "");
                    return;
                }

                
                BLogger.d("", "" + ads.size());
                

                List<UnionDrawVideoAd> drawVideoAdList = new ArrayList<>();

                for (int i = 0; i < ads.size(); i++) {
                    // AdInfo.create receives the boolean true for these ads. Each wrapper also
                    // gets the slot's scene and the slot itself.
                    AdInfo adInfo = AdInfo.create(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), true, ads.get(i));
                    adInfo.setRequestId(requestId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    adInfo.setScreenType(unionAdSlot.getScreenType());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setWfSwitch(unionAdSlot.getWf_switch());
                    adInfo.setWfSort(unionAdSlot.getWf_sort());
                    adInfo.setValidTime(unionAdSlot.getValid_time());
                    adInfo.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                    DrawVideoAdImpl drawVideoAd = new DrawVideoAdImpl(ads.get(i), adInfo, unionAdSlot.getScene(), unionAdSlot);
                    // Every ad joins the list and is reported as fill even when no listener exists
                    // to receive the list.
                    drawVideoAdList.add(drawVideoAd);
                    AdReporter.reportFill(adInfo);
                    adInfo.setLoadDuration(0);
                    
                    BLogger.d("",
                            "" + drawVideoAd.toString());

                }

                if (listener != null) {
                    listener.onLoad(drawVideoAdList);
                }
            }
        });

        // Play policy and container render are fixed at 1, as in loadFeedAd. This loader also
        // replaces the shared feedAd reference.
        feedAd.setVideoPlayPolicy(1);

        feedAd.setVideoADContainerRender(1);

        feedAd.loadData(unionAdSlot.getAdCount()); // 加载广告
    }


    /**
     * Tells the SDK that currentAd won, passing its request id, then reports the price comparison
     * against winner. A failed cast to RewardVideoAdImpl or any SDK error is caught and dropped
     * without logging.
     */
    public static void sendWinNotice(UnionRewardVideoAd currentAd, UnionRewardVideoAd winner) {

        try {
            if (currentAd != null && currentAd.getAdInfo() != null) {
                
                BLogger.d("",
                        "" + currentAd.getAdInfo().getRequestId(), true);

                RewardVideoAdImpl wrapper = (RewardVideoAdImpl)currentAd;


                wrapper.getGdtAd().sendWinNotification(currentAd.getAdInfo().getRequestId());

                //上报竞价结果
                AdReporter.reportCompareCpm(currentAd.getAdInfo(), winner, "");
            }
        } catch (Exception e) {
        }

    }

    public static void sendLossNotice(UnionRewardVideoAd currentAd, UnionRewardVideoAd winner, int lossReason) {

        try {
            if (currentAd != null && currentAd.getAdInfo() != null) {
                
                // The logged and sent price is currentAd's cpm in hundredths, rounded: cpm "12.34"
                // gives 1234 and "0.005" gives 1.
                BLogger.d("", ""
                        + Math.round(Double.parseDouble(currentAd.getAdInfo().getCpm()) * 100), true);

                //上报竞价结果
                AdReporter.reportCompareCpm(currentAd.getAdInfo(), winner, "");

                RewardVideoAdImpl wrapper = (RewardVideoAdImpl)winner;

                // A cpm string that is not a number throws NumberFormatException. The catch below
                // only logs its message, so no loss notice is sent.
                int gdtPrice = (int) Math.round(Double.parseDouble(currentAd.getAdInfo().getCpm()) * 100);

                wrapper.getGdtAd().sendLossNotification(gdtPrice, lossReason, currentAd.getAdInfo().getSource());
            }
        } catch (Exception e) {
            
            BLogger.e("", "" + e.getMessage());
        }

    }

    /**
     * Shows the interstitial full screen over the given activity. A null ad is reported as not
     * shown with a null AdInfo.
     */
    public static void showInterstitialAd(UnifiedInterstitialAD unifiedInterstitialAD, Activity activity) {
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.showFullScreenAD(activity);
        } else {
            AdReporter.reportNoShow(null, "");
        }
    }

    public static void showInterstitialAdWithInfo(final UnifiedInterstitialAD unifiedInterstitialAD, final AdInfo adInfo, Activity activity) {
        if (unifiedInterstitialAD != null) {
            // 展示插屏广告
            if (unifiedInterstitialAD.isValid()) {
                
                BLogger.e("", "", true);

                // Show mode 1 shows the ad directly, and any other value shows it as a popup
                // window.
                if (adInfo.getShowMode() == 1) {
                    unifiedInterstitialAD.show();
                } else {
                    unifiedInterstitialAD.showAsPopupWindow();
                }
            } else {
                // When the ad is not yet valid, one retry is posted to the main thread after 1000
                // ms. The retry does not check validity again, and an exception there is
                // swallowed.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            
                            BLogger.e("", "", true);
                            if (adInfo.getShowMode() == 1) {
                                unifiedInterstitialAD.show();
                            } else {
                                unifiedInterstitialAD.showAsPopupWindow();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 1000);

            }
        } else {
            // A null ad is reported as not shown together with the given AdInfo.
            AdReporter.reportNoShow(adInfo, "");
        }
    }

    public static void showRewardVideoAd(RewardVideoAD rewardVideoAD) {
        if (rewardVideoAD != null) {
            
            Log.d("", "");
            

            // The validity check result is reported first, and showAD is called whatever that
            // result is.
            AdReporter.reportNoShowValidity(rewardVideoAD.checkValidity());
            rewardVideoAD.showAD();
        } else {
            
            Log.e("", "");
            
            AdReporter.reportNoShow(null, "");
        }
    }

    public static void cacheAdInfo(String key, AdInfo adInfo) {
        // An empty key or null AdInfo is ignored. A repeated key replaces the earlier AdInfo.
        if (TextUtils.isEmpty(key) || adInfo == null) {
            return;
        }

        if (adInfoCache == null) {
            adInfoCache = new WeakHashMap<String, AdInfo>();
        }

        BLogger.d("", "" + key);
        adInfoCache.put(key, adInfo);
    }

    public static boolean removeCachedAdInfo(String key) {
        // Returns true only when an entry existed for the key, and that removal also reports a
        // cache timeout for the AdInfo. A cache that was never created, or is empty, returns false
        // without touching anything.
        if (adInfoCache == null || adInfoCache.size() == 0) {
            return false;
        }
        AdInfo adInfo = adInfoCache.remove(key);

        if (adInfo != null) {
            BLogger.d("", "" + key);

            //通知广告播放已关闭
            AdReporter.reportCacheTimeout(adInfo);

            return true;
        }

        return false;
    }

}
