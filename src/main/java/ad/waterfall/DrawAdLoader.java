/*
 * Moves a draw-video slot through a cycle of networks on each failure. onError maps the failed
 * name to the next event in the order tt → gdt → ks → tt. onEvent then points the slot at that
 * network's unit id and calls its loader with this object as the callback. An error counter makes
 * isReady turn true from the second error onward.
 */
package ad.waterfall;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class DrawAdLoader implements RewardVideoCallback {

    private UnionAdSlot slot;
    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;

    /**
     * Counts onError calls; it is never capped or reset.
     */
    private int times;
    private boolean started;


    public DrawAdLoader(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    public void onError(String sdkName) {
        times = times+1;
        // The first error leaves started false and the second sets it, so isReady stays false
        // through one retry. For example, after errors from tt and then gdt, times is 2 and the
        // loader is ready.
        if (times>=2) {
            started = true;
        }
        String eventName;
        if ("tt".equalsIgnoreCase(sdkName)) {
            eventName = "__sdk__gdt";
        } else if ("gdt".equalsIgnoreCase(sdkName)) {
            eventName = "__sdk__ks";
        } else if ("ks".equalsIgnoreCase(sdkName)) {
            eventName = "__sdk__tt";
        } else {
            // Null or unknown names restart the cycle at "__sdk__tt", the same as "ks".
            eventName = "__sdk__tt";
        }

        onEvent(eventName, sdkName);
    }

    @Override
    public void onEvent(String event, String sdkName) {
        if (slot == null || listener == null) {
            return;
        }
        // Unlike the banner and feed loaders, this path leaves the slot's ad count as it was.
        Log.d("UAD_LOG", "draw广告位 " + slot.getSlotId() + " 用 " + event + " 补余");

        // Each branch passes this object to the loader, unlike the banner path, which passes null.
        if ("__sdk__gdt".equals(event)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            //补充投广点通
            AdLoader.loadDrawVideoAd(slot, this, listener, sdkName, false);
        } else if ("__sdk__ks".equals(event)) {

            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            //补充投快手
            UnionAdManager2.loadDrawVideoAd(slot, this, listener, sdkName, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            //补充投穿山甲
            AdLoader2.loadDrawVideoAd(slot, this, listener, sdkName, false);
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
