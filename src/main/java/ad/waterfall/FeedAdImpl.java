/*
 * Wraps the single network ad its constructor received: each constructor sets one ad field and
 * leaves the others null. For the exchange, Kuaishou and Pangle express ads, the constructor binds
 * the network's listener to clicked and shown. These report to AdReporter, pass the event on to
 * the caller's InteractionListener and, when a slot was given, ask AdWaterfallManager to preload
 * that slot's feed waterfall. Validity and cache age are counted from when the wrapper was built.
 */
package ad.waterfall;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.liquid.adx.sdk.LiquidFeedAd;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * A loaded feed ad of one network, with its AdInfo. The template ads (Pangle express, GDT express,
 * Kuaishou, the exchange's own) give a view to add; a Pangle express ad is rendered by render(). The
 * Pangle express, Kuaishou and exchange ads report their show and click themselves, and a show also
 * refills the slot's waterfall cache. GDT's express feed reports through its loader (AdLoader),
 * which reads the listeners here.
 */
public class FeedAdImpl implements UnionFeedAd {
    private TTNativeExpressAd ttExpressAd;
    private TTFeedAd ttFeedAd;
    private NativeExpressADView gdtExpressAd;
    private NativeUnifiedADData gdtNativeAd;
    private KsFeedAd ksFeedAd;
    private NativeResponse baiduAd;
    private LiquidFeedAd adxAd;
    private AdInfo adInfo;
    /**
     * Given only through the Pangle express, Kuaishou and Baidu constructors; false for the rest.
     */
    private boolean preload;
    /**
     * Null for the Pangle feed and both GDT constructors; shown refills the waterfall only when it
     * is set.
     */
    private UnionAdSlot adSlot;
    /**
     * Taken when the wrapper is built, not when the network finished loading, so age and validity
     * start here.
     */
    private final long createTime = System.currentTimeMillis();
    private InteractionListener interactionListener;
    private DislikeCallback dislikeCallback;

    public FeedAdImpl(LiquidFeedAd adxAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.adxAd = adxAd;
        this.adInfo = adInfo;
        this.adSlot = adSlot;
        // Both exchange callbacks go through the shared clicked and shown; the type argument is
        // ignored.
        adxAd.setInteractionListener(new LiquidFeedAd.InteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                clicked(view);
            }

            @Override
            public void onAdShow(View view, int type) {
                shown(view);
            }
        });
    }

    /**
     * No listener is bound for a self-rendered Pangle feed ad, so this class reports neither its
     * click nor its show.
     */
    public FeedAdImpl(TTFeedAd ttFeedAd, AdInfo adInfo) {
        this.ttFeedAd = ttFeedAd;
        this.adInfo = adInfo;
    }

    public FeedAdImpl(NativeExpressADView gdtExpressAd, AdInfo adInfo) {
        this.gdtExpressAd = gdtExpressAd;
        this.adInfo = adInfo;
    }

    /**
     * No listener is bound here either, and getView returns null for this ad.
     */
    public FeedAdImpl(NativeUnifiedADData gdtNativeAd, AdInfo adInfo) {
        this.gdtNativeAd = gdtNativeAd;
        this.adInfo = adInfo;
    }

    public FeedAdImpl(TTNativeExpressAd ttExpressAd, AdInfo adInfo, boolean preload, UnionAdSlot adSlot) {
        this.ttExpressAd = ttExpressAd;
        this.adInfo = adInfo;
        this.preload = preload;
        this.adSlot = adSlot;
        // The listener is bound before any render() call, so the first show and click are caught.
        bindTtExpressListener();
    }

    public FeedAdImpl(KsFeedAd ksFeedAd, AdInfo adInfo, boolean preload, UnionAdSlot adSlot) {
        this.ksFeedAd = ksFeedAd;
        this.adInfo = adInfo;
        this.preload = preload;
        this.adSlot = adSlot;
        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                // Kuaishou passes no view, so the caller's listener receives null.
                clicked(null);
            }

            @Override
            public void onAdShow() {
                shown(null);
            }
        });
    }

    /**
     * Stores the slot and the preload flag but binds no listener, so this class does not reach
     * clicked or shown for a Baidu ad.
     */
    public FeedAdImpl(NativeResponse baiduAd, AdInfo adInfo, boolean preload, UnionAdSlot adSlot) {
        this.baiduAd = baiduAd;
        this.adInfo = adInfo;
        this.preload = preload;
        this.adSlot = adSlot;
    }

    private void clicked(View view) {
        // The click is reported for every ad, preloaded or not, before the caller hears of it.
        AdReporter.reportClick(adInfo);
        if (interactionListener != null) {
            interactionListener.onAdClick(view);
        }
    }

    /**
     * A preloaded ad was reported as shown when it was taken from the cache, so only a live one
     * reports ad_show here; the impression is always reported.
     */
    private void shown(View view) {
        if (!preload) {
            AdReporter.reportShow(adInfo);
        }
        AdReporter.reportImpress(adInfo);
        if (interactionListener != null) {
            interactionListener.onAdShow(view);
        }
        // Each show with a known slot asks the manager to preload the feed waterfall again.
        if (adSlot != null) {
            AdWaterfallManager.getInstance().preloadFeedWf(adSlot);
        }
    }

    private void bindTtExpressListener() {
        ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                clicked(view);
            }

            @Override
            public void onAdShow(View view, int type) {
                shown(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render counts as a no-show under the tt source; the caller's listener
                // is not told.
                AdReporter.reportNoShow(adInfo, "tt");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
    }

    /** The view to add to the screen; a self-rendered Pangle ad gives its media view, GDT and Baidu ones null. */
    @Override
    public View getView() {
        // The first non-null ad field decides the view; since each constructor sets one field,
        // exactly one branch or the final null applies.
        if (ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if (gdtExpressAd != null) {
            return gdtExpressAd;
        }
        if (ttFeedAd != null) {
            return ttFeedAd.getAdView();
        }
        if (adxAd != null) {
            // Exchange and Kuaishou views are built with the ad tool's context, not with an
            // activity.
            return adxAd.getView(AdUnionTool.getAdTool().getContext());
        }
        if (ksFeedAd != null) {
            return ksFeedAd.getFeedView(AdUnionTool.getAdTool().getContext());
        }
        return null;
    }

    @Override
    public void render() {
        // Only a Pangle express ad needs rendering; for every other ad this does nothing.
        if (ttExpressAd != null) {
            ttExpressAd.render();
        }
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public DislikeCallback getDislikeCallback() {
        return dislikeCallback;
    }

    @Override
    public void setDislikeCallback(DislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    @Override
    public String getCpm() {
        // "0" only when there is no AdInfo; an AdInfo without a cpm gives null.
        return adInfo != null ? adInfo.getCpm() : "0";
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since the wrapper was built: 90500 ms gives "90".
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    @Override
    public String source() {
        return adInfo != null ? adInfo.getSource() : null;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /** Valid for the AdInfo's valid time, 10 minutes when it has none. */
    @Override
    public boolean isValid() {
        // With no valid time the limit is 600000 ms, so an ad wrapped 11 minutes ago (660000 ms)
        // is invalid; a negative valid time also falls back to 10 minutes.
        long time = adInfo != null && adInfo.getValidTime() > 0 ? adInfo.getValidTime() : 10 * 60 * 1000L;
        return System.currentTimeMillis() - createTime < time;
    }
}
