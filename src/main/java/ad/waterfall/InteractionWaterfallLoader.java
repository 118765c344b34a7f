/*
 * Runs a waterfall of fallback interstitial-ad requests over one shared UnionAdSlot. Loads started
 * by loadWithPlatform get this loader as their callback, so a failure can return to onError.
 * onError takes the first remaining entry, copies its sort position, valid time, slot type and CPM
 * into the slot, and posts a load for that entry's platform on the main thread. onEvent fills the
 * slot from a named source instead, looking up the unit ID per slot. The slot type written in
 * onError later decides which "tt" loader runs, so that write has to come before the load is
 * posted.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class InteractionWaterfallLoader implements RewardVideoCallback {
    private UnionAdSlot slot;
    /**
     * Entries still to try, taken from the front; the constructor keeps the caller's list itself,
     * so each removal also shortens the caller's list.
     */
    private List<AdSetting.Data.As.Wf.So> waterfallItems;
    private Handler mainHandler;
    private UnionInteractionAd.UnionInteractionAdListener listener;
    /**
     * Passed to every waterfall load, and also to both "tt" fill-in loads in onEvent, while the
     * gdt and ks fill-ins pass true.
     */
    private boolean sequential;

    public InteractionWaterfallLoader(UnionAdSlot unionAdSlot, List<AdSetting.Data.As.Wf.So> list, UnionInteractionAd.UnionInteractionAdListener unionInteractionAdListener, boolean sequential) {
        this.slot = unionAdSlot;
        this.listener = unionInteractionAdListener;
        this.waterfallItems = list;
        this.sequential = sequential;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The entry ID picks the platform and the entry's si value becomes the unit ID; only "gdt"
     * receives the error message, and any ID other than the three starts no load.
     */
    private void loadWithPlatform(final String platform, final String unitId, final String message) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        // The slot is changed inside the posted runnable, so its unit ID and app ID are set on the
        // main thread just before the load call.
        this.mainHandler.post(new Runnable() {
            public void run() {
                InteractionWaterfallLoader.this.slot.setUnitId(unitId);
                if ("gdt".equals(platform)) {
                    InteractionWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    AdLoader.loadInteractionAd(InteractionWaterfallLoader.this.slot, InteractionWaterfallLoader.this.listener, InteractionWaterfallLoader.this, message, InteractionWaterfallLoader.this.sequential);
                } else if ("tt".equals(platform)) {
                    InteractionWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    // Reads the slot type that onError copied from the entry, so a "tt" entry with
                    // st 1 goes to the full-screen loader.
                    if (InteractionWaterfallLoader.this.slot.getSlotType() == 1) {
                        AdLoader2.loadInteractionFullScreenAd(InteractionWaterfallLoader.this.slot, InteractionWaterfallLoader.this.listener, InteractionWaterfallLoader.this, "", InteractionWaterfallLoader.this.sequential);
                    } else {
                        AdLoader2.loadInteractionAd(InteractionWaterfallLoader.this.slot, InteractionWaterfallLoader.this.listener, InteractionWaterfallLoader.this, "", InteractionWaterfallLoader.this.sequential);
                    }
                } else if ("ks".equals(platform)) {
                    InteractionWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    UnionAdManager2.loadInteractionAd(InteractionWaterfallLoader.this.slot, InteractionWaterfallLoader.this.listener, InteractionWaterfallLoader.this, "", InteractionWaterfallLoader.this.sequential);
                }
            }
        });
    }

    @Override
    public void show() {
    }

    @Override
    public boolean isReady() {
        List<AdSetting.Data.As.Wf.So> list;
        // Returns true when there is nothing left to fall back to: a missing slot or listener, or
        // a null or empty entry list.
        return this.slot == null || this.listener == null || (list = this.waterfallItems) == null || list.size() == 0;
    }

    @Override
    public void onEvent(String source, String extra) {
        if (this.slot != null && this.listener != null) {
            BLogger.d("UAD_LOG", "插屏广告位 " + this.slot.getSlotId() + " 用 " + source + " 补余");
            // Fill-in requests always ask for one ad, whatever count the slot held before.
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(source)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                UnionAdSlot adSlot = this.slot;
                UnionInteractionAd.UnionInteractionAdListener adListener = this.listener;
                // null takes the place of this loader as the callback, so fill-in loads are not
                // handed back to onError.
                AdLoader.loadInteractionAd(adSlot, adListener, null, "", true);
            } else if ("__sdk__ks".equals(source)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ks"));
                UnionAdManager2.loadInteractionAd(this.slot, this.listener, null, "", true);
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                // Slot type 1 uses loadInteractionFullScreenAd and every other type uses loadInteractionAd, matching the choice
                // in loadWithPlatform.
                if (this.slot.getSlotType() == 1) {
                    UnionAdSlot adSlot = this.slot;
                    UnionInteractionAd.UnionInteractionAdListener adListener = this.listener;
                    AdLoader2.loadInteractionFullScreenAd(adSlot, adListener, null, "", this.sequential);
                    return;
                }
                UnionAdSlot adSlot = this.slot;
                UnionInteractionAd.UnionInteractionAdListener adListener = this.listener;
                AdLoader2.loadInteractionAd(adSlot, adListener, null, "", this.sequential);
            }
        }
    }

    // Falls back to the next waterfall entry, if one is left
    @Override
    public void onError(String message) {
        // With no entries left, or no slot or listener, the error is dropped and nothing more is
        // loaded.
        if (this.slot != null && this.listener != null && this.waterfallItems != null && this.waterfallItems.size() != 0) {
            BLogger.d("UAD_LOG", "插屏瀑布流串行请求列表长度： " + this.waterfallItems.size());
            String id = this.waterfallItems.get(0).getId();
            String si = this.waterfallItems.get(0).getSi();
            BLogger.d("UAD_LOG", "瀑布流插屏广告位 " + si + " 用 " + id + " 补余");
            this.slot.setAdCount(1);
            // The position is stored as text, so an entry with pos 2 sets the sort to "2".
            this.slot.setWf_sort(this.waterfallItems.get(0).getPos() + "");
            this.slot.setWf_switch("1");
            this.slot.setValid_time(this.waterfallItems.get(0).getVt());
            // The entry's slot type replaces the slot's own and stays set afterwards, so it also
            // governs the "tt" choice in any later onEvent call.
            this.slot.setSlotType(this.waterfallItems.get(0).getSt());
            this.slot.setCpm(this.waterfallItems.get(0).getCpm());
            // The head is removed before its load starts, so a later error moves on: with entries
            // [ks, tt, gdt], a first error loads ks and leaves two entries, a second loads tt, and
            // a third loads gdt.
            this.waterfallItems.remove(0);
            loadWithPlatform(id, si, message);
        }
    }

    @Override
    public void onAdLoaded(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {
    }

    @Override
    public void onReward(String message) {
    }
}
