/*
 * Wraps one loaded full-screen or interstitial ad from one of several ad networks behind the
 * shared UnionFullScreenVideoAd interface, keyed by a lowercase source tag. A constructor or
 * setter stores the network object and the creation time; isValid and getCacheTime measure age
 * from that time. On show, the call is posted to the main thread, which routes by source tag. For
 * the "tt" and "ks" tags it first binds per-show listeners that report impression, click, skip,
 * completion and close, forward each event to the caller's listener, and preload a replacement
 * waterfall ad when the ad closes.
 */
package ad.waterfall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.utils.UnionActivityUtils;
import com.liquid.union.sdk.utils.UnionRewardAdCountUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;

import java.util.ArrayList;

public class FullScreenAdWrapper implements UnionFullScreenVideoAd {
    private TTFullScreenVideoAd ttAd;
    private String adSource;
    private AdInfo adInfo;
    /**
     * Set when the ad is seen on screen and read on close to compute exposure duration; stays 0 if
     * no show callback fired before close.
     */
    private long showTimeMillis = 0;
    /**
     * Age reference for isValid and getCacheTime, fixed once in each constructor.
     */
    private long createTimeMillis = 0;
    private KsFullScreenVideoAd ksAd;
    private UnionFullScreenAdInteractionListener interactionListener;
    /**
     * Bound to the main looper so network show calls and UI work run on the UI thread whatever
     * thread calls showFullScreenVideoAd.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private UnifiedInterstitialAD gdtAd;
    private WindInterstitialAd sigmobAd;
    private WindInterstitialAdRequest sigmobRequest;
    private FullScreenVideoAd baiduAd;
    /**
     * Static, so the count is shared by all wrappers; only the "tt" constructor resets it to 0,
     * and the "tt" bar-click handler is the only place that increments it.
     */
    public static int vivoCloseCount;

    public FullScreenAdWrapper(TTFullScreenVideoAd ttAd, AdInfo adInfo) {
        this.createTimeMillis = System.currentTimeMillis();
        this.adSource = "tt";
        this.ttAd = ttAd;
        this.adInfo = adInfo;
        vivoCloseCount = 0;
    }

    public FullScreenAdWrapper(KsFullScreenVideoAd ksAd, AdInfo adInfo) {
        this.createTimeMillis = System.currentTimeMillis();
        this.adSource = "ks";
        this.ksAd = ksAd;
        this.adInfo = adInfo;
    }

    /**
     * The source tag comes from the caller here, and adInfo stays null until setAdInfo is called,
     * so getCpm returns "0" and getWfSort returns "" until then.
     */
    public FullScreenAdWrapper(WindInterstitialAd sigmobAd, WindInterstitialAdRequest sigmobRequest, String adNetworkName) {
        this.createTimeMillis = System.currentTimeMillis();
        this.sigmobAd = sigmobAd;
        this.sigmobRequest = sigmobRequest;
        this.adSource = adNetworkName;
    }

    /**
     * For networks whose ad object is attached later through setGdtAd or setBaiduAd, or that need
     * none, such as the "ymb", "mvt" and "upy" tags; a null adInfo leaves the field unset.
     */
    public FullScreenAdWrapper(final AdInfo adInfo, String network) {
        this.createTimeMillis = System.currentTimeMillis();
        this.adSource = network;
        if (adInfo != null) {
            this.adInfo = adInfo;
        }
    }

    public FullScreenVideoAd getBaiduAd() {
        return baiduAd;
    }

    public void setBaiduAd(FullScreenVideoAd baiduAd) {
        this.baiduAd = baiduAd;
    }

    public void setGdtAd(UnifiedInterstitialAD gdtAd) {
        this.gdtAd = gdtAd;
    }

    public UnifiedInterstitialAD getGdtAd() {
        return gdtAd;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public UnionFullScreenAdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since creation, truncated by integer division: 125400 ms gives "125".
        return "" + (System.currentTimeMillis() - createTimeMillis) / 1000;
    }

    @Override
    public String getCpm() {
        return adInfo == null ? "0" : adInfo.getCpm();
    }

    @Override
    public String getId() {
        // Only "tt" ads expose an id; every other source, or a missing adInfo, yields "".
        if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.getAdId();
        }
        return "";
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    @Override
    public boolean isValid() {
        // default cache validity: 10 minutes
        long time = 600 * 1000;
        // A positive validTime replaces the default and is compared against a millisecond
        // difference, so 300000 makes the ad expire five minutes after creation; zero or negative
        // keeps the default.
        if (adInfo != null && adInfo.getValidTime() > 0) {
            time = adInfo.getValidTime();
        }
        BLogger.d("UAD_LOG", "isValid time= " + time);
        return ((System.currentTimeMillis() - createTimeMillis) < time);
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void setUnionFullScreenAdInteractionListener(UnionFullScreenAdInteractionListener unionFullScreenAdInteractionListener) {
        this.interactionListener = unionFullScreenAdInteractionListener;
    }

    @Override
    public void showFullScreenVideoAd(final Activity activity) {
        Log.d("UAD_LOG", "showFullScreenVideoAd this.adSource " + this.adSource);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adInfo != null) {
                    // Records how long the ad waited in cache at the moment it is actually shown,
                    // not when show was requested.
                    adInfo.setCacheTime(getCacheTime());
                }
                UnionRewardAdCountUtils.addRewardAdCount();
                // Source tags match case-insensitively; "tt", "gdt" and "ks" also need their ad
                // object, otherwise control falls through to reportNoShow.
                if ("tt".equalsIgnoreCase(adSource) && ttAd != null) {
                    bindTtListeners(ttAd, interactionListener);
                    ttAd.showFullScreenVideoAd(activity);
                } else if ("gdt".equalsIgnoreCase(adSource) && gdtAd != null) {
                    AdLoader.showInterstitialAd(gdtAd, activity);
                } else if ("ks".equalsIgnoreCase(adSource) && ksAd != null) {
                    bindKsListeners(ksAd, interactionListener);
                    ksAd.showFullScreenVideoAd(activity, null);
                } else if ("ymb".equalsIgnoreCase(adSource) || "mvt".equalsIgnoreCase(adSource) || "upy".equalsIgnoreCase(adSource)) {
                    // Maps the short tag to the network name the helper expects: "mvt" to
                    // mobvista, "upy" to uniplay, anything else reaching here ("ymb") to yomob.
                    String networkName = "mvt".equalsIgnoreCase(adSource) ? "mobvista" : ("upy".equalsIgnoreCase(adSource) ? "uniplay" : "yomob");
                    TgSdkHelper.showTgAd(activity, networkName, adInfo);
                } else if ("smb".equalsIgnoreCase(adSource)) {
                    SigmobAdHelper.showInterstitialAd(sigmobAd, sigmobRequest, activity);
                } else if ("ssp".equalsIgnoreCase(adSource)) {
                    BaiduAdHelper.showFullScreenVideo(baiduAd);
                } else {
                    // Any unrecognized tag, or a "tt", "gdt" or "ks" wrapper with a null ad
                    // object, is reported as not shown.
                    AdReporter.reportNoShow(adInfo, adSource);
                }
            }
        });
    }

    /**
     * Called on every show, so it replaces any earlier listeners on the same ad with fresh ones
     * whose flags start false.
     */
    private void bindTtListeners(final TTFullScreenVideoAd ttAd, final UnionFullScreenAdInteractionListener interactionListener) {
        if (ttAd == null) {
            return;
        }
        ttAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            // Set only by onSkippedVideo; onAdClose turns it into the reward result, so a skipped
            // video reports no reward.
            private boolean skipped;

            @Override
            public void onAdShow() {
                AdReporter.reportImpress(adInfo);
                showTimeMillis = System.currentTimeMillis();
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                AdReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdVideoBarClick();
                }

                // When the vivo switch is on, the second bar click counted since the counter was
                // last reset finishes the foreground activity; the first only increments.
                if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
                    vivoCloseCount++;
                    if (vivoCloseCount >= 2) {
                        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                        activity.finish();
                    }
                }
            }

            @Override
            public void onAdClose() {
                AdReporter.reportClose(adInfo);
                // Exposure is close time minus the time recorded in onAdShow.
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - showTimeMillis);
                if (interactionListener != null) {
                    // Reward is granted when the video was not skipped; amount 0 and an empty name
                    // are passed because this network callback carries neither.
                    interactionListener.onRewardVerify(!skipped, 0, "");
                    interactionListener.onAdClose();
                }

                if (adInfo != null) {
                    ArrayList<Long> slotIds = new ArrayList<>();
                    // Preloads a replacement for the slot just used; if it is the bidding slot and
                    // an origin slot exists, the origin is refilled instead, e.g. bidding slot 900
                    // with origin 42 preloads 42, while slot 55 preloads 55.
                    slotIds.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == adInfo.getSlotId() && adInfo.getOriginSlotId() > 0 ? adInfo.getOriginSlotId() : adInfo.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, slotIds, true);
                }
            }

            @Override
            public void onVideoComplete() {
                AdReporter.reportComplete(adInfo);
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }

                // Finishes the foreground activity after completion only when both the vivo switch
                // and the close switch are on.
                if (AdTool.getAdTool().getAdxManager().isVivoEnable() && AdTool.getAdTool().getAdxManager().isClose()) {
                    Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                    activity.finish();
                }
            }

            @Override
            public void onSkippedVideo() {
                AdReporter.reportSkip(adInfo);
                skipped = true;
                if (interactionListener != null) {
                    interactionListener.onSkippedVideo();
                }

                if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
                    Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                    activity.finish();
                }
            }
        });
        int interactionType = ttAd.getInteractionType();
        // Download tracking is bound only for app-download ads; other interaction types get no
        // download listener.
        if (interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttAd.setDownloadListener(new TTAppDownloadListener() {
                // Per-listener flags so download start and install start are each reported at most
                // once even though progress callbacks repeat.
                private boolean activeReported;
                private boolean finishedReported;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!activeReported) {
                        Log.d("UAD_LOG", "头条全屏视频广告下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        activeReported = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条全屏视频广告下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!finishedReported) {
                        Log.d("UAD_LOG", "头条全屏视频广告下载完成");
                        AdReporter.reportInstallStart(adInfo);
                        if (adInfo != null) {
                            String cacheKey = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条全屏视频广告 " + cacheKey);
                            // Keyed by package name so a later install of that package can be
                            // matched back to this ad's info.
                            AdLoader2.cacheAdInfo(cacheKey, adInfo);
                        }
                        finishedReported = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
    }

    private void bindKsListeners(final KsFullScreenVideoAd ksAd, final UnionFullScreenAdInteractionListener interactionListener) {
      // Bails out without binding listeners when the ad is missing or no longer enabled.
      if (ksAd == null || !ksAd.isAdEnable()) {
        Log.e("UAD_LOG", "暂\u2f46可\u2f64全屏视频\u2f34告，请等待缓存加载或者重新刷新");
        return;
      }
        ksAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            private boolean skipped;
            // Guards the click path so download start is reported and the ad cached at most once,
            // however many clicks occur.
            private boolean cached;

            @Override
            public void onAdClicked() {
                AdReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdVideoBarClick();
                }

                // Download ads are cached by package name on the first click, since download start
                // is reported from the click here rather than from a download listener.
                if (adInfo.isDownloadAd() && !cached) {
                    AdReporter.reportDownloadStart(adInfo);
                    UnionAdManager2.cacheAd(adInfo.getDownloadPkgName(), adInfo);
                    cached = true;
                }
            }

            @Override
            public void onPageDismiss() {
                AdReporter.reportClose(adInfo);
                // Mirrors the "tt" close path: exposure from onVideoPlayStart, reward unless
                // skipped, then a preload of the same or origin slot.
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - showTimeMillis);
                if (interactionListener != null) {
                    interactionListener.onRewardVerify(!skipped, 0, "");
                    interactionListener.onAdClose();
                }

                if (adInfo != null) {
                    ArrayList<Long> slotIds = new ArrayList<>();
                    slotIds.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == adInfo.getSlotId() && adInfo.getOriginSlotId() > 0 ? adInfo.getOriginSlotId() : adInfo.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0, slotIds, true);
                }
            }

            @Override
            public void onVideoPlayStart() {
                AdReporter.reportImpress(adInfo);
                showTimeMillis = System.currentTimeMillis();
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                AdReporter.reportComplete(adInfo);
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }

                if (AdTool.getAdTool().getAdxManager().isVivoEnable() && AdTool.getAdTool().getAdxManager().isClose()) {
                    Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                    activity.finish();
                }
            }

            @Override
            public void onVideoPlayError(int reason, int code) {
                if (interactionListener != null) {
                    interactionListener.onVideoError();
                }
            }

            @Override
            public void onSkippedVideo() {
                AdReporter.reportSkip(adInfo);
                skipped = true;
                if (interactionListener != null) {
                    interactionListener.onSkippedVideo();
                }
                if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
                    Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                    activity.finish();
                }
            }
        });

    }

    @Override
    public String source() {
        return adSource;
    }
}
