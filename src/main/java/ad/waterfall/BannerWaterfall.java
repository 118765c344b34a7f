/*
 * Walks a banner ad slot through an ordered list of fallback entries, one entry per failure. Each
 * onError call takes the head of adList, copies its settings onto the shared slot, removes it and
 * posts a load on the main thread. That load gets this object as its callback, so the next failure
 * moves one entry further down the list. onEvent instead reloads straight from the unit id the ad
 * manager holds for "gdt" or "tt", with no callback attached, so that path gets no further
 * fallback. isReady turns true once the list is used up.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * 瀑布流处理
 */
public class BannerWaterfall implements RewardVideoCallback {

    private UnionBannerAd.UnionBannerAdListener listener;

    private UnionAdSlot slot;
    /**
     * Holds the remaining entries, consumed from the front; the caller's list object is kept, not
     * copied, so removals here change it for the caller too.
     */
    private List<AdSetting.Data.As.Wf.So> adList;

    /**
     * Forwarded unchanged to every load started from onError; loads started by onEvent always pass
     * true instead.
     */
    private boolean isPreload;
    private Handler mainHandler;


    public BannerWaterfall(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> adList,
                           UnionBannerAd.UnionBannerAdListener listener, boolean isPreload) {
        this.slot = slot;
        this.listener = listener;
        this.adList = adList;
        this.isPreload = isPreload;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts the work to the main looper, so the unit id is set and the load started on the UI
     * thread whichever thread reported the failure. "gdt" goes to AdLoader; every other vendor
     * string, null included, goes to AdLoader2.
     */
    private void dispatchBanner(final String vendor, final String unitId, String rtbPriceReq) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(unitId);
                if ("gdt".equals(vendor)) {
                    AdLoader.loadBannerAd(slot, listener, BannerWaterfall.this, rtbPriceReq, isPreload);
                } else {
                    AdLoader2.loadBannerAd(slot, listener, BannerWaterfall.this, rtbPriceReq, isPreload);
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
            BLogger.d("UAD_LOG", "banner瀑布流串行请求列表长度： " + adList.size());
            final String vendor = adList.get(0).getId();
            final String unitId = adList.get(0).getSi();

            BLogger.d("UAD_LOG", "下一层banner广告位 " + unitId);
            slot.setAdCount(1);
            slot.setWf_sort("" + adList.get(0).getPos());
            slot.setWf_switch("1");
            slot.setValid_time(adList.get(0).getVt());
            slot.setCpm(adList.get(0).getCpm());
            // The head is removed before dispatching, so a later onError from this load picks the
            // following entry; a list of three entries allows at most three further loads.
            adList.remove(0);
            dispatchBanner(vendor, unitId, rtbPriceReq);

        }

    }

    @Override
    public void onEvent(String eventType, String rtbPriceReq) {
        if (slot != null && listener != null) {
            BLogger.d("UAD_LOG", "banner广告位 " + slot.getSlotId() + " 用 " + eventType + " 补余");
            slot.setAdCount(1);
            if ("__sdk__gdt".equals(eventType)) {
                slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                        "gdt"));
                AdLoader.loadBannerAd(slot, listener, null, "", true);
            } else {
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                        "tt"));
                AdLoader2.loadBannerAd(slot, listener, null, rtbPriceReq, true);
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
