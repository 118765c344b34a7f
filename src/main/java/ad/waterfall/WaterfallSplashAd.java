/*
 * Runs a splash-ad waterfall over a list of layers supplied by the caller. Each onError takes the
 * list's head, copies its sort, valid time and CPM onto the slot, removes it, and posts a load for
 * that platform to the main thread with this object as the callback. onEvent instead loads the one
 * platform named by the event, using the unit id from the adx manager and no waterfall callback.
 * isReady() reports true once the list is empty; show, onReward and onAdLoaded do nothing.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;

import java.util.List;

/**
 * 开屏广告混排
 */
public class WaterfallSplashAd implements RewardVideoCallback {

    private UnionAdSlot adSlot;
    private UnionSplashAd.UnionSplashAdListener splashListener;
    /**
     * Only the reference is stored, so removals in onError also shrink the caller's list.
     */
    private List<AdSetting.Data.As.Wf.So> adList;
    private boolean preload;
    private long timeout;
    private Handler mainHandler;

    public WaterfallSplashAd(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> adList, UnionSplashAd.UnionSplashAdListener splashListener, boolean preload, long timeout) {
        this.adSlot = adSlot;
        this.splashListener = splashListener;
        this.adList = adList;
        this.preload = preload;
        this.timeout = timeout;

        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void loadPlatform(String slotKey, String unitId, String finalPosId) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Loads are posted to the main looper. Only the gdt, tt and ks keys start a load; any
        // other key loads nothing.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                adSlot.setUnitId(unitId);
                if ("gdt".equals(slotKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    AdLoader.loadSplashAd(adSlot, splashListener, WaterfallSplashAd.this, finalPosId, timeout, preload);
                } else if ("tt".equals(slotKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    AdLoader2.loadSplashAd(adSlot, splashListener, WaterfallSplashAd.this, finalPosId, timeout, preload);
                } else if ("ks".equals(slotKey)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    UnionAdManager2.loadSplashAd(adSlot, splashListener, WaterfallSplashAd.this, finalPosId, timeout, preload);
                }
            }
        });
    }

    @Override
    public void onError(String errorMessage) {
        // A null slot, listener or list, or an empty list, ends the waterfall without a load.
        if (adSlot == null || splashListener == null || adList == null || adList.size() == 0) {
            return;
        }
        BLogger.d("UAD_LOG","开屏瀑布流串行请求列表长度： " + adList.size());

        String slotKey = adList.get(0).getId();
        String unitId = adList.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流开屏广告位 " + adSlot.getSlotId() + " 用 " + slotKey + " 补余");

        adSlot.setAdCount(1);
        adSlot.setWf_sort(adList.get(0).getPos()+"");
        adSlot.setWf_switch("1");
        adSlot.setValid_time(adList.get(0).getVt());
        adSlot.setCpm(adList.get(0).getCpm());

        // The head is removed only after all its fields are read, and the error message becomes
        // the next load's finalPosId.
        adList.remove(0);
        loadPlatform(slotKey, unitId, errorMessage);
    }

    @Override
    public void onEvent(String eventName, String finalPosId) {
        if (adSlot == null || splashListener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "开屏广告位 " + adSlot.getSlotId() + " 用 " + eventName + " 补余");
        adSlot.setAdCount(1);
        // Only "__sdk__gdt" and "__sdk__ks" are matched, and anything else loads tt. Only the gdt
        // branch sets the app id; ks and tt keep whatever the slot already holds. Null is passed
        // as the callback, so these loads cannot call back into this object.
        if ("__sdk__gdt".equals(eventName)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            AdLoader.loadSplashAd(adSlot, splashListener, null, finalPosId, timeout, preload);
        } else if ("__sdk__ks".equals(eventName)) {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            UnionAdManager2.loadSplashAd(adSlot, splashListener, null, finalPosId, timeout, preload);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            AdLoader2.loadSplashAd(adSlot, splashListener, null, finalPosId, timeout, preload);
        }
    }

    @Override
    public void onAdLoaded(List<String> rewardVideoAdList, UnionRewardVideoAd video) {

    }

    @Override
    public boolean isReady() {
        // Uses the same test as onError, so true means no layer is left to try.
        if (adSlot == null || splashListener == null || adList == null || adList.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void onReward(String finalPosId) {

    }
}
