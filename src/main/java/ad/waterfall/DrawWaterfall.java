/*
 * Walks a draw-video ad slot through an ordered list of fallback entries, one entry per failure,
 * supporting the vendors "gdt", "tt" and "ks". onError pops the head of adList, writes its
 * position, valid time and cpm onto the shared slot, and posts a load on the main thread with this
 * object as callback. A further failure from that load repeats the step with the next entry.
 * onEvent loads once from the unit id the ad manager holds for the named vendor and passes no
 * callback. isReady turns true once the list is empty.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * 瀑布流处理
 */
public class DrawWaterfall implements RewardVideoCallback {

    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;

    private UnionAdSlot slot;
    /**
     * Kept by reference and consumed from the front, so the caller sees the removals.
     */
    private List<AdSetting.Data.As.Wf.So> adList;

    private boolean isPreload;
    private Handler mainHandler;


    public DrawWaterfall(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> adList,
                         UnionDrawVideoAd.UnionDrawVideoAdListener listener, boolean isPreload) {
        this.slot = slot;
        this.listener = listener;
        this.adList = adList;
        this.isPreload = isPreload;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main looper. Only "gdt", "tt" and "ks" start a load, and the "ks" branch sends
     * an empty price string instead of rtbPriceReq. Any other vendor string leaves its entry
     * consumed with nothing requested.
     */
    private void dispatchDraw(final String vendor, final String unitId, String rtbPriceReq) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(unitId);
                if ("gdt".equals(vendor)) {
                    AdLoader.loadDrawVideoAd(slot, DrawWaterfall.this, listener, rtbPriceReq, isPreload);
                } else if ("tt".equals(vendor)) {
                    AdLoader2.loadDrawVideoAd(slot, DrawWaterfall.this, listener, rtbPriceReq, isPreload);
                } else if ("ks".equals(vendor)) {
                    UnionAdManager2.loadDrawVideoAd(slot, DrawWaterfall.this, listener, "", isPreload);
                }
            }
        });

    }


    @Override
    public void onError(String rtbPriceReq) {
        if (slot != null && listener != null) {
            if (adList == null || adList.size() == 0) {
                return;
            }
            BLogger.d("UAD_LOG", "draw瀑布流串行请求列表长度： " + adList.size());
            final String vendor = adList.get(0).getId();
            final String unitId = adList.get(0).getSi();

            BLogger.d("UAD_LOG", "瀑布流draw广告位 " + unitId + " 用 " + vendor + " 补余");
            slot.setWf_sort("" + adList.get(0).getPos());
            slot.setWf_switch("1");
            slot.setValid_time(adList.get(0).getVt());
            slot.setCpm(adList.get(0).getCpm());
            // The head is dropped before the load starts, so the next failure reads the following
            // entry; e.g. entries A, B, C give loads of A, then B, then C on successive errors.
            adList.remove(0);
            dispatchDraw(vendor, unitId, rtbPriceReq);

        }

    }

    @Override
    public void onEvent(String eventType, String rtbPriceReq) {
        if (slot != null && listener != null) {
            BLogger.d("UAD_LOG", "draw广告位 " + slot.getSlotId() + " 用 " + eventType + " 补余");
            if ("__sdk__gdt".equals(eventType)) {
                slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                        "gdt"));
                AdLoader.loadDrawVideoAd(slot, null, listener, "", true);
            } else if ("__sdk__ks".equals(eventType)) {
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                        "ks"));
                UnionAdManager2.loadDrawVideoAd(slot, null, listener, "", true);
            } else {
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                        "tt"));
                AdLoader2.loadDrawVideoAd(slot, null, listener, rtbPriceReq, true);
            }
        }

    }

    @Override
    public void onAdLoaded(List<String> ads, UnionRewardVideoAd rewardVideoAd) {

    }

    @Override
    public void onReward(String s) {

    }

    @Override
    public boolean isReady() {
        if (slot != null && listener != null) {
            if (adList != null && adList.size() != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void show() {

    }
}
