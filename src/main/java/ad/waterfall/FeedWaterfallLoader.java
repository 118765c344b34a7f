/*
 * Drives a waterfall of fallback feed-ad requests over one shared UnionAdSlot. Each platform load
 * started by loadWithPlatform gets this loader as its callback, so a failed load can come back to
 * onError. onError takes the first remaining entry, writes that entry's ranking fields into the
 * slot and posts a load for its platform on the main thread. onEvent is a separate path that fills
 * the slot from a named source, looking up the unit ID per slot instead of taking one from the
 * list. Every step changes the same slot object, so each load sees the settings left by the latest
 * step.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class FeedWaterfallLoader implements RewardVideoCallback {
    private UnionAdSlot slot;
    /**
     * Entries still to try, taken from the front; the constructor keeps the caller's list itself,
     * so each removal also shortens the caller's list.
     */
    private List<AdSetting.Data.As.Wf.So> waterfallItems;
    private Handler mainHandler;
    private UnionFeedAd.UnionFeedAdListener listener;
    /**
     * Passed unchanged to every waterfall load started by loadWithPlatform.
     */
    private boolean sequential;

    public FeedWaterfallLoader(UnionAdSlot unionAdSlot, List<AdSetting.Data.As.Wf.So> list, UnionFeedAd.UnionFeedAdListener unionFeedAdListener, boolean sequential) {
        this.slot = unionAdSlot;
        this.listener = unionFeedAdListener;
        this.waterfallItems = list;
        this.sequential = sequential;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The entry ID picks the platform and the entry's si value becomes the unit ID; only "gdt"
     * receives the error message, "tt" and "ks" get an empty one, and any other ID starts no load.
     */
    private void loadWithPlatform(final String platform, final String unitId, final String message) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        // The slot is changed inside the posted runnable, so its unit ID and app ID are set on the
        // main thread just before the load call.
        this.mainHandler.post(new Runnable() {
            public void run() {
                FeedWaterfallLoader.this.slot.setUnitId(unitId);
                if ("gdt".equals(platform)) {
                    FeedWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    AdLoader.loadExpressFeedAd(FeedWaterfallLoader.this.slot, FeedWaterfallLoader.this.listener, FeedWaterfallLoader.this, message, FeedWaterfallLoader.this.sequential);
                } else if ("tt".equals(platform)) {
                    FeedWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    AdLoader2.loadFeedAd4(FeedWaterfallLoader.this.slot, FeedWaterfallLoader.this.listener, FeedWaterfallLoader.this, "", FeedWaterfallLoader.this.sequential);
                } else if ("ks".equals(platform)) {
                    FeedWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    UnionAdManager2.loadFeedAd(FeedWaterfallLoader.this.slot, FeedWaterfallLoader.this.listener, FeedWaterfallLoader.this, "", FeedWaterfallLoader.this.sequential);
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
            BLogger.d("UAD_LOG", "信息流广告位 " + this.slot.getSlotId() + " 用 " + source + " 补余");
            // Fill-in requests always ask for one ad, whatever count the slot held before.
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(source)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                // Slot type 1 uses the non-express feed loader; every other type uses the express
                // one.
                if (this.slot.getSlotType() == 1) {
                    UnionAdSlot adSlot = this.slot;
                    UnionFeedAd.UnionFeedAdListener adListener = this.listener;
                    // null takes the place of this loader as the callback, so fill-in loads are
                    // not handed back to onError.
                    AdLoader.loadFeedAd(adSlot, adListener, null, "");
                    return;
                }
                UnionAdSlot adSlot = this.slot;
                UnionFeedAd.UnionFeedAdListener adListener = this.listener;
                AdLoader.loadExpressFeedAd(adSlot, adListener, null, "", true);
            } else if ("__sdk__ssp".equals(source)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ssp"));
                BaiduAdHelper.loadFeedAd(this.slot, this.listener, null, extra, true);
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                AdLoader2.loadFeedAd4(this.slot, this.listener, null, extra, true);
            }
        }
    }

    // Falls back to the next waterfall entry, if one is left
    @Override
    public void onError(String message) {
        // With no entries left, or no slot or listener, the error is dropped and nothing more is
        // loaded.
        if (this.slot != null && this.listener != null && this.waterfallItems != null && this.waterfallItems.size() != 0) {
            BLogger.d("UAD_LOG", "信息流瀑布流串行请求列表长度： " + this.waterfallItems.size());
            String id = this.waterfallItems.get(0).getId();
            String si = this.waterfallItems.get(0).getSi();
            BLogger.d("UAD_LOG", "瀑布流信息流广告位 " + this.slot.getSlotId() + " 用 " + id + " 补余");
            this.slot.setAdCount(1);
            // The position is stored as text, so an entry with pos 3 sets the sort to "3".
            this.slot.setWf_sort(this.waterfallItems.get(0).getPos() + "");
            this.slot.setWf_switch("1");
            this.slot.setValid_time(this.waterfallItems.get(0).getVt());
            this.slot.setCpm(this.waterfallItems.get(0).getCpm());
            // The head is removed before its load starts, so a later error moves on to the next
            // entry: with entries [gdt, tt], a first error loads gdt, a second loads tt, and a
            // third finds the list empty.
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
