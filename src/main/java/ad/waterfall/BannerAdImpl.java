package ad.waterfall;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * A loaded banner of Pangle (an express ad) or GDT (a banner view), with its AdInfo. Its report
 * values and validity come from the AdInfo and the load time.
 */
public class BannerAdImpl implements UnionBannerAd {
    private TTNativeExpressAd ttAd;
    private UnifiedBannerView gdtAd;
    private AdInfo adInfo;
    private final UnionAdSlot adSlot;
    /**
     * Taken when the wrapper is built, so cache time and validity count from then, not from the
     * network's load.
     */
    private final long createTime = System.currentTimeMillis();

    public BannerAdImpl(TTNativeExpressAd ttAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.ttAd = ttAd;
        this.adInfo = adInfo;
        this.adSlot = adSlot;
    }

    public BannerAdImpl(UnifiedBannerView gdtAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.gdtAd = gdtAd;
        this.adInfo = adInfo;
        this.adSlot = adSlot;
    }

    @Override
    public String getCpm() {
        // "0" without an AdInfo, while getWfSort gives "" and source gives null.
        return adInfo != null ? adInfo.getCpm() : "0";
    }

    @Override
    public String getCacheTime() {
        // Whole seconds, cut down: 59999 ms gives "59".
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
        // 10 * 60 * 1000 = 600000 ms; a valid time of 0 or below takes this default.
        long time = adInfo != null && adInfo.getValidTime() > 0 ? adInfo.getValidTime() : 10 * 60 * 1000L;
        return System.currentTimeMillis() - createTime < time;
    }
}
