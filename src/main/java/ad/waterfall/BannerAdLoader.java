/*
 * Fills a banner slot from a second ad network after the first one fails. onError picks the other
 * network and passes it to onEvent. onEvent rewrites the shared slot's ad count, app id and unit
 * id, then hands the slot and the caller's listener to the matching loader. Readiness is only a
 * flag that the first error sets.
 */
package ad.waterfall;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class BannerAdLoader implements RewardVideoCallback {

    private UnionAdSlot slot;
    private UnionBannerAd.UnionBannerAdListener listener;
    /**
     * Set to true by the first onError call and never reset, so isReady reports whether a fallback
     * has been tried.
     */
    private boolean started;


    public BannerAdLoader(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }


    @Override
    public void onError(String sdkName) {
        started = true;
        String eventName;
        // Only "tt", in any case, maps to "__sdk__gdt". Every other name, including null, falls to
        // "__sdk__tt".
        if ("tt".equalsIgnoreCase(sdkName)) {
            eventName = "__sdk__gdt";
        } else {
            eventName = "__sdk__tt";
        }
        onEvent(eventName, sdkName);
    }

    @Override
    public void onEvent(String event, String sdkName) {
        if (slot == null || listener == null) {
            return;
        }
        Log.d("UAD_LOG", "banner广告位 " + slot.getSlotId() + " 用 " + event + " 补余");
        // The slot object is the one passed to the constructor, so the caller sees the ad count of
        // 1 and the new unit id after this call.
        slot.setAdCount(1);

        // Loaders get null as their callback, so this object hears of no further failures and each
        // onError triggers exactly one fallback.
        if ("__sdk__gdt".equals(event)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            //补充投广点通
            AdLoader.loadBannerAd(slot, listener, null, "", false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            //补充投穿山甲
            AdLoader2.loadBannerAd(slot, listener, null, sdkName, false);
        }
    }

    @Override
    public void onAdLoaded(List<String> sdkList, UnionRewardVideoAd priorityAd) {

    }

    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public void show() {

    }

    @Override
    public void onReward(String sdkName) {

    }
}
