/*
 * Gives a splash slot a single fallback load. onError marks the waterfall as used and reloads from
 * the other vendor's unit id. onEvent performs the load with no callback, so no further fallback
 * follows.
 */
package ad.waterfall;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;

import java.util.List;

public class SplashWaterfall implements RewardVideoCallback {

    private UnionSplashAd.UnionSplashAdListener listener;
    private UnionAdSlot slot;
    private long timeout;
    //出错走补余后置为true
    private boolean hasLoaded;

    public SplashWaterfall(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        this.slot = slot;
        this.listener = listener;
        this.timeout = timeout;
    }

    @Override
    public void onReward(String s) {

    }

    @Override
    public void onError(String error) {
        // The error string picks the fallback and is also passed on as the price argument. "tt",
        // compared ignoring case, switches to "gdt"; any other value, null included, switches to
        // "tt".
        hasLoaded = true;
        onEvent("tt".equalsIgnoreCase(error) ? "__sdk__gdt" : "__sdk__tt", error);
    }

    @Override
    public void onEvent(String eventType, String rtbPriceReq) {
        if (slot != null && listener != null) {
            Log.d("UAD_LOG", "开屏广告位 " + slot.getSlotId() + " 用 " + eventType + " 补余");
            slot.setAdCount(1);
            if ("__sdk__gdt".equals(eventType)) {
                slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
                AdLoader.loadSplashAd(slot, listener, null, rtbPriceReq, timeout, false);
            } else {
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
                AdLoader2.loadSplashAd(slot, listener, null, rtbPriceReq, timeout, false);
            }
        }
    }

    @Override
    public void onAdLoaded(List<String> ads, UnionRewardVideoAd rewardVideoAd) {

    }

    @Override
    public boolean isReady() {
        // True only after onError has run at least once.
        return hasLoaded;
    }

    @Override
    public void show() {

    }
}
