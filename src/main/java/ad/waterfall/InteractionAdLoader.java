/*
 * Recovers an interaction slot after its first network fails. onError sets the ready flag and
 * picks the other network: gdt after "tt", tt for anything else. onEvent writes that network's ids
 * and an ad count of 1 into the shared slot. It then calls the network's loader with the caller's
 * listener and no callback.
 */
package ad.waterfall;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class InteractionAdLoader implements RewardVideoCallback {

    private UnionAdSlot slot;
    private UnionInteractionAd.UnionInteractionAdListener listener;
    private boolean started;

    public InteractionAdLoader(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    public void onError(String sdkName) {
        // Set before the null checks in onEvent, so isReady is true after any error even if no
        // fallback load is made.
        started = true;
        String eventName;
        // Only "tt", in any case, switches to "__sdk__gdt". Null or any other name, such as "gdt",
        // gives "__sdk__tt".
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
        Log.d("UAD_LOG", "信息流广告位 " + slot.getSlotId() + " 用 " + event + " 补余");
        slot.setAdCount(1);
        // Only the gdt branch also sets the app id; the tt branch changes only the unit id.
        if ("__sdk__gdt".equals(event)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));


            // Passing null as the callback means a failure of this load does not come back to this
            // object.
            AdLoader.loadInteractionAd(slot, listener, null, sdkName, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            //补充投穿山甲
            AdLoader2.loadInteractionAd(slot, listener, null, sdkName, false);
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
