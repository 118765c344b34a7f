/*
 * Wraps one loaded rewarded video from any of several ad networks behind the UnionRewardVideoAd
 * interface. The network is picked by the adSource string set in the constructor; gdt and Baidu ad
 * objects are attached through setters. Showing is posted to the main thread, where the matching
 * network listener is bound just before the ad is shown, so the union listener must be set before
 * that runnable runs. Network callbacks are turned into the union listener's calls and, for tt and
 * ks, are also reported through AdReporter; the impression stamps showTime so the close can report
 * exposure time. Closing a tt, ks or adx ad preloads the next video for the same slot.
 */
package ad.waterfall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidRewardVideoAd;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.UnionRewardAdCountUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoAdImpl implements UnionRewardVideoAd {

    /**
     * Per-network ad objects; showRewardVideoAd uses only the one that matches adSource and
     * ignores the rest.
     */
    private RewardVideoAD gdtAd;
    private TTRewardVideoAd ttAd;
    private KsRewardVideoAd ksAd;
    private RewardVideoAd baiduAd;
    private LiquidRewardVideoAd adxAd;
    /**
     * Holds reporting and slot data. It stays null with the Sigmob constructor unless setAdInfo is
     * called, and then getCpm returns "0" and isValid uses the ten-minute default.
     */
    private AdInfo adInfo;

    private WindRewardedVideoAd sigmobAd;
    /**
     * Sigmob needs both the loaded ad and its request, and SigmobAdHelper receives the two
     * together at show time.
     */
    private WindRewardAdRequest sigmobRequest;

    /**
     * Read inside the posted show runnable, so a listener set after that runnable has run gets
     * none of this show's events.
     */
    private UnionRewardVideoAd.UnionRewardAdInteractionListener interactionListener;
    /**
     * Stamped on impression; the close handler subtracts it to get exposure in milliseconds. For
     * example, shown at 1,000,000 and closed at 1,030,000 reports 30,000. If a close arrives with
     * no impression before it, this is still 0 and the whole current time is reported.
     */
    private long showTime = 0L;
    /**
     * Set by every constructor; getCacheTime and isValid both measure from it.
     */
    private long createTime = 0L;

    /**
     * Compared case-insensitively, so "TT" and "tt" take the same branch.
     */
    private String adSource;
    /**
     * Tied to the main looper, so showRewardVideoAd can be called from any thread and still binds
     * listeners and shows on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each constructor fixes adSource, keeps only the ad object it receives, and stamps
     * createTime.
     */
    public RewardVideoAdImpl(TTRewardVideoAd ttAd, AdInfo adInfo) {
        createTime = System.currentTimeMillis();
        adSource = "tt";
        this.ttAd = ttAd;
        this.adInfo = adInfo;
    }

    public RewardVideoAdImpl(KsRewardVideoAd ksAd, AdInfo adInfo) {
        createTime = System.currentTimeMillis();
        adSource = "ks";
        this.ksAd = ksAd;
        this.adInfo = adInfo;

    }

    public RewardVideoAdImpl(LiquidRewardVideoAd adxAd, AdInfo adInfo) {
        createTime = System.currentTimeMillis();
        adSource = "adx";
        this.adxAd = adxAd;
        this.adInfo = adInfo;
    }

    /**
     * adInfo is left null here, and only an adSource of "smb" reaches the Sigmob branch in
     * showRewardVideoAd.
     */
    public RewardVideoAdImpl(WindRewardedVideoAd sigmobAd, WindRewardAdRequest sigmobRequest, String adSource) {
        createTime = System.currentTimeMillis();
        this.sigmobAd = sigmobAd;
        this.sigmobRequest = sigmobRequest;
        this.adSource = adSource;
    }

    /**
     * Serves sources whose ad object comes later through setGdtAd or setBaiduAd, and sources that
     * show from adInfo alone (ymb, mvt, upy).
     */
    public RewardVideoAdImpl(AdInfo adInfo, String adSource) {
        createTime = System.currentTimeMillis();
        this.adSource = adSource;
        this.adInfo = adInfo;
    }

    /**
     * Reports each tt event through AdReporter first, then forwards it to the given listener,
     * which may be null.
     */
    private void bindTtAdListeners(TTRewardVideoAd item, final UnionRewardVideoAd.UnionRewardAdInteractionListener interactionListener) {
        if (item == null) {
            return;
        }
        item.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdReporter.reportImpress(adInfo);
                showTime = System.currentTimeMillis();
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
            }

            @Override
            public void onAdClose() {
                AdReporter.reportClose(adInfo);
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - showTime);
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
                if (adInfo != null) {
                    // preload the next video ad; a bidding slot uses its origin slot id when one is set
                    List<Long> slots = new ArrayList<>();
                    // Example: if the ADX bidding slot id is 900, adInfo's slot is 900 and its
                    // origin slot is 300, then slot 300 is preloaded. If the origin is 0, or the
                    // slot is not 900, adInfo's own slot id is used.
                    slots.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == adInfo.getSlotId() && adInfo.getOriginSlotId() > 0L ? adInfo.getOriginSlotId() : adInfo.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0L, slots, true);
                }
            }

            @Override
            public void onVideoComplete() {
                AdReporter.reportComplete(adInfo);
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                if (interactionListener != null) {
                    interactionListener.onVideoError();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                AdReporter.reportReward(adInfo);
                if (interactionListener != null) {
                    // tt's errorCode and errorMsg are dropped, and the reward is reported even
                    // when rewardVerify is false.
                    interactionListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }

            @Override
            public void onSkippedVideo() {
                AdReporter.reportSkip(adInfo);
                if (interactionListener != null) {
                    interactionListener.onSkippedVideo();
                }
            }

        });

        // A download ad is the only case that gets a download listener here.
        if (item != null && item.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // The started and finished flags limit the download-start and install-start reports to
            // one each for this listener, even if onDownloadActive fires again and again.
            item.setDownloadListener(new TTAppDownloadListener() {
                private boolean started = false, finished = false;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!started) {
                        Log.d("UAD_LOG", "头条激励视频广告下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        started = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    // A failure is only logged. started stays true, so a resumed download does not
                    // report a second start.
                    Log.d("UAD_LOG", "头条激励视频广告下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!finished) {
                        Log.d("UAD_LOG", "头条激励视频广告下载完成");
                        AdReporter.reportInstallStart(adInfo);
                        if (adInfo != null) {
                            // Caches adInfo in AdLoader2 under the download package name. With a
                            // null adInfo the install-start report is still sent, but nothing is
                            // cached.
                            String key = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条激励视频广告 " + key);
                            AdLoader2.cacheAdInfo(key, adInfo);
                        }
                        finished = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
        }
    }

    /**
     * If the ks ad is null or not enabled, only an error is logged and no listener is bound.
     * showRewardVideoAd still calls show afterwards, and that show then produces no reports and no
     * union callbacks.
     */
    private void bindKsAdListeners(KsRewardVideoAd ksAd, final UnionRewardVideoAd.UnionRewardAdInteractionListener interactionListener) {
        if (ksAd == null || !ksAd.isAdEnable()) {
            Log.e("UAD_LOG", "\u6682\u2f46\u53ef\u2f64\u6fc0\u52b1\u89c6\u9891\u2f34\u544a\uff0c\u8bf7\u7b49\u5f85\u7f13\u5b58\u52a0\u8f7d\u6216\u8005\u91cd\u65b0\u5237\u65b0");
            return;
        }
        ksAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            // Created fresh on each bind, so each show reports the download start and caches
            // adInfo at most once, however many clicks follow.
            private boolean clicked = false;

            @Override
            public void onVideoSkipToEnd(long playDuration) {
                // Skipping to the end is only logged; neither reportSkip nor onSkippedVideo is
                // called on this path.
                Log.d("UAD","onVideoSkipToEnd:"+playDuration);

            }

            @Override
            public void onVideoPlayStart() {

                // Play start counts as the impression and starts the exposure clock.
                AdReporter.reportImpress(adInfo);
                showTime = System.currentTimeMillis();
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
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if (interactionListener != null) {
                    interactionListener.onVideoError();
                }
            }

            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {

            }

            @Override
            public void onRewardVerify() {
                AdReporter.reportReward(adInfo);
                if (interactionListener != null) {
                    // ks supplies no reward amount or name, so the listener always receives true,
                    // 0 and an empty name.
                    interactionListener.onRewardVerify(true, 0, "");
                }
            }

            @Override
            public void onPageDismiss() {
                // Page dismiss is the ks close event. It drives the same close report, exposure
                // report and preload as tt's onAdClose.
                AdReporter.reportClose(adInfo);
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - showTime);
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
                if (adInfo != null) {
                    // preload the next video ad; a bidding slot uses its origin slot id when one is set
                    List<Long> slots = new ArrayList<>();
                    slots.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == adInfo.getSlotId() && adInfo.getOriginSlotId() > 0L ? adInfo.getOriginSlotId() : adInfo.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0L, slots, true);
                }
            }

            @Override
            public void onAdClicked() {
                AdReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdVideoBarClick();
                }
                // No ks download callbacks are bound, so the first click on a download ad stands
                // in for the download start and caches adInfo in UnionAdManager2 by package name.
                if (adInfo.isDownloadAd() && !clicked) {

                    AdReporter.reportDownloadStart(adInfo);
                    UnionAdManager2.cacheAd(adInfo.getDownloadPkgName(), adInfo);
                    clicked = true;
                }
            }
        });
    }

    /**
     * Forwards ADX events only. Unlike the other sources, no AdReporter calls are made here.
     */
    private void bindAdxAdListeners(LiquidRewardVideoAd adxAd, final UnionRewardVideoAd.UnionRewardAdInteractionListener interactionListener) {
        // There is no null check here; showRewardVideoAd calls this only when adxAd is non-null.
        adxAd.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {

            @Override
            public void onAdShow() {
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }

            @Override
            public void onAdClick(int code) {
                if (interactionListener != null) {
                    interactionListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
                if (adInfo != null) {
                    // preload the next video ad; a bidding slot uses its origin slot id when one is set
                    List<Long> slots = new ArrayList<>();
                    // Chooses the slot the same way as the tt close handler.
                    slots.add(AdTool.getAdTool().getAdxManager().getBiddingSlotId() == adInfo.getSlotId() && adInfo.getOriginSlotId() > 0L ? adInfo.getOriginSlotId() : adInfo.getSlotId());
                    AdWaterfallManager.getInstance().preLoadWfVideoAd(0L, slots, true);
                }
            }

            @Override
            public void onRewardVerify() {
                if (interactionListener != null) {
                    // Like ks, adx supplies no reward details, so true, 0 and an empty name are
                    // forwarded.
                    interactionListener.onRewardVerify(true, 0, "");
                }
            }

            @Override
            public void onVideoComplete() {
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }
            }
        });
    }

    public RewardVideoAd getBaiduAd() {
        return baiduAd;
    }

    public void setBaiduAd(RewardVideoAd baiduAd) {
        this.baiduAd = baiduAd;
    }

    public void setGdtAd(RewardVideoAD gdtAd) {
        this.gdtAd = gdtAd;
    }

    public RewardVideoAD getGdtAd() {
        return gdtAd;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public UnionRewardAdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since construction, with the remainder dropped: 125,900 ms gives "125".
        // The value is copied into adInfo on each show attempt.
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.getCpm() : "0";
    }

    @Override
    public String getId() {
        // Only adx and tt can return an id. adx asks its ad object and tt uses adInfo's ad id.
        // Every other source, or a missing object, gives an empty string.
        if ("adx".equalsIgnoreCase(adSource)) {
            return adxAd != null ? adxAd.getId() : "";
        } else if ("tt".equalsIgnoreCase(adSource)) {
            return adInfo != null ? adInfo.getAdId() : "";
        }
        return "";
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    @Override
    public boolean isValid() {
        // The lifetime is adInfo's valid time when it is positive, otherwise 10 × 60 × 1000 =
        // 600,000 ms. With the default, an ad created 599,999 ms ago is valid and one created
        // 600,000 ms ago is not.
        long time = adInfo != null && adInfo.getValidTime() > 0 ? adInfo.getValidTime() : 10 * 60 * 1000L;
        BLogger.d("UAD_LOG","isValid time= "+time);
        return System.currentTimeMillis() - createTime < time;
    }

    @Override
    public void setAdInfo(AdInfo info) {
        this.adInfo = info;
    }

    @Override
    public void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showRewardVideoAd(final Activity activity) {
        Log.d("UAD_LOG", "showRewardVideoAd this.adSource " + this.adSource);
        // The rest runs later on the main thread, so this method returns before anything is shown,
        // and interactionListener is read when the runnable runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adInfo != null) {
                    // Records how long the ad sat in cache, even when no branch below can show it.
                    adInfo.setCacheTime(getCacheTime());
                }
                // Counts every attempt, including those that end in the no-show report.
                UnionRewardAdCountUtils.addRewardAdCount();
                // ctest shares the adx path and needs adxAd to be set.
                if (("adx".equalsIgnoreCase(adSource) || "ctest".equalsIgnoreCase(adSource)) && adxAd != null) {
                    bindAdxAdListeners(adxAd, interactionListener);
                    adxAd.showRewardVideoAd(activity);
                } else if ("tt".equalsIgnoreCase(adSource) && ttAd != null) {
                    bindTtAdListeners(ttAd, interactionListener);
                    ttAd.showRewardVideoAd(activity);
                    // Clearing ttAd means a second call on this object finds ttAd null, falls
                    // through every branch and reports a no-show.
                    ttAd = null;
                } else if ("gdt".equalsIgnoreCase(adSource) &&  gdtAd != null) {
                    Log.d("UAD_LOG", "GDTHelper.showRewardVideoAd");
                    // gdt, ssp, the ymb/mvt/upy group and smb show through helpers, and no union
                    // listener is bound for them here.
                    AdLoader.showRewardVideoAd(gdtAd);
                } else if ("ssp".equalsIgnoreCase(adSource) ) {
                    BaiduAdHelper.showRewardVideo(baiduAd);
                }else if ("ks".equalsIgnoreCase(adSource) && ksAd != null) {
                    bindKsAdListeners(ksAd, interactionListener);
                    ksAd.showRewardVideoAd(activity, null);
                }else if("ymb".equalsIgnoreCase(adSource) || "mvt".equalsIgnoreCase(adSource) || "upy".equalsIgnoreCase(adSource)){
                    // Maps the source key to the name that TgSdkHelper takes: mvt to mobvista, upy
                    // to uniplay, ymb to yomob.
                    String source = "mvt".equalsIgnoreCase(adSource)?"mobvista":"upy".equalsIgnoreCase(adSource)?"uniplay":"ymb".equalsIgnoreCase(adSource)?"yomob":"yomob";
                    TgSdkHelper.showTgAd(activity, source, adInfo);
                }else if ("smb".equalsIgnoreCase(adSource)) {
                    SigmobAdHelper.showRewardVideoAd(sigmobAd, sigmobRequest, activity);
                } else {
                    Log.e("UAD_LOG", "noShowRewardVideoAd");
                    // Reached for unknown sources and for known sources whose ad object is null.
                    AdReporter.reportNoShow(adInfo, adSource);
                }
            }
        });
    }

    @Override
    public String source() {
        // Taken from adInfo rather than adSource; null when adInfo is unset.
        return adInfo != null ? adInfo.getSource() : null;
    }
}
