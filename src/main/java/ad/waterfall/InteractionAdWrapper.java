/*
 * Wraps one interstitial-style ad from one of several ad networks (a TT full-screen video, a TT
 * express ad, a KS interstitial or a GDT unified interstitial) behind the UnionInteractionAd
 * interface. Each constructor stores a single network object and sets source, which later picks
 * the branch in render() and getType(). render() posts to the main thread, binds network-specific
 * listeners that forward show, click and close events to the caller's InteractionListener and to
 * AdReporter, then shows the ad on the current activity. A close event triggers preloading of the
 * next interaction ad for the same slot through AdWaterfallManager. createTime backs isValid() and
 * getCacheTime(), and the rendered flag lets render() act only once.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class InteractionAdWrapper implements UnionInteractionAd {
    /**
     * Bound to the main looper so the work in render(), including binding and showing, runs on the
     * UI thread whatever thread calls render().
     */
    private Handler handler;

    /**
     * Passed to preloadInteractionAdWf after a close; stays null when built through the GDT
     * constructor.
     */
    private UnionAdSlot adSlot;

    private UnionInteractionAd.InteractionListener interactionListener;

    /**
     * Compared case-insensitively with "tt", "ks" and "gdt" in render() and getType(); any other
     * value makes render() do nothing but mark itself rendered.
     */
    private String source;

    /**
     * Each constructor sets only one of these four; gdtAd can also be replaced later through
     * setUnifiedInterstitialAD.
     */
    private TTNativeExpressAd expressAd;
    private UnifiedInterstitialAD gdtAd;
    private KsInterstitialAd ksAd;
    private TTFullScreenVideoAd fullScreenVideoAd;

    private AdInfo adInfo;

    /**
     * Creation time in epoch millis, the base for the ad's age in isValid() and getCacheTime().
     */
    private long createTime = 0;

    /**
     * When true, the TT express and KS show callbacks skip reportShow but still call
     * reportImpress.
     */
    private boolean bidding; // 广告是否参与了bidding竞价

    /**
     * Set when the full-screen video reports a show and read at close to get how long it stayed on
     * screen; it is zero until then.
     */
    private long showTime = 0;

    public InteractionAdWrapper(TTFullScreenVideoAd ad, AdInfo adInfo, boolean bidding, UnionAdSlot adSlot) {
        this.handler = new Handler(Looper.getMainLooper());
        this.source = "tt";

        this.fullScreenVideoAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.bidding = bidding;
        this.adSlot = adSlot;
    }

    public InteractionAdWrapper(TTNativeExpressAd ad, AdInfo adInfo, boolean bidding, UnionAdSlot adSlot) {
        this.handler = new Handler(Looper.getMainLooper());
        this.source = "tt";

        this.expressAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.bidding = bidding;
        this.adSlot = adSlot;
    }

    public InteractionAdWrapper(KsInterstitialAd ad, AdInfo adInfo, boolean bidding, UnionAdSlot adSlot) {
        this.handler = new Handler(Looper.getMainLooper());
        this.source = "ks";

        this.ksAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.bidding = bidding;
        this.adSlot = adSlot;
    }

    /**
     * Unlike the other constructors, source comes from the caller, while adInfo, adSlot and
     * bidding stay unset; adInfo can be supplied afterwards through setAdInfo.
     */
    public InteractionAdWrapper(UnifiedInterstitialAD ad, String source) {
        this.handler = new Handler(Looper.getMainLooper());
        this.source = source;

        this.gdtAd = ad;
        this.createTime = System.currentTimeMillis();
    }


    /**
     * Called from render() just before the video is shown, so the callbacks are in place for its
     * first events; a null ad is ignored.
     */
    private void bindFullScreenVideoAd(TTFullScreenVideoAd ad) {
        if (null == ad) {
            return;
        }
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            // The full-screen ad has no view of its own, so the listener gets null for the clicked
            // view.
            @Override
            public void onAdVideoBarClick() {
                //视频头条的点击回调
                AdReporter.reportClick(adInfo);
                if (null != interactionListener) {
                    interactionListener.onAdClick(null);
                }
            }

            @Override
            public void onAdShow() {
                //视频头条的展示回调
                AdReporter.reportImpress(adInfo);
                showTime = System.currentTimeMillis();
                if (null != interactionListener) {
                    interactionListener.onAdShow(null);
                }
            }

            // Exposure is now minus showTime, e.g. shown at 10,000 ms and closed at 25,000 ms
            // gives 15,000 ms; the caller is notified before the close is reported and the next ad
            // is preloaded.
            @Override
            public void onAdClose() {
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - showTime);

                //视频头条的关闭回调
                if (null != interactionListener) {
                    interactionListener.onAdClose();
                }

                AdReporter.reportClose(adInfo);

                // 预加载广告
                AdWaterfallManager.getInstance().preloadInteractionAdWf(adSlot);
            }

            @Override
            public void onVideoComplete() {
                //视频播放完成
                AdReporter.reportComplete(adInfo);
            }

            @Override
            public void onSkippedVideo() {
                // 视频跳过
                AdReporter.reportSkip(adInfo);
            }
        });

        // Download callbacks are attached only when the ad's interaction type is a download.
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {

                // onDownloadActive fires repeatedly with progress, so these per-listener flags
                // keep the download start and finish reports to one each.
                boolean activeReported = false;
                boolean finishReported = false;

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
                    // Besides reporting install start, this stores adInfo through
                    // AdLoader2.cacheAdInfo under the ad's download package name, skipped when
                    // adInfo is null.
                    if (!finishReported) {
                        Log.d("UAD_LOG", "头条全屏视频广告下载完成");
                        AdReporter.reportInstallStart(adInfo);

                        if (null != adInfo) {
                            String adKey = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条全屏视频广告 " + adKey);
                            AdLoader2.cacheAdInfo(adKey, adInfo);
                        }

                        finishReported = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
    }

    /**
     * The express ad is only shown after the SDK reports a successful render; a render failure is
     * passed to the caller and nothing is shown.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        if (null == ad) {
            return;
        }
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                // 插屏广告关闭
                Log.d("UAD_LOG", "onAdDismiss");
                if (null != interactionListener) {
                    interactionListener.onAdClose();
                }

                AdReporter.reportClose(adInfo);

                // 预加载广告
                AdWaterfallManager.getInstance().preloadInteractionAdWf(adSlot);
            }

            @Override
            public void onAdClicked(View view, int type) {
                // 插屏广告点击
                Log.d("UAD_LOG", "头条模版信息流广告点击");
                if (null != interactionListener) {
                    interactionListener.onAdClick(view);
                }

                AdReporter.reportClick(adInfo);
            }

            // Records "tt" as the show source on adInfo before reporting, so the reports carry
            // where the ad was shown.
            @Override
            public void onAdShow(View view, int type) {
                // 插屏广告展示
                Log.d("UAD_LOG", "头条模版信息流广告展示");
                if (null != interactionListener) {
                    interactionListener.onAdShow(view);
                }

                if (null != adInfo) {
                    adInfo.setShowSource("tt");
                }

                if (!bidding) {
                    AdReporter.reportShow(adInfo);
                }
                AdReporter.reportImpress(adInfo);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d("UAD_LOG", "onRenderFail:" + msg);
                if (null != interactionListener) {
                    interactionListener.onRenderFail(view, msg, code);
                }
            }

            // Shows through the expressAd field rather than the parameter; render() passes that
            // same field here, so they match.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("UAD_LOG", "onRenderSuccess");
                if (null != interactionListener) {
                    interactionListener.onRenderSuccess(view, width, height);
                }
                // 渲染成功，展示广告
                expressAd.showInteractionExpressAd(UnionActivityUtils.getInstance().getCurrentActivity());
            }
        });

        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {

                boolean activeReported = false;
                boolean finishReported = false;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!activeReported) {
                        Log.d("UAD_LOG", "头条模版信息流广告下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        activeReported = true;
                    }

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条模版信息流广告下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!finishReported) {
                        Log.d("UAD_LOG", "头条模版信息流广告下载完成");
                        AdReporter.reportInstallStart(adInfo);

                        if (null != adInfo) {
                            String adKey = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条广告 " + adKey);
                            AdLoader2.cacheAdInfo(adKey, adInfo);
                        }

                        finishReported = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }

            });
        }
    }

    /**
     * Only click, close and show are acted on; the video and page callbacks are left empty.
     */
    private void bindKsAd(KsInterstitialAd ad) {
        if (null == ad) {
            return;
        }
        ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                // 插屏广告点击
                Log.d("UAD_LOG", "快手模版信息流广告点击");
                if (null != interactionListener) {
                    interactionListener.onAdClick(null);
                }

                AdReporter.reportClick(adInfo);
            }

            @Override
            public void onPageDismiss() {

            }

            @Override
            public void onVideoPlayEnd() {

            }

            @Override
            public void onVideoPlayError(int code, int extra) {

            }

            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onSkippedAd() {

            }

            // This close callback, not onPageDismiss, does the close handling: notify the caller,
            // report the close, then preload the next ad for the slot.
            @Override
            public void onAdClosed() {
                Log.d("UAD_LOG", "onPageDismiss");
                if (null != interactionListener) {
                    interactionListener.onAdClose();
                }

                AdReporter.reportClose(adInfo);

                // 预加载广告
                AdWaterfallManager.getInstance().preloadInteractionAdWf(adSlot);
            }

            // Mirrors the TT express show path, tagging adInfo with "ks" and skipping reportShow
            // for bidding ads.
            @Override
            public void onAdShow() {
                Log.d("UAD_LOG", "快手模版插屏广告展示");
                if (null != interactionListener) {
                    interactionListener.onAdShow(null);
                }

                if (null != adInfo) {
                    adInfo.setShowSource("ks");
                }

                if (!bidding) {
                    AdReporter.reportShow(adInfo);
                }
                AdReporter.reportImpress(adInfo);
            }
        });
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Age in whole seconds as a string, using integer division: 125,400 ms since creation gives
     * "125".
     */
    @Override
    public String getCacheTime() {
        return ((System.currentTimeMillis() - createTime) / 1000) + "";
    }

    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.getCpm() : "";
    }

    @Override
    public InteractionListener getInteractionListener() {
        return this.interactionListener;
    }


    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTitle() {
        return adInfo != null ? adInfo.getTitle() : "";
    }

    /**
     * The express ad is checked before the full-screen video; since render() clears
     * fullScreenVideoAd after showing it, this returns 0 for that case afterwards, and 0 for KS
     * ads or an unknown source.
     */
    @Override
    public int getType() {
        if ("tt".equalsIgnoreCase(source)
                && null != expressAd) {
            return expressAd.getInteractionType();
        }

        if ("tt".equalsIgnoreCase(source)
                && null != fullScreenVideoAd) {
            return fullScreenVideoAd.getInteractionType();
        }

        if ("gdt".equalsIgnoreCase(source)
                && null != gdtAd) {
            return gdtAd.getAdPatternType();
        }


        return 0;
    }

    @Override
    public UnifiedInterstitialAD getUnifiedInterstitialAD() {
        return gdtAd;
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    /**
     * Defaults to 20 minutes (1,200,000 ms); a positive valid time on adInfo, in milliseconds,
     * replaces it, e.g. 300,000 makes the ad expire five minutes after creation.
     */
    @Override
    public boolean isValid() {
        long validPeriod = 20 * 60 * 1000; // 广告的有效期为20分钟
        if (null != adInfo && adInfo.getValidTime() > 0) {
            validPeriod = adInfo.getValidTime();
        }
        return (System.currentTimeMillis() - createTime) < validPeriod;
    }

    /**
     * The express ad is destroyed and the GDT ad closed before being destroyed; for the
     * full-screen video only the reference is dropped, and ksAd is left as is.
     */
    @Override
    public void release() {
        if (null != this.expressAd) {
            this.expressAd.destroy();
            expressAd = null;
        }

        if (null != this.gdtAd) {
            this.gdtAd.close();
            this.gdtAd.destroy();
            gdtAd = null;
        }

        if (null != fullScreenVideoAd) {
            fullScreenVideoAd = null;
        }
    }

    @Override
    public void render() {
        // The rendered check sits inside the posted task, so several render() calls may queue
        // tasks, but they run one after another on the main thread and only the first does any
        // work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rendered) {
                    return;
                }

                if ("tt".equalsIgnoreCase(source)
                        && null != expressAd) {
                    bindExpressAd(expressAd);
                    // 渲染信息流广告
                    expressAd.render();
                } else if ("tt".equalsIgnoreCase(source)
                        && null != fullScreenVideoAd) {
                    // The video object is cleared right after showing, so a later release() has
                    // nothing to free for it and getType() no longer sees it.
                    bindFullScreenVideoAd(fullScreenVideoAd);
                    // 展示全屏视频广告
                    fullScreenVideoAd.showFullScreenVideoAd(
                            UnionActivityUtils.getInstance().getCurrentActivity(),
                            TTAdConstant.RitScenes.GAME_GIFT_BONUS,
                            null
                    );
                    fullScreenVideoAd = null;
                } else if ("ks".equalsIgnoreCase(source)
                        && null != ksAd) {
                    // The KS ad is handed to UnionAdManager2 together with adInfo and the current
                    // activity, after its listener has been bound.
                    bindKsAd(ksAd);
                    // 渲染快手插屏广告
                    UnionAdManager2.showInterstitialAd(ksAd,
                            adInfo,
                            UnionActivityUtils.getInstance().getCurrentActivity());
                } else if ("gdt".equalsIgnoreCase(source)
                        && null != gdtAd) {
                    // 渲染gdt插屏广告
                    AdLoader.showInterstitialAdWithInfo(gdtAd, adInfo, UnionActivityUtils.getInstance().getCurrentActivity());
                }

                // Set even when no branch matched, so a wrapper with an unknown source or a null
                // ad never tries again.
                rendered = true;
            }
        });
    }

    /**
     * Read and written only inside tasks posted to the main-thread handler.
     */
    private boolean rendered;

    @Override
    public void resume() {
    }

    /**
     * The bound listeners read adInfo when each event fires, so a replacement affects every report
     * sent after this call.
     */
    @Override
    public void setAdInfo(AdInfo adInfo){
        this.adInfo = adInfo;
    }

    /**
     * Callbacks read this field at event time, so a listener set after render() still gets the
     * events that come later.
     */
    @Override
    public void setInteractionListener(UnionInteractionAd.InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Replaces the GDT ad without changing source; render() and getType() use it only when source
     * is "gdt".
     */
    @Override
    public void setUnifiedInterstitialAD(UnifiedInterstitialAD ad) {
        this.gdtAd = ad;
    }

    /**
     * Takes the source from adInfo, not from the field returned by getSource(), and gives null
     * rather than "" when adInfo is unset.
     */
    @Override
    public String source() {
        return adInfo != null ? adInfo.getSource() : null;
    }

}
