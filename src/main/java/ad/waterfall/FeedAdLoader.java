/*
 * Recovers a feed slot after its first network fails. onError sets the ready flag and picks the
 * other network. onEvent reconfigures the shared slot and dispatches to a loader, choosing between
 * a plain and an express gdt feed by slot type. Loaders receive null instead of this object, so
 * each onError call triggers one fallback.
 */
package ad.waterfall;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class FeedAdLoader implements RewardVideoCallback {

    private UnionAdSlot slot;
    private UnionFeedAd.UnionFeedAdListener listener;

    private boolean started;


    public FeedAdLoader(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    public void onError(String sdkName) {

        // The flag is set before anything else, so isReady returns true even when onEvent later
        // exits early because the slot or listener is null.
        started = true;
        String eventName;
        // Only "tt", in any case, maps to "__sdk__gdt". Any other name, including null, maps to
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
        Log.d("UAD_LOG", "信息流广告位 " + slot.getSlotId() + " 用 " + event + " 补余");
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(event)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Slot type 1 uses loadFeedAd, which takes no trailing flag. Any other value, for
            // example 2, goes to loadExpressFeedAd.
            if (slot.getSlotType()==1){
                AdLoader.loadFeedAd(slot, listener, null, "");
            } else {
                //其他方式
                //补充投广点通
                AdLoader.loadExpressFeedAd(slot, listener, null, "", false);
            }
        } else if ("__sdk__ssp".equals(event)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            //补充投ssp
            BaiduAdHelper.loadFeedAd(slot, listener, null, sdkName, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            //补充投穿山甲
            AdLoader2.loadFeedAd4(slot, listener, null, sdkName, false);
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
