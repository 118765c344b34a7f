/*
 * Wraps one loaded splash ad from tt, ks, gdt or adx behind the UnionSplashAd interface, with the
 * network picked by the adSource string. render puts the ad's view into a container the caller
 * supplies and binds the network's callbacks at that moment to whatever listener is set, so
 * setInteractionListener must be called first. tt and ks events are reported through AdReporter as
 * well as forwarded, while adx events are only forwarded. Cache age and expiry are measured from
 * construction time.
 */
package ad.waterfall;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.liquid.adx.sdk.LiquidSplashAd;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.UnionSplashAd;
import com.liquid.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.splash.SplashAD;

import java.util.concurrent.atomic.AtomicInteger;

public class SplashAdImpl implements UnionSplashAd {

    private static AtomicInteger splashShowCount = new AtomicInteger(0), splashErrorCount = new AtomicInteger(0);

    private SplashAD gdtSplashAd;
    private TTSplashAd ttSplashAd;
    private KsSplashScreenAd ksSplashAd;
    private LiquidSplashAd adxSplashAd;
    private AdInfo adInfo;

    /**
     * Read when render binds callbacks, so it must be set before render to receive this ad's
     * events.
     */
    private InteractionListener interactionListener;
    private long createTime = 0L;
    /**
     * Compared case-insensitively in render; an unknown value makes render return false.
     */
    private String adSource;

    public SplashAdImpl(TTSplashAd splashAd, AdInfo adInfo) {
        createTime = System.currentTimeMillis();
        adSource = "tt";
        this.ttSplashAd = splashAd;
        this.adInfo = adInfo;
    }

    public SplashAdImpl(KsSplashScreenAd splashAd, AdInfo adInfo) {
        createTime = System.currentTimeMillis();
        adSource = "ks";
        this.ksSplashAd = splashAd;
        this.adInfo = adInfo;
    }

    /**
     * Serves sources whose ad object is supplied afterwards, such as gdt through setSplashAd.
     */
    public SplashAdImpl(AdInfo adInfo, String source) {
        createTime = System.currentTimeMillis();
        this.adInfo = adInfo;
        adSource = source;
    }

    /**
     * Reports each tt splash event, then forwards it with the view tt supplies; the type int is
     * only logged on show.
     */
    private void bindTtAdListeners(TTSplashAd splashAd, final InteractionListener interactionListener) {
        if (splashAd == null) {
            return;
        }
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdClick(view);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("UAD_LOG", "TYPE=" + type);
                AdReporter.reportImpress(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdShow(view);
                }
            }

            @Override
            public void onAdSkip() {
                AdReporter.reportSkip(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                // The countdown ending has its own report, separate from a skip.
                AdReporter.reportTimeover(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdTimeOver();
                }
            }
        });

        // Download ads only. The flags limit the download-start and install-start reports to one
        // each for this listener.
        if (splashAd != null && splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            splashAd.setDownloadListener(new TTAppDownloadListener() {
                private boolean started = false, finished = false;

                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!started) {
                        Log.d("UAD_LOG", "头条开屏广告下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        started = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    // Only logged; started stays true, so a retried download does not report a
                    // second start.
                    Log.d("UAD_LOG", "头条开屏广告下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!finished) {
                        Log.d("UAD_LOG", "头条开屏广告下载完成");
                        AdReporter.reportInstallStart(adInfo);
                        if (adInfo != null) {
                            // Caches adInfo in AdLoader2 under the download package name. A null
                            // adInfo still gets the install-start report but no cache entry.
                            String key = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条开屏广告 " + key);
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
     * ADX events are only forwarded, with no AdReporter calls, matching the reward video ADX
     * path.
     */
    private void bindAdxAdListeners(LiquidSplashAd adxSplashAd, final InteractionListener interactionListener) {
        // With no adx ad attached, nothing is bound and the listener receives no events.
        if (adxSplashAd == null) {
            return;
        }
        adxSplashAd.setInteractionListener(new LiquidSplashAd.InteractionListener() {

            @Override
            public void onAdShow(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(view);
                }
            }

            @Override
            public void onAdClick(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdClick(view);
                }
            }

            @Override
            public void onAdSkip() {
                if (interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (interactionListener != null) {
                    interactionListener.onAdTimeOver();
                }
            }
        });
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since construction, with the remainder dropped: 59,999 ms gives "59".
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.getCpm() : "0";
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public SplashAD getSplashAD() {
        return gdtSplashAd;
    }

    @Override
    public TTSplashAd getTTSplashAd() {
        return ttSplashAd;
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    @Override
    public boolean isValid() {
        // Uses adInfo's valid time when it is positive, otherwise 600,000 ms (10 minutes). With
        // validTime 30,000, an ad created 30,000 ms ago is no longer valid.
        long time = adInfo != null && adInfo.getValidTime() > 0 ? adInfo.getValidTime() : 10 * 60 * 1000L;
        BLogger.d("UAD_LOG","isValid time= "+time);
        return System.currentTimeMillis() - createTime < time;
    }

    @Override
    public boolean render(ViewGroup container) {
        if (container == null) {
            // A null container fails before any reporting, so nothing is counted as shown.
            return false;
        }
        // adx is rendered without AdReporter.reportShow, unlike the tt, gdt and ks branches.
        if ("adx".equalsIgnoreCase(adSource) && adxSplashAd != null) {
            bindAdxAdListeners(adxSplashAd, interactionListener);
            // Clearing first leaves only this splash view in a container that was already used.
            container.removeAllViews();
            container.addView(adxSplashAd.getView());
            return true;
        }
        if ("tt".equalsIgnoreCase(adSource) && ttSplashAd != null) {
            // The show is reported when the view is placed; the impression is reported later, from
            // tt's onAdShow callback.
            AdReporter.reportShow(adInfo);
            bindTtAdListeners(ttSplashAd, interactionListener);
            container.removeAllViews();
            container.addView(ttSplashAd.getSplashView());
            return true;
        }
        if ("gdt".equalsIgnoreCase(adSource) && gdtSplashAd != null) {
            AdReporter.reportShow(adInfo);
            // The gdt ad is handed to AdLoader with the container. This method neither clears the
            // container nor binds callbacks for gdt.
            AdLoader.showSplashAd(container, gdtSplashAd);
            return true;
        }
        if ("ks".equalsIgnoreCase(adSource) && ksSplashAd != null) {
            AdReporter.reportShow(adInfo);
            container.removeAllViews();
            // The ks view is built for the current activity from UnionActivityUtils, and its
            // callbacks are given inline rather than bound in a separate method.
            View splashView = ksSplashAd.getView(UnionActivityUtils.getInstance().getCurrentActivity(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdShowError(int i, String s) {
                    // A show error is forwarded as onAdSkip, with the code and message dropped and
                    // nothing reported.
                    if (interactionListener != null) {
                        interactionListener.onAdSkip();
                    }
                }

                @Override
                public void onAdShowStart() {
                    AdReporter.reportImpress(adInfo);
                    if (interactionListener != null) {
                        // ks gives no view, so onAdShow and onAdClick receive null.
                        interactionListener.onAdShow(null);
                    }
                }

                @Override
                public void onAdShowEnd() {
                    if (interactionListener != null) {
                        // The normal end of a ks splash maps to onAdTimeOver, without the timeover
                        // report that tt sends.
                        interactionListener.onAdTimeOver();
                    }
                }

                @Override
                public void onAdClicked() {
                    AdReporter.reportClick(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null);
                    }
                }

                // The download tip dialog events are ignored.
                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onDownloadTipsDialogCancel() {

                }

                @Override
                public void onSkippedAd() {
                    // A ks skip is forwarded without AdReporter.reportSkip, unlike tt.
                    if (interactionListener != null) {
                        interactionListener.onAdSkip();
                    }
                }
            });
            // Makes the ks view fill the container in both directions.
            splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(splashView);
            return true;
        }

        // Reached for unknown sources, or when the matching ad object is null; nothing is added or
        // reported.
        return false;
    }


    @Override
    public void setAdInfo(AdInfo info) {
        this.adInfo = info;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void setSplashAd(SplashAD splashAd) {
        // Supplies the gdt ad that render needs when adSource is gdt.
        this.gdtSplashAd = splashAd;
    }

    @Override
    public String source() {
        // Taken from adInfo, not adSource; null when adInfo is unset.
        return adInfo != null ? adInfo.getSource() : null;
    }
}
