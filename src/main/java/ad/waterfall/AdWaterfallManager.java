/*
 * Serves ads of several formats through one singleton. Its load entries either hand out an ad from
 * a static per-slot cache or pick a source key and route the request through one of the
 * load*Source dispatchers to the matching loader helper. Reward and full-screen video use a
 * layered flow. preLoadWfVideoAd copies a slot's configured layers into wfSoCache.
 * loadWfVideoConcurrently then lets worker tasks each take the head layer and request it, and
 * results land in rewardVideoCache or fullScreenVideoCache, after which retryWaterfallFromLayer
 * and requestBidding may start further rounds driven by retrySoCache and biddingSoCache.
 * Third-party bidding ads are loaded separately by loadBiddingCache. At show time
 * useCachedRewardVideo weighs the slot's cached head against the own-bidding slot and the
 * third-party cache. All these static maps are shared by main-thread runnables, loader callbacks
 * and worker tasks, so every method reads and mutates the same lists.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.entity.AdTypeInfo;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdManager;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;
import com.liquid.union.sdk.utils.ComparatorSort;
import com.liquid.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdWaterfallManager implements UnionAdManager {
    /**
     * Per-slot caches for the formats served from a list head: feed, interaction, splash, banner
     * and draw. Keys are slot ids. Each value list is created by the loader or preload method of
     * its format, and that method's listener appends loaded ads to it.
     */
    private static Map<Long, List<UnionFeedAd>> feedAdCache = new ConcurrentHashMap<>();
    private static Map<Long, List<UnionInteractionAd>> interactionAdCache = new ConcurrentHashMap<>();
    private static Map<Long, List<UnionSplashAd>> splashAdCache = new ConcurrentHashMap<>();
    private static Map<Long, List<UnionBannerAd>> bannerAdCache = new ConcurrentHashMap<>();
    private static Map<Long, List<UnionDrawVideoAd>> drawAdCache = new ConcurrentHashMap<>();
    /**
     * Layered reward-video results keyed by slot id. The own-bidding round stores its ads here
     * too, under the bidding slot id, which is why several lookups read this map with
     * getBiddingSlotId().
     */
    public static Map<Long, List<UnionRewardVideoAd>> rewardVideoCache = new ConcurrentHashMap<>();
    /**
     * Third-party bidding reward ads, keyed by the slot they were requested for. loadBiddingCache
     * clears a slot's list before reloading it.
     */
    public static Map<Long, List<UnionRewardVideoAd>> biddingRewardVideoCache = new ConcurrentHashMap<>();
    /**
     * Full-screen counterpart of rewardVideoCache, also holding the own-bidding slot's full-screen
     * ads under the bidding slot id.
     */
    public static Map<Long, List<UnionFullScreenVideoAd>> fullScreenVideoCache = new ConcurrentHashMap<>();
    /**
     * Full-screen counterpart of biddingRewardVideoCache, filled by loadBiddingCache.
     */
    public static Map<Long, List<UnionFullScreenVideoAd>> biddingFullScreenVideoCache = new ConcurrentHashMap<>();
    private Map<Long, List<AdTypeInfo>> adTypeInfoCache = new HashMap<>();


    /**
     * Layer lists consumed by loadWfVideoConcurrently. wfSoCache serves a regular preload round,
     * retrySoCache a retry round (slot rty_cn 1) and biddingSoCache an own-bidding round (slot
     * marked bidding). Each list is rebuilt before its round and loses its head every time a
     * worker task takes a layer.
     */
    public static volatile Map<Long, Vector<AdSetting.Data.As.Wf.So>> wfSoCache = new ConcurrentHashMap<>();
    public static volatile Map<Long, Vector<AdSetting.Data.As.Wf.So>> retrySoCache = new ConcurrentHashMap<>();
    public static volatile Map<Long, Vector<AdSetting.Data.As.Wf.So>> biddingSoCache = new ConcurrentHashMap<>();
    /**
     * Reset to 0 for a slot each time preLoadWfVideoAd starts a regular round for it.
     */
    public static volatile Map<Long, Integer> slotRetryCount = new ConcurrentHashMap<>();
    /**
     * True while a round for a slot is in flight. It is set before loadWfVideoConcurrently, and
     * the round's load and error listeners set it back to false.
     */
    public static Map<Long, Boolean> loadingFlags = new ConcurrentHashMap<>();


    /**
     * Bound to the main looper, so the preload, bidding and retry runnables posted below all run
     * on the main thread, one after another.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is created when getInstance first touches this class. JVM class
     * initialization makes that creation happen once even when several threads call getInstance.
     */
    static class InstanceHolder {
        private static AdWaterfallManager instance = new AdWaterfallManager();
    }

    /**
     * Gate that lets requestBidding start at most one own-bidding round until preLoadWfVideoAd
     * sets it back to false.
     */
    private boolean biddingRequested = false;

    public static AdWaterfallManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Synchronous feed fetch. It removes and returns the head of the slot's feed cache, or null
     * when the cache is empty. When fewer than two ads are left afterwards it starts a background
     * load that appends to the same list. Example: two cached ads → one is returned, one is left,
     * and a refill request starts. Five cached → one is returned and no request starts.
     */
    @Override
    public UnionFeedAd loadFeedAd(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流广告请求配置为空 ");
            return null;
        }
        // Creating the empty list first gives the refill listener below a list object to append
        // to.
        if (!feedAdCache.containsKey(slot.getSlotId())) {
            feedAdCache.put(slot.getSlotId(), new ArrayList<>());
        }
        if (feedAdCache.containsKey(slot.getSlotId())) {
            UnionFeedAd ad = null;
            List<UnionFeedAd> list = feedAdCache.get(slot.getSlotId());
            if (list != null && list.size() > 0) {
                ad = list.remove(0);
                BLogger.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + list.size());
            }
            if (list.size() < 2) {
                UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG",  "缓存信息流广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(List<UnionFeedAd> ads) {
                        // The listener holds the list object taken from the map, so appended ads
                        // reach the cache as long as that map entry is not replaced.
                        if (list != null) {
                            list.addAll(ads);
                            BLogger.e("UAD_LOG",  "缓存信息流广告成功 size = " + list.size());
                        }
                    }
                };
                FeedAdLoader callback = new FeedAdLoader(slot, listener);
                // chooseAdSource picks the source key for the slot, and the unit id for that key
                // is stored on the slot. The key goes to loadFeedSource and the unit id travels on
                // the slot.
                String adSource = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), adSource));
                this.loadFeedSource(slot, adSource, listener, callback, false);
            }
            return ad;
        }
        return null;
    }

    /**
     * Asynchronous feed load. A slot counts as layered when its configured layer list is non-empty
     * and the first layer has a unit id (si). A layered slot is served from the feed cache when
     * possible. Otherwise, like a plain slot, it goes through chooseAdSource and loadFeedSource
     * with a FeedAdLoader as callback.
     */
    @Override
    public void loadFeedAdAsync(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流广告请求配置为空 ");
            if (listener != null) {
                listener.onError(-1, "信息流广告请求配置为空");
            }
            return;
        }
        boolean isWf = false;
        List<AdSetting.Data.As.Wf.So> list = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (list != null && list.size() != 0
                && !TextUtils.isEmpty(list.get(0).getSi())) {
            isWf = true;
        }
        BLogger.e("UAD_LOG",  "命中信息流瀑布流isWf：" + isWf);
        if (isWf) {
            // On a hit the listener receives the live cache list and its head is removed
            // afterwards; no network request is made.
            boolean canShow = this.useCachedFeed(slot, listener, false);
            BLogger.e("UAD_LOG",  "使用瀑布流缓存加载信息流canShow： " + canShow);
            if (canShow) {//有本地缓存直接返回，否则继续走普通流程
                return;
            }
        }
        // wf_switch tells reports whether the slot was layered: "1" for layered slots that missed
        // the cache, "0" otherwise.
        slot.setWf_switch(isWf ? "1" : "0");
        FeedAdLoader callback = new FeedAdLoader(slot, listener);
        String adSource = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), adSource));
        this.loadFeedSource(slot, adSource, listener, callback, false);
    }

    /**
     * Same cache-first flow as loadFeedAdAsync for draw video ads. The cache hit goes through
     * useCachedDraw, which first discards expired ads and hands out a fresh list instead of the
     * cache itself.
     */
    @Override
    public void loadDrawVideoAd(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "draw广告请求配置为空 ");
            if (listener != null) {
                listener.onError(-1, "draw广告请求配置为空");
            }
            return;
        }
        boolean isWf = false;
        List<AdSetting.Data.As.Wf.So> list = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (list != null && list.size() != 0 && !TextUtils.isEmpty(list.get(0).getSi())) {
            isWf = true;
        }
        BLogger.e("UAD_LOG",  "命中draw瀑布流isWf：" + isWf);
        if (isWf) {
            // A false result also covers the case where every cached ad had expired, so the
            // request below still runs.
            boolean canShow = this.useCachedDraw(slot, listener, false);
            BLogger.e("UAD_LOG",  "使用瀑布流缓存加载draw canShow： " + canShow);
            if (canShow) {//有本地缓存直接返回，否则继续走普通流程
                return;
            }
        }
        slot.setWf_switch(isWf ? "1" : "0");
        DrawAdLoader drawAdLoader = new DrawAdLoader(slot, listener);
        String adSource = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), adSource));
        this.loadDrawSource(slot, adSource, listener, drawAdLoader, false);
    }


    /**
     * Synchronous banner counterpart of loadFeedAd. It takes the cache head or null and, when
     * fewer than two ads remain, starts a refill through fetchBannerAd whose listener appends to
     * the captured list.
     */
    @Override
    public UnionBannerAd loadBannerAd(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "banner广告请求配置为空 ");
            return null;
        }
        if (!bannerAdCache.containsKey(slot.getSlotId())) {
            bannerAdCache.put(slot.getSlotId(), new ArrayList<>());
        }
        if (bannerAdCache.containsKey(slot.getSlotId())) {
            List<UnionBannerAd> cache = bannerAdCache.get(slot.getSlotId());
            UnionBannerAd ad = null;
            if (cache != null && cache.size() > 0) {
                ad = cache.remove(0);
                BLogger.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + cache.size());
            }
            if (cache.size() < 2) {
                this.fetchBannerAd(slot, new UnionBannerAd.UnionBannerAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG",  "缓存banner广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(List<UnionBannerAd> list) {
                        if (cache != null) {
                            cache.addAll(list);
                            BLogger.e("UAD_LOG",  "缓存banner广告成功 size = " + cache.size());
                        }
                    }
                });
            }
            return ad;
        }
        return null;
    }

    /**
     * Banner request. Layered slots try useCachedBanner. Plain slots also serve from bannerAdCache
     * when it is non-empty, handing the listener the live list and then dropping its head. Only on
     * a miss is a source chosen and loadBannerSource called with a BannerAdLoader callback.
     */
    @Override
    public void fetchBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "Banner广告请求配置为空 ");
            if (listener != null) {
                listener.onError(-1, "Banner广告请求配置为空");
            }
            return;
        }
        boolean isWf = false;
        List<AdSetting.Data.As.Wf.So> list = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (list != null && list.size() != 0 && !TextUtils.isEmpty(list.get(0).getSi())) {
            isWf = true;
        }
        BLogger.e("UAD_LOG",  "命中banner瀑布流isWf：" + isWf);
        if (isWf) {
            boolean canShow = this.useCachedBanner(slot, listener, false);
            BLogger.e("UAD_LOG",  "使用瀑布流缓存加载信息流canShow： " + canShow);
            if (canShow) {//有本地缓存直接返回，否则继续走普通流程
                return;
            }
        } else {
            if (this.hasBannerCache(slot)) {
                BLogger.e("UAD_LOG",  "使用非瀑布流banner缓存");
                // The listener is called before the head is removed, so it sees the list with the
                // served ad still at index 0.
                listener.onLoad(bannerAdCache.get(slot.getSlotId()));
                bannerAdCache.get(slot.getSlotId()).remove(0);
                return;
            }
            isWf = false;
        }
        slot.setWf_switch(isWf ? "1" : "0");
        String adSource = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
        BLogger.d("UAD_LOG", "choose source=" + adSource);
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), adSource));
        BannerAdLoader fetchCallback = new BannerAdLoader(slot, listener);
        this.loadBannerSource(slot, adSource, listener, fetchCallback, false);
    }

    /**
     * Direct full-screen request with no cache lookup. chooseAdTypeInfo supplies the source, unit
     * id, cpm, layer position, valid time, slot type and screen type, which are copied onto the
     * slot. wf_switch is fixed to "0" and is_fs to "1", and the real slot is reported before
     * loadFullScreenSource dispatches by source key.
     */
    @Override
    public void loadFullScreenVideoAd(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "全屏视频广告请求配置为空 ");
            if (listener != null) {
                listener.onError(-1, "全屏视频广告请求配置为空");
            }
            return;
        }
        AdTypeInfo adTypeInfo = this.chooseAdTypeInfo(slot.getSlotId());
        FullScreenAdLoader loader = new FullScreenAdLoader(slot, adTypeInfo.getSource(), listener);
        slot.setWf_switch("0");

        String adSource = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();

        // loadFullScreenSource sets cpm, wf_sort, valid time and unit id again from the same info,
        // so those values end up identical; slot type and screen type are set only here.
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(adTypeInfo.getWf_sort() + "");
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setSlotType(adTypeInfo.getSt());
        slot.setScreenType(adTypeInfo.getScreenType());
        slot.setUnitId(unitId);
        slot.setIs_fs("1");
        AdReporter.reportRealSlot(slot, adSource);
        this.loadFullScreenSource(slot, adTypeInfo, listener, loader, false);
    }

    /**
     * Direct reward request without a cache lookup. With isUseLiquidOnly the slot goes straight to
     * AdBridge under the "adx" key with no callback and none of the slot fields below set.
     * Otherwise the slot is filled from chooseAdTypeInfo, reported, and dispatched through
     * loadRewardSource with a RewardVideoAdLoader callback.
     */
    @Override
    public void loadRewardVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "激励视频广告请求配置为空 ");
            if (listener != null) {
                listener.onError(-1, "激励视频广告请求配置为空");
            }
            return;
        }
        if (slot.isUseLiquidOnly()) {
            AdBridge.loadRewardVideoAd3(slot, "adx", listener, null, "", false);
            return;
        }

        AdTypeInfo adTypeInfo = this.chooseAdTypeInfo(slot.getSlotId());

        slot.setWf_switch("0");

        String adSource2 = adTypeInfo.getSource();
        String unitId2 = adTypeInfo.getUnitId();

        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(adTypeInfo.getWf_sort() + "");
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setSlotType(adTypeInfo.getSt());
        slot.setScreenType(adTypeInfo.getScreenType());
        slot.setUnitId(unitId2);
        AdReporter.reportRealSlot(slot, adSource2);

        RewardVideoCallback callback2 = new RewardVideoAdLoader(slot, adTypeInfo.getSource(), listener, null);
        this.loadRewardSource(slot, adTypeInfo, listener, callback2, false);
    }

    /**
     * Splash request. The cache is tried only when the global waterfall switch is on and the
     * slot's first layer has a unit id; wf_switch then reports "1", and "0" when either check
     * fails. On a miss the slot is filled from chooseAdTypeInfo and loaded through
     * loadSplashSource with a SplashWaterfall callback that carries the timeout.
     */
    @Override
    public void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeoutMillis) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "开屏广告请求配置为空");
            if (listener != null) {
                listener.onError(-1, "开屏广告请求配置为空");
            }
            return;
        }

        boolean canShow = false;
        boolean isWf = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
        BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + isWf);
        if (isWf) {
            List<AdSetting.Data.As.Wf.So> list = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
            if (list != null && list.size() != 0 && !TextUtils.isEmpty(list.get(0).getSi())) {
                isWf = true;
            } else {
                isWf = false;
            }
            if (isWf) {
                canShow = this.useCachedSplash(slot, listener, false);
                if (canShow) {
                    BLogger.e("UAD_LOG",  "使用开屏瀑布流缓存加载成功 ");
                    return;//有本地缓存直接返回，否则继续走普通流程
                }
            }
        }
        AdTypeInfo adTypeInfo = this.chooseAdTypeInfo(slot.getSlotId());
        slot.setWf_switch(isWf ? "1" : "0");

        String adSource = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(adTypeInfo.getWf_sort() + "");
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setSlotType(adTypeInfo.getSt());
        slot.setScreenType(adTypeInfo.getScreenType());
        slot.setUnitId(unitId);
        AdReporter.reportRealSlot(slot, adSource);
        SplashWaterfall loader = new SplashWaterfall(slot, listener, timeoutMillis);
        this.loadSplashSource(slot, adTypeInfo, listener, loader, false, timeoutMillis);
    }

    /**
     * Combined video entry. It serves from the layered caches when possible. Otherwise it asks
     * chooseAdTypeInfo and requests full-screen when the video ad type is "fs" (any case), and
     * reward video for anything else, including null. Example: type "FS" → full-screen with is_fs
     * "1"; type "rv" → reward with is_fs "0". A null slot is reported to both listeners.
     */
    @Override
    public void loadUnionVideoAd(UnionAdSlot slot,
                                 UnionRewardVideoAd.UnionRewardVideoAdListener adVideoListener,
                                 UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "视频广告请求配置为空", true);
            if (adVideoListener != null) {
                adVideoListener.onError(-1, "视频广告请求配置为空");
            }

            if (fullScreenListener != null) {
                fullScreenListener.onError(-1, "视频广告请求配置为空");
            }
            return;
        }
        boolean canShow = false;
        boolean isWf = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
        BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + isWf);
        if (isWf) {
            List<AdSetting.Data.As.Wf.So> list = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
            if (list != null && list.size() != 0
                    && !TextUtils.isEmpty(list.get(0).getSi())) {
                isWf = true;
            } else {
                isWf = false;
            }
            if (isWf) {
                // useCachedRewardVideo may hand out a reward or full-screen ad from this slot, the
                // own-bidding slot or the third-party cache. Each of its branches needs the
                // matching listener to be non-null.
                canShow = this.useCachedRewardVideo(slot, adVideoListener, fullScreenListener, false);
                if (canShow) {
                    BLogger.e("UAD_LOG",  "使用瀑布流缓存加载成功 ");
                    return;//有本地缓存直接返回，否则继续走普通流程
                }
            }
        }
        AdTypeInfo info = this.chooseAdTypeInfo(slot.getSlotId());
        slot.setWf_switch(isWf ? "1" : "0");

        String adSource1 = info.getSource();
        String unitId1 = info.getUnitId();

        slot.setCpm(info.getCpm());
        slot.setWf_sort(info.getWf_sort() + "");
        slot.setValid_time(info.getValid_time());
        slot.setSlotType(info.getSt());
        slot.setScreenType(info.getScreenType());
        slot.setUnitId(unitId1);


        if ("fs".equalsIgnoreCase(info.getVideoAdType())) {
            slot.setIs_fs("1");
            AdReporter.reportRealSlot(slot, adSource1);
            BLogger.e("UAD_LOG",  "请求全屏视频 ");
            FullScreenAdLoader callback1 = new FullScreenAdLoader(slot, info.getSource(), fullScreenListener);
            this.loadFullScreenSource(slot, info, fullScreenListener, callback1,false);

        } else {
            slot.setIs_fs("0");
            AdReporter.reportRealSlot(slot, adSource1);
            BLogger.e("UAD_LOG",  "请求激励视频 ");
            RewardVideoCallback callback2 = new RewardVideoAdLoader(slot, info.getSource(), adVideoListener, null);
            this.loadRewardSource(slot, info, adVideoListener, callback2, false);
        }
    }

    /**
     * Interaction request. Layered slots try useCachedInteraction, which serves the list and then
     * drops the whole cached entry. On a miss the unit id and slot type come from
     * chooseAdTypeInfo, and the source key goes to loadInteractionSource, where slot type 1
     * selects the full-screen interaction loader for keys without their own loader.
     */
    @Override
    public void loadInteractionExpressAdAsync(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "插屏广告请求配置为空 ");
            if (listener != null) {
                listener.onError(-1, "插屏广告请求配置为空");
            }
            return;
        }
        boolean isWf = false;
        List<AdSetting.Data.As.Wf.So> list = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (list != null && list.size() != 0
                && !TextUtils.isEmpty(list.get(0).getSi())) {
            isWf = true;
        }
        BLogger.e("UAD_LOG",  "命中信插屏瀑布流isWf：" + isWf);
        if (isWf) {
            boolean canShow = this.useCachedInteraction(slot, listener, false);
            BLogger.e("UAD_LOG",  "使用瀑布流缓存加载插屏canShow： " + canShow);
            if (canShow) {//有本地缓存直接返回，否则继续走普通流程
                return;
            }
        }
        slot.setWf_switch(isWf ? "1" : "0");

        InteractionAdLoader loader = new InteractionAdLoader(slot, listener);

        AdTypeInfo adTypeInfo = this.chooseAdTypeInfo(slot.getSlotId());

        slot.setUnitId(adTypeInfo.getUnitId());
        slot.setSlotType(adTypeInfo.getSt());
        this.loadInteractionSource(slot, adTypeInfo.getSource(), listener, loader, false);
    }

    /**
     * Delegates to AdLoader2.reinitSdk with the flag, re-initializing that loader with the new
     * dialog setting.
     */
    @Override
    public void setTTShowDownloadDialog(boolean showDialog) {
        AdLoader2.reinitSdk(showDialog);
    }

    /**
     * Starts the background video preload. It resets the bidding gate and schedules the
     * third-party bidding load. After delayTime it runs, on the main thread, one layered round per
     * slot id. Slots whose caches already exceed the request count only try own bidding. The
     * others rebuild wfSoCache and call loadWfVideoConcurrently, whose listeners store results and
     * chain into retryWaterfallFromLayer and requestBidding.
     */
    @Override
    public void preLoadWfVideoAd(long delayTime, List<Long> sidBuff, boolean isForce) {
        // A negative delay is treated as zero, so postDelayed runs the task as soon as the main
        // looper reaches it.
        if (delayTime < 0) {
            delayTime = 0;
        }
        // Returns before any state change when preloading is manual and the call is forced; the
        // bidding gate then keeps its old value.
        if (AdUnionTool.getAdTool().isPreloadByManual() && isForce){
            return;
        }

        //重置竞价状态
        biddingRequested = false;

        //第三方Bidding竞价
        loadBiddingCache(delayTime, sidBuff);

        // This runnable and the third-party bidding runnable are posted with the same delay, the
        // bidding one first. On the main thread the third-party requests are therefore issued
        // before the layered rounds start.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The global switch is read when the task runs, not when it was posted. Turning
                // the switch off during the delay stops the layered rounds but not the third-party
                // bidding load already scheduled.
                boolean isWf = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
                BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + isWf);
                if (!isWf) {
                    return;
                }
                List<Long> slotIds;
                // A non-empty sidBuff argument wins over the configured slot id list.
                if (sidBuff != null && sidBuff.size() != 0) {
                    slotIds = sidBuff;
                } else {
                    slotIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
                }
                boolean hasSlotIds = false;
                if (slotIds != null && slotIds.size() != 0) {
                    hasSlotIds = true;
                } else {
                    hasSlotIds = false;
                }
                if (hasSlotIds) {
                    BLogger.d("UAD_LOG", "sidBuff 需要缓存的大小：" + slotIds.size());
                    for (int i = 0; i < slotIds.size(); i++) {
                        // Each slot is built with one ad per request and the slot type configured
                        // for layered loading.
                        UnionAdSlot slot = new UnionAdSlot.Builder()
                                .setSlotId(slotIds.get(i))
                                .setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(slotIds.get(i)))
                                .setAdCount(1)
                                .build();
                        // needsWfCacheRefill returns false only when a cache for the slot holds
                        // more ads than the request count. Such a slot skips the layered round and
                        // only tries own bidding, with fromWf false.
                        boolean needsRefill = needsWfCacheRefill(slot);
                        BLogger.d("UAD_LOG", "是否继续缓存：" + needsRefill);
                        //不继续缓存瀑布流时发起竞价请求
                        if (!needsRefill) {
                            requestBidding(slotIds.get(i), false);
                            continue;
                        }

                        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
                        boolean isWfSlot = false;
                        if (soList != null && soList.size() != 0
                                && !TextUtils.isEmpty(soList.get(0).getSi())) {
                            isWfSlot = true;
                        } else {
                            isWfSlot = false;
                        }
                        if (isWfSlot) {
                            // The layer list is cleared or created so each round starts from a
                            // fresh copy of the configuration.
                            if (wfSoCache.containsKey(slot.getSlotId())) {
                                wfSoCache.get(slot.getSlotId()).clear();
                            } else {
                                wfSoCache.put(slot.getSlotId(), new Vector<>());
                            }
                            // getWfEndSort gives the layer position of the cache's head ad when a
                            // cache holds at least the request count, else -1.
                            int wfOffset = getWfEndSort(slot.getSlotId());
                            BLogger.d("UAD_LOG", "wfOffset= " + wfOffset);
                            // Only layers 0..wfOffset are copied, capped at the list size.
                            // wfOffset 2 with five layers copies three; wfOffset 6 with four
                            // layers copies all four. A full cache is therefore only topped up
                            // from layers at or above its head ad's position.
                            if (wfOffset >= 0) {
                                for (int j = 0; j < wfOffset + 1; j++) {
                                    if (wfOffset + 1 <= soList.size() || j < soList.size()) {
                                        wfSoCache.get(slot.getSlotId()).add(soList.get(j));
                                    }
                                }
                            } else {
                                // -1 means no full cache, so every configured layer is requested.
                                for (int j = 0; j < soList.size(); j++) {
                                    wfSoCache.get(slot.getSlotId()).add(soList.get(j));
                                }
                            }
                            BLogger.d("UAD_LOG", "slotId=" + slot.getSlotId() + " 瀑布流缓存size= " + wfSoCache.get(slot.getSlotId()).size());
                            // The loading flag goes up and the per-slot count resets before the
                            // round starts. The round runs with isCache true, and the listeners
                            // below only store what they receive.
                            loadingFlags.put(slot.getSlotId(), true);
                            slotRetryCount.put(slot.getSlotId(), 0);
                            loadWfVideoConcurrently(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                                // Failure of the round: the flag drops, a retry over the whole
                                // layer list is requested with layer "-1", and own bidding is
                                // tried with fromWf true.
                                @Override
                                public void onError(int code, String message) {
                                    BLogger.e("UAD_LOG",  slot.getSlotId() + ":缓存激励视频失败: " + message);
                                    loadingFlags.put(slot.getSlotId(), false);
                                    retryWaterfallFromLayer(slot.getSlotId(), "-1");

                                    //发起竞价请求
                                    requestBidding(slot.getSlotId(), true);
                                }

                                // A loaded ad is appended to the slot's reward list, which is
                                // created on first use. The list is re-sorted with ComparatorSort,
                                // so index 0 is the ad that later lookups compare and serve. The
                                // ad's layer position then bounds the retry, and own bidding is
                                // tried. Exceptions are logged and not rethrown.
                                @Override
                                public void onLoad(UnionRewardVideoAd ad) {
                                    try {
                                        loadingFlags.put(slot.getSlotId(), false);
                                        BLogger.e("UAD_LOG",   Thread.currentThread().getName() + " slotId=" + slot.getSlotId()
                                                + " 缓存激励视频成功 cpm=" + ad.getCpm() + " wfSort="
                                                + ad.getWfSort()+" unitId="+ad.getAdInfo().getUnitId());
                                        if (rewardVideoCache.containsKey(slot.getSlotId())) {
                                            rewardVideoCache.get(slot.getSlotId()).add(ad);
                                            Collections.sort(rewardVideoCache.get(slot.getSlotId()), new ComparatorSort());
                                        } else {
                                            List<UnionRewardVideoAd> videoList = new ArrayList<>();
                                            videoList.add(ad);
                                            rewardVideoCache.put(slot.getSlotId(), videoList);
                                        }

                                        retryWaterfallFromLayer(slot.getSlotId(), ad.getWfSort());
                                        //发起竞价请求
                                        requestBidding(slot.getSlotId(), true);

                                        BLogger.d("UAD_LOG",  "瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + rewardVideoCache.get(slot.getSlotId()).size());
                                    } catch (Exception e) {
                                        BLogger.e("UAD_LOG",  "激励视频缓存异常: " + e.getMessage());
                                    }
                                }
                            }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                                // Same as the reward error path: flag down, full retry with "-1",
                                // then own bidding.
                                @Override
                                public void onError(int code, String message) {
                                    BLogger.e("UAD_LOG",  "缓存全屏视频失败: " + message);
                                    loadingFlags.put(slot.getSlotId(), false);
                                    retryWaterfallFromLayer(slot.getSlotId(), "-1");

                                    //发起竞价请求
                                    requestBidding(slot.getSlotId(), true);
                                }

                                // Full-screen counterpart of the reward store path, sorting with
                                // FullComparatorSort. The retry is bounded by this ad's layer
                                // position.
                                @Override
                                public void onLoad(UnionFullScreenVideoAd ad) {
                                    try {
                                        BLogger.e("UAD_LOG",  "缓存全屏视频成功 cpm=" + ad.getCpm());
                                        loadingFlags.put(slot.getSlotId(), false);
                                        if (fullScreenVideoCache.containsKey(slot.getSlotId())) {
                                            fullScreenVideoCache.get(slot.getSlotId()).add(ad);
                                            Collections.sort(fullScreenVideoCache.get(slot.getSlotId()), new FullComparatorSort());
                                        } else {
                                            List<UnionFullScreenVideoAd> videoList = new ArrayList<>();
                                            videoList.add(ad);
                                            fullScreenVideoCache.put(slot.getSlotId(), videoList);
                                        }
                                        BLogger.d("UAD_LOG",  "瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 "
                                                + fullScreenVideoCache.get(slot.getSlotId()).size());

                                        BLogger.d("UAD_LOG", "wfSoList.size= " + soList.size());

                                        retryWaterfallFromLayer(slot.getSlotId(), ad.getWfSort());
                                        //发起竞价请求
                                        requestBidding(slot.getSlotId(), true);
                                    } catch (Exception e) {
                                        BLogger.e("UAD_LOG",  "全屏视频缓存异常: " + e.getMessage());
                                    }
                                }
                            }, true);
                        }
                    }
                }
            }
        }, delayTime);

    }

    /**
     * Preloads banner ads for a layered slot. It copies the layer list and skips when
     * bannerAdCache already holds more than the configured cache size. Otherwise it requests the
     * first layer through loadBannerSource with a BannerWaterfall callback, whose listener appends
     * and re-sorts. A plain slot falls back to loadBannerAd, which refills only when fewer than
     * two ads are cached.
     */
    @Override
    public void preloadBannerWf(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "banner瀑布流缓存slot为空");
            return;
        }
        BLogger.d("UAD_LOG", "开始预加载banner瀑布流");
        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (soList != null && soList.size() != 0 && !TextUtils.isEmpty(soList.get(0).getSi())) {
            // A copy, so removing the requested layer below leaves the configured list untouched.
            List<AdSetting.Data.As.Wf.So> wfList = new ArrayList<>();
            for (int i = 0; i < soList.size(); i++) {
                wfList.add(soList.get(i));
            }
            BLogger.d("UAD_LOG", "banner wfList.size=" + wfList.size());
            if (!bannerAdCache.containsKey(slot.getSlotId())) {
                bannerAdCache.put(slot.getSlotId(), new ArrayList<>());
            }
            if (bannerAdCache.containsKey(slot.getSlotId())) {
                List cache = bannerAdCache.get(slot.getSlotId());
                int cacheSize = AdTool.getAdTool().getAdxManager().getCacheSize(slot.getSlotId());
                // Strictly greater: with a cache size of 1 and one cached ad a new load still
                // starts; with two cached it is skipped.
                if (cache != null && cache.size() > cacheSize) {
                    BLogger.d("UAD_LOG", "已存在banner瀑布流缓存");
                    return;
                }
                UnionBannerAd.UnionBannerAdListener listener = new UnionBannerAd.UnionBannerAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG", "缓存banner广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(List<UnionBannerAd> ads) {
                        if (cache != null) {
                            cache.addAll(ads);
                            Collections.sort(cache, new ComparatorSort());
                            BLogger.d("UAD_LOG", "缓存瀑布流banner广告成功 size = " + cache.size());
                        }
                    }
                };
                // The callback gets wfList before its head is removed. Both share that list
                // object, so afterwards it holds only the layers after the one requested here.
                BannerWaterfall callback = new BannerWaterfall(slot, wfList, listener, true);
                // buildAdTypeInfo reads the first layer and returns null only for an empty list,
                // which the layer check above already rules out.
                AdTypeInfo adTypeInfo = buildAdTypeInfo(wfList);
                if (adTypeInfo == null) {
                    return;
                }
                wfList.remove(0);
                slot.setWf_switch("1");
                String adSource = adTypeInfo.getSource();
                String unitId = adTypeInfo.getUnitId();
                slot.setCpm(adTypeInfo.getCpm());
                slot.setWf_sort(adTypeInfo.getWf_sort() + "");
                slot.setValid_time(adTypeInfo.getValid_time());
                slot.setUnitId(unitId);
                loadBannerSource(slot, adSource, listener, callback, true);
            }
        } else {
            loadBannerAd(slot);
        }
    }

    /**
     * Draw preload for layered slots only. The cache counts as enough when adCount > 0 and it
     * holds at least adCount ads, or when adCount is 0 and it holds any. Example: adCount 3 with 2
     * cached still loads; adCount 0 with 1 cached does not. Otherwise the first layer is requested
     * with a DrawWaterfall callback.
     */
    @Override
    public void preloadDrawAdWf(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "draw瀑布流缓存slot为空");
            return;
        }
        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (soList != null && soList.size() != 0 && !TextUtils.isEmpty(soList.get(0).getSi())) {
            if (drawAdCache.containsKey(slot.getSlotId())) {
                List<UnionDrawVideoAd> cached = drawAdCache.get(slot.getSlotId());
                if (cached != null && slot.getAdCount() > 0 && cached.size() >= slot.getAdCount()) {
                    BLogger.d("UAD_LOG", "已存在draw瀑布流缓存1");
                    return;
                }
                if (cached != null && cached.size() > 0 && slot.getAdCount() == 0) {
                    BLogger.d("UAD_LOG", "已存在draw瀑布流缓存2");
                    return;
                }
            }
            BLogger.d("UAD_LOG", "开始预加载draw瀑布流");
            List<AdSetting.Data.As.Wf.So> wfList = new ArrayList<>();
            for (int i = 0; i < soList.size(); i++) {
                wfList.add(soList.get(i));
            }
            BLogger.d("UAD_LOG", "draw wfList.size=" + wfList.size());
            if (!drawAdCache.containsKey(slot.getSlotId())) {
                drawAdCache.put(slot.getSlotId(), new ArrayList<>());
            }
            if (drawAdCache.containsKey(slot.getSlotId())) {
                List<UnionDrawVideoAd> cache = drawAdCache.get(slot.getSlotId());
                if (cache != null && (slot.getAdCount() > 0 && cache.size() >= slot.getAdCount()
                        || slot.getAdCount() == 0 && cache.size() > 0)) {
                    BLogger.d("UAD_LOG", "已存在draw瀑布流缓存3");
                    return;
                }
                UnionDrawVideoAd.UnionDrawVideoAdListener listener = new UnionDrawVideoAd.UnionDrawVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG", "缓存插屏广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(List<UnionDrawVideoAd> ads) {
                        // Unlike the feed and banner preloads, this listener looks the list up in
                        // drawAdCache at callback time. It appends to whatever list is mapped then
                        // and does nothing if the key is gone.
                        if (drawAdCache.get(slot.getSlotId()) != null) {
                            drawAdCache.get(slot.getSlotId()).addAll(ads);
                            Collections.sort(drawAdCache.get(slot.getSlotId()), new ComparatorSort());
                            BLogger.d("UAD_LOG", "缓存瀑布流draw广告成功 size = "
                                    + drawAdCache.get(slot.getSlotId()).size());
                        }
                    }
                };
                // As in the banner preload, the callback shares wfList, whose head is removed
                // after the request info is built from it.
                DrawWaterfall callback = new DrawWaterfall(slot, wfList, listener, true);
                AdTypeInfo adTypeInfo = buildAdTypeInfo(wfList);
                if (adTypeInfo == null) {
                    return;
                }
                wfList.remove(0);
                slot.setWf_switch("1");
                String adSource = adTypeInfo.getSource();
                String unitId = adTypeInfo.getUnitId();
                slot.setCpm(adTypeInfo.getCpm());
                slot.setWf_sort(adTypeInfo.getWf_sort() + "");
                slot.setValid_time(adTypeInfo.getValid_time());
                slot.setUnitId(unitId);
                loadDrawSource(slot, adSource, listener, callback, true);
            }
        }
    }

    /**
     * Feed preload for layered slots. It returns when any feed ad is cached, otherwise it requests
     * the first layer through loadFeedSource with a FeedWaterfallLoader callback. The listener
     * appends to the captured list and re-sorts it with ComparatorSort. Plain slots are left
     * alone.
     */
    @Override
    public void preloadFeedWf(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流瀑布流缓存slot为空");
            return;
        }
        BLogger.d("UAD_LOG", "开始预加载信息流瀑布流");
        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (soList != null && soList.size() != 0 && !TextUtils.isEmpty(soList.get(0).getSi())) {
            List<AdSetting.Data.As.Wf.So> wfList = new ArrayList<>();
            for (int i = 0; i < soList.size(); i++) {
                wfList.add(soList.get(i));
            }
            BLogger.d("UAD_LOG", "信息流wfList.size=" + wfList.size());
            if (!feedAdCache.containsKey(slot.getSlotId())) {
                feedAdCache.put(slot.getSlotId(), new ArrayList<>());
            }
            if (feedAdCache.containsKey(slot.getSlotId())) {
                List cache = feedAdCache.get(slot.getSlotId());
                if (cache != null && cache.size() > 0) {
                    BLogger.d("UAD_LOG", "已存在信息流瀑布流缓存");
                    return;
                }
                UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG", "缓存信息流广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(List<UnionFeedAd> ads) {
                        if (cache != null) {
                            cache.addAll(ads);
                            Collections.sort(cache, new ComparatorSort());
                            BLogger.d("UAD_LOG", "缓存瀑布流信息流广告成功 size = " + cache.size());
                        }
                    }
                };
                FeedWaterfallLoader callback = new FeedWaterfallLoader(slot, wfList, listener, true);
                AdTypeInfo adTypeInfo = buildAdTypeInfo(wfList);
                if (adTypeInfo == null) {
                    return;
                }
                wfList.remove(0);
                slot.setWf_switch("1");
                String adSource = adTypeInfo.getSource();
                String unitId = adTypeInfo.getUnitId();
                slot.setCpm(adTypeInfo.getCpm());
                slot.setWf_sort(adTypeInfo.getWf_sort() + "");
                slot.setValid_time(adTypeInfo.getValid_time());
                slot.setUnitId(unitId);
                loadFeedSource(slot, adSource, listener, callback, true);
            }
        }
    }

    /**
     * Interaction preload with the same shape as preloadFeedWf. It also copies the layer's slot
     * type onto the slot, because loadInteractionSource picks the full-screen interaction loader
     * for slot type 1.
     */
    @Override
    public void preloadInteractionAdWf(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "插屏瀑布流缓存slot为空");
            return;
        }
        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (soList != null && soList.size() != 0 && !TextUtils.isEmpty(soList.get(0).getSi())) {
            BLogger.d("UAD_LOG", "开始预加载插屏瀑布流");
            List<AdSetting.Data.As.Wf.So> wfList = new ArrayList<>();
            for (int i = 0; i < soList.size(); i++) {
                wfList.add(soList.get(i));
            }
            BLogger.d("UAD_LOG", "插屏wfList.size=" + wfList.size());
            if (!interactionAdCache.containsKey(slot.getSlotId())) {
                interactionAdCache.put(slot.getSlotId(), new ArrayList<>());
            }
            if (interactionAdCache.containsKey(slot.getSlotId())) {
                List<UnionInteractionAd> cache = interactionAdCache.get(slot.getSlotId());
                if (cache != null && cache.size() > 0) {
                    BLogger.d("UAD_LOG", "已存在插屏瀑布流缓存");
                    return;
                }
                UnionInteractionAd.UnionInteractionAdListener listener = new UnionInteractionAd.UnionInteractionAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG", "缓存插屏广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(List<UnionInteractionAd> ads) {
                        // Looked up at callback time. After useCachedInteraction removes the
                        // entry, the key is gone and this listener stores nothing.
                        if (interactionAdCache.get(slot.getSlotId()) != null) {
                            interactionAdCache.get(slot.getSlotId()).addAll(ads);
                            Collections.sort(interactionAdCache.get(slot.getSlotId()), new ComparatorSort());
                            BLogger.d("UAD_LOG", "缓存瀑布流插屏广告成功 size = "
                                    + interactionAdCache.get(slot.getSlotId()).size());
                        }
                    }
                };
                InteractionWaterfallLoader callback = new InteractionWaterfallLoader(slot, wfList, listener, true);
                AdTypeInfo adTypeInfo = buildAdTypeInfo(wfList);
                if (adTypeInfo == null) {
                    return;
                }
                wfList.remove(0);
                slot.setWf_switch("1");
                String adSource = adTypeInfo.getSource();
                String unitId = adTypeInfo.getUnitId();
                slot.setCpm(adTypeInfo.getCpm());
                slot.setWf_sort(adTypeInfo.getWf_sort() + "");
                slot.setValid_time(adTypeInfo.getValid_time());
                slot.setUnitId(unitId);
                slot.setSlotType(adTypeInfo.getSt());
                loadInteractionSource(slot, adSource, listener, callback, true);
            }
        }
    }

    /**
     * Splash preload for layered slots. It returns when any splash ad is cached; otherwise it
     * reports the real slot and requests the first layer through loadSplashSource with a
     * WaterfallSplashAd callback and the timeout. Loaded ads are appended in arrival order without
     * sorting, and zoom-out is declared unsupported.
     */
    @Override
    public void preloadSplashAdWf(UnionAdSlot slot, long timeoutMillis) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "开屏瀑布流缓存slot为空");
            return;
        }
        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (soList != null && soList.size() != 0 && !TextUtils.isEmpty(soList.get(0).getSi())) {
            BLogger.d("UAD_LOG", "开始预加载开屏瀑布流");
            List<AdSetting.Data.As.Wf.So> wfList = new ArrayList<>();
            for (int i = 0; i < soList.size(); i++) {
                wfList.add(soList.get(i));
            }
            BLogger.d("UAD_LOG", "开屏wfList.size=" + wfList.size());
            if (!splashAdCache.containsKey(slot.getSlotId())) {
                splashAdCache.put(slot.getSlotId(), new ArrayList<>());
            }
            if (splashAdCache.containsKey(slot.getSlotId())) {
                List<UnionSplashAd> cache = splashAdCache.get(slot.getSlotId());
                if (cache != null && cache.size() > 0) {
                    BLogger.d("UAD_LOG", "已存在开屏瀑布流缓存");
                    return;
                }
                UnionSplashAd.UnionSplashAdListener listener = new UnionSplashAd.UnionSplashAdListener() {
                    @Override
                    public boolean isSupportZoomOut() {
                        return false;
                    }

                    @Override
                    public void onError(int code, String message) {
                        BLogger.e("UAD_LOG", "缓存开屏瀑布流广告失败 " + code + " : " + message);
                    }

                    @Override
                    public void onLoad(UnionSplashAd ad) {
                        if (splashAdCache.get(slot.getSlotId()) != null) {
                            splashAdCache.get(slot.getSlotId()).add(ad);
                            BLogger.d("UAD_LOG", "缓存开屏瀑布流广告成功 size = "
                                    + splashAdCache.get(slot.getSlotId()).size());
                        }
                    }

                    @Override
                    public void onTimeout() {
                        BLogger.e("UAD_LOG", "缓存开屏瀑布流广告超时");
                    }

                    @Override
                    public void onZoomOut() {
                    }
                };
                WaterfallSplashAd callback = new WaterfallSplashAd(slot, wfList, listener, true, timeoutMillis);
                AdTypeInfo adTypeInfo = buildAdTypeInfo(wfList);
                if (adTypeInfo == null) {
                    return;
                }
                wfList.remove(0);
                slot.setWf_switch("1");
                String adSource = adTypeInfo.getSource();
                String unitId = adTypeInfo.getUnitId();
                slot.setCpm(adTypeInfo.getCpm());
                slot.setWf_sort(adTypeInfo.getWf_sort() + "");
                slot.setValid_time(adTypeInfo.getValid_time());
                slot.setUnitId(unitId);
                AdReporter.reportRealSlot(slot, adSource);
                loadSplashSource(slot, adTypeInfo, listener, callback, true, timeoutMillis);
            }
        }
    }

    /**
     * Third-party bidding preload. After delayTime, on the main thread, each slot's bidding
     * entries (Bso) are requested one by one through requestBiddingSlot, each with its own
     * single-ad slot. Results go into biddingRewardVideoCache or biddingFullScreenVideoCache and
     * are re-sorted. When sidBuff is null or empty it falls back to the configured slot id list,
     * and schedules nothing when that is empty too.
     */
    private void loadBiddingCache(long delayTime, List<Long> sidBuff) {
        if (sidBuff == null || sidBuff.size() == 0) {
            sidBuff = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
        }
        if (sidBuff != null && sidBuff.size() != 0) {
            // A final copy is needed for capture in the anonymous Runnable, since sidBuff is
            // reassigned above.
            List<Long> finalSidBuff = sidBuff;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < finalSidBuff.size(); i++) {
                        //根据竞价广告位循环获取竞价广告配置
                        List<AdSetting.Data.As.Wf.Bso> list = AdTool.getAdTool().getAdxManager().getBsoList(finalSidBuff.get(i));
                        // The previous reward entries are cleared before new requests, even when
                        // the slot no longer has bidding entries. The full-screen list is not
                        // cleared here.
                        if (biddingRewardVideoCache.containsKey(finalSidBuff.get(i))) {
                            //缓存前根据SlotId删除已存在的缓存
                            biddingRewardVideoCache.get(finalSidBuff.get(i)).clear();
                        }
                        if (list != null && list.size() > 0) {
                            for (int j = 0; j < list.size(); j++) {
                                // A new slot per entry, because requestBiddingSlot writes the
                                // entry's unit id, valid time, wf_switch and is_fs onto it, and
                                // the listeners below capture it.
                                UnionAdSlot slot = new UnionAdSlot.Builder()
                                        .setSlotId(finalSidBuff.get(i))
                                        .setAdCount(1)
                                        .build();

                                BLogger.d("UAD_LOG","发起第三方bidding竞价请求:slot_id="+finalSidBuff.get(i));

                                //根据bidding广告位遍历获取竞价广告
                                requestBiddingSlot(slot, list.get(j), new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                                    @Override
                                    public void onError(int code, String message) {
                                        BLogger.e("UAD_LOG",  slot.getSlotId() + ":bidding缓存激励视频失败: " + message);
                                    }

                                    @Override
                                    public void onLoad(UnionRewardVideoAd ad) {
                                        try {
                                            BLogger.e("UAD_LOG",    Thread.currentThread().getName() + " slotId=" + slot.getSlotId()
                                                    + " 缓存bidding激励视频成功 cpm=" + ad.getCpm()+" unitId="+ad.getAdInfo().getUnitId());
                                            if (biddingRewardVideoCache.containsKey(slot.getSlotId())) {
                                                biddingRewardVideoCache.get(slot.getSlotId()).add(ad);
                                                //排序
                                                Collections.sort(biddingRewardVideoCache.get(slot.getSlotId()), new ComparatorSort());
                                            } else {
                                                List<UnionRewardVideoAd> videoList = new ArrayList<>();
                                                videoList.add(ad);
                                                biddingRewardVideoCache.put(slot.getSlotId(), videoList);
                                            }
                                            BLogger.d("UAD_LOG",  "bidding激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 "
                                                    + biddingRewardVideoCache.get(slot.getSlotId()).size());
                                        } catch (Exception e) {
                                            BLogger.e("UAD_LOG",  "bidding激励视频缓存异常: " + e.getMessage());
                                        }
                                    }
                                }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                                    @Override
                                    public void onError(int code, String message) {
                                        BLogger.e("UAD_LOG",  "缓存bidding全屏视频失败: " + message);
                                    }

                                    @Override
                                    public void onLoad(UnionFullScreenVideoAd ad) {
                                        try {
                                            BLogger.e("UAD_LOG",  "缓存bidding全屏视频成功 cpm=" + ad.getCpm());
                                            if (biddingFullScreenVideoCache.containsKey(slot.getSlotId())) {
                                                biddingFullScreenVideoCache.get(slot.getSlotId()).add(ad);
                                                Collections.sort(biddingFullScreenVideoCache.get(slot.getSlotId()), new FullComparatorSort());
                                            } else {
                                                List<UnionFullScreenVideoAd> videoList = new ArrayList<>();
                                                videoList.add(ad);
                                                biddingFullScreenVideoCache.put(slot.getSlotId(), videoList);
                                            }
                                            BLogger.d("UAD_LOG",  "bidding全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 "
                                                    + biddingFullScreenVideoCache.get(slot.getSlotId()).size());
                                        } catch (Exception e) {
                                            BLogger.e("UAD_LOG",  "bidding全屏视频缓存异常: " + e.getMessage());
                                        }
                                    }
                                }, true);
                            }
                        }
                    }
                }
            }, delayTime);
        }

    }

    /**
     * Starts a retry round over the top layers of a slot. layer is the position string of the ad
     * just stored, or "-1" after a failed round. With "-1" the retry runs only when both the
     * reward and full-screen caches of the slot are empty or missing. Otherwise it runs only when
     * one of them holds exactly the request count. Example: request count 3, an ad at position "1"
     * arrives and the reward list reaches 3 → layers 0 and 1 are retried; at 2 or 4 entries
     * nothing happens.
     */
    private void retryWaterfallFromLayer(long slotId, String layer) {
        // A non-positive configured retry delay disables retries for the slot.
        if (AdTool.getAdTool().getAdxManager().getRetryDelayTime(slotId) <= 0) {
            return;
        }
        int requestCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
        boolean canSkip = false;
        // 两种缓存都没有“已满且非失败”的记录
        boolean noFullCache = (rewardVideoCache.size() <= 0 || !rewardVideoCache.containsKey(slotId)
                || rewardVideoCache.get(slotId) == null || rewardVideoCache.get(slotId).size() != requestCount
                || "-1".equals(layer))
                && (fullScreenVideoCache.size() <= 0 || !fullScreenVideoCache.containsKey(slotId)
                || fullScreenVideoCache.get(slotId) == null || fullScreenVideoCache.get(slotId).size() != requestCount
                || "-1".equals(layer));
        // 失败且缓存为空时总是重试
        if (!"-1".equals(layer)
                || (rewardVideoCache.containsKey(slotId) && rewardVideoCache.get(slotId) != null
                && rewardVideoCache.get(slotId).size() != 0)
                || (fullScreenVideoCache.containsKey(slotId) && fullScreenVideoCache.get(slotId) != null
                && fullScreenVideoCache.get(slotId).size() != 0)) {
            canSkip = noFullCache;
        }
        BLogger.d("UAD_LOG", "是否进行重试 -->" + !canSkip);
        if (canSkip) {
            return;
        }


        // A fresh single-ad slot. rty_cn is set to 1 below, which makes loadWfVideoConcurrently
        // read retrySoCache.
        final UnionAdSlot slot = new UnionAdSlot.Builder()
                .setSlotId(slotId)
                .setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(slotId))
                .setAdCount(1)
                .build();

        // Posted with no delay; it runs on the main thread after the messages already queued
        // there.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLogger.d("UAD_LOG", "从顶部到第" + layer + "层重试");
                List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
                boolean isWf = false;
                if (soList != null && soList.size() != 0
                        && !TextUtils.isEmpty(soList.get(0).getSi())) {
                    isWf = true;
                } else {
                    isWf = false;
                }
                if (isWf) {
                    if (retrySoCache.containsKey(slot.getSlotId())) {
                        retrySoCache.get(slot.getSlotId()).clear();
                    } else {
                        retrySoCache.put(slot.getSlotId(), new Vector<>());
                    }
                    // layer + 1 layers are copied: "2" copies layers 0..2, and "-1" gives 0, which
                    // becomes the full list. When the count exceeds the list size nothing is
                    // copied. The list then stays empty, and the round ends once buildAdTypeInfo
                    // returns null.
                    int wfOffset = Integer.parseInt(layer) + 1;
                    if (wfOffset == 0) {
                        wfOffset = soList.size();
                    }
                    for (int j = 0; j < wfOffset; j++) {
                        if (wfOffset <= soList.size()) {
                            retrySoCache.get(slot.getSlotId()).add(soList.get(j));
                        }
                    }
                    BLogger.d("UAD_LOG", "重试 slotId=" + slot.getSlotId() + " wfList.size= " + retrySoCache.get(slot.getSlotId()).size());
                    loadingFlags.put(slot.getSlotId(), true);
                    slot.setRty_cn(1);
                    loadWfVideoConcurrently(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                        // The retry listeners store results like the preload ones but call neither
                        // retryWaterfallFromLayer nor requestBidding, so a retry round does not
                        // start another round.
                        @Override
                        public void onError(int code, String message) {
                            BLogger.e("UAD_LOG",  "重试 缓存激励视频失败: " + message);
                            loadingFlags.put(slot.getSlotId(), false);
                        }

                        @Override
                        public void onLoad(UnionRewardVideoAd ad) {
                            try {
                                loadingFlags.put(slot.getSlotId(), false);
                                BLogger.e("UAD_LOG",   Thread.currentThread().getName() + " 重试 slotId=" + slot.getSlotId()
                                        + " 缓存激励视频成功 cpm=" + ad.getCpm() + " wfSort="
                                        + ad.getWfSort() + " unitId=" + ad.getAdInfo().getUnitId());
                                if (rewardVideoCache.containsKey(slot.getSlotId())) {
                                    rewardVideoCache.get(slot.getSlotId()).add(ad);
                                    Collections.sort(rewardVideoCache.get(slot.getSlotId()), new ComparatorSort());
                                } else {
                                    List<UnionRewardVideoAd> videoList = new ArrayList<>();
                                    videoList.add(ad);
                                    rewardVideoCache.put(slot.getSlotId(), videoList);
                                }
                                BLogger.d("UAD_LOG",  "重试 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + rewardVideoCache.get(slot.getSlotId()).size());
                            } catch (Exception e) {
                                BLogger.e("UAD_LOG",  "重试 激励视频缓存异常: " + e.getMessage());
                            }
                        }
                    }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            BLogger.e("UAD_LOG",  "重试 缓存全屏视频失败: " + message);
                        }

                        @Override
                        public void onLoad(UnionFullScreenVideoAd ad) {
                            try {
                                BLogger.e("UAD_LOG",  "重试 缓存全屏视频成功 cpm=" + ad.getCpm());
                                if (fullScreenVideoCache.containsKey(slot.getSlotId())) {
                                    fullScreenVideoCache.get(slot.getSlotId()).add(ad);
                                    Collections.sort(fullScreenVideoCache.get(slot.getSlotId()), new FullComparatorSort());
                                } else {
                                    List<UnionFullScreenVideoAd> videoList = new ArrayList<>();
                                    videoList.add(ad);
                                    fullScreenVideoCache.put(slot.getSlotId(), videoList);
                                }
                                BLogger.d("UAD_LOG",  "重试 瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 "
                                        + fullScreenVideoCache.get(slot.getSlotId()).size());

                                BLogger.d("UAD_LOG", "重试 wfSoList.size= " + soList.size());
                            } catch (Exception e) {
                                BLogger.e("UAD_LOG",  "重试 全屏视频缓存异常: " + e.getMessage());
                            }
                        }
                    }, true);
                }
            }
        }, 0);
    }

    /**
     * Starts one own-bidding round on the bidding slot. It runs only when shouldRequestBidding
     * allows it and the gate is still open; the gate then stays closed until preLoadWfVideoAd
     * resets it. fromWf is stored as the slot's bidding-slot flag, and the bidding mark makes
     * loadWfVideoConcurrently read biddingSoCache.
     */
    private void requestBidding(long slotId, boolean fromWf) {
        boolean shouldRequest = shouldRequestBidding(slotId);
        if (!shouldRequest) {
            return;
        }
        BLogger.d("UAD_LOG", slotId + "是否进行竞价请求 -->" + !biddingRequested);
        if (biddingRequested) {
            return;
        }
        biddingRequested = true;
        long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        final UnionAdSlot slot = new UnionAdSlot.Builder()
                .setSlotId(biddingSlotId)
                .setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(biddingSlotId))
                .setAdCount(1)
                .build();
        slot.setBiddingSlot(fromWf);
        slot.setBidding(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The layers are those of the bidding slot, while getBiddingOffset compares them
                // with the head cpm of the original slot's cache.
                List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
                boolean isWf = false;
                if (soList != null && soList.size() != 0
                        && !TextUtils.isEmpty(soList.get(0).getSi())) {
                    isWf = true;
                } else {
                    isWf = false;
                }
                if (isWf) {
                    // Example: bidding layers with cpm 50, 40, 30, 20 and an original cache head
                    // at 35 → wfEnd 2, so layers 50, 40 and 30 are requested. With no cached ad,
                    // wfEnd is the list size, and the clamp below turns it into the last index, so
                    // every layer is requested.
                    int wfEnd = getBiddingOffset(slotId, soList);
                    BLogger.d("UAD_LOG", "从顶部到第" + wfEnd + "层进行竞价请求");
                    // The list is cleared before the range check, so a previous round's leftover
                    // layers are dropped even when nothing is requested.
                    if (biddingSoCache.containsKey(slot.getSlotId())) {
                        biddingSoCache.get(slot.getSlotId()).clear();
                    } else {
                        biddingSoCache.put(slot.getSlotId(), new Vector<>());
                    }
                    if (wfEnd < 0) return;
                    if (wfEnd + 1 > soList.size()) {
                        wfEnd = soList.size() - 1;
                    }
                    for (int j = 0; j < wfEnd + 1; j++) {
                        biddingSoCache.get(slot.getSlotId()).add(soList.get(j));
                    }
                    BLogger.d("UAD_LOG", "竞价 slotId=" + slot.getSlotId() + " wfList.size= " + biddingSoCache.get(slot.getSlotId()).size());
                    loadingFlags.put(slot.getSlotId(), true);
                    loadWfVideoConcurrently(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            BLogger.e("UAD_LOG",  "竞价 缓存激励视频失败: " + message);
                            loadingFlags.put(slot.getSlotId(), false);
                        }

                        @Override
                        public void onLoad(UnionRewardVideoAd ad) {
                            try {
                                loadingFlags.put(slot.getSlotId(), false);
                                BLogger.e("UAD_LOG",   Thread.currentThread().getName() + " 竞价 slotId=" + slot.getSlotId()
                                        + " 缓存激励视频成功 cpm=" + ad.getCpm() + " wfSort="
                                        + ad.getWfSort() + " unitId=" + ad.getAdInfo().getUnitId());
                                // Own-bidding ads are stored in rewardVideoCache under the bidding
                                // slot id, which is where selectRewardAd and hasBiddingRewardCache
                                // look for them.
                                if (rewardVideoCache.containsKey(slot.getSlotId())) {
                                    rewardVideoCache.get(slot.getSlotId()).add(ad);
                                    Collections.sort(rewardVideoCache.get(slot.getSlotId()), new ComparatorSort());
                                } else {
                                    List<UnionRewardVideoAd> videoList = new ArrayList<>();
                                    videoList.add(ad);
                                    rewardVideoCache.put(slot.getSlotId(), videoList);
                                }
                                BLogger.d("UAD_LOG",  "竞价 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + rewardVideoCache.get(slot.getSlotId()).size());
                            } catch (Exception e) {
                                BLogger.e("UAD_LOG",  "竞价 激励视频缓存异常: " + e.getMessage());
                            }
                        }
                    }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            BLogger.e("UAD_LOG",  "竞价 缓存全屏视频失败: " + message);
                        }

                        @Override
                        public void onLoad(UnionFullScreenVideoAd ad) {
                            try {
                                BLogger.e("UAD_LOG",  "竞价 缓存全屏视频成功 cpm=" + ad.getCpm());
                                if (fullScreenVideoCache.containsKey(slot.getSlotId())) {
                                    fullScreenVideoCache.get(slot.getSlotId()).add(ad);
                                    Collections.sort(fullScreenVideoCache.get(slot.getSlotId()), new FullComparatorSort());
                                } else {
                                    List<UnionFullScreenVideoAd> videoList = new ArrayList<>();
                                    videoList.add(ad);
                                    fullScreenVideoCache.put(slot.getSlotId(), videoList);
                                }
                                BLogger.d("UAD_LOG",  "竞价 瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 "
                                        + fullScreenVideoCache.get(slot.getSlotId()).size());

                                BLogger.d("UAD_LOG", "竞价 wfSoList.size= " + soList.size());
                            } catch (Exception e) {
                                BLogger.e("UAD_LOG",  "竞价 全屏视频缓存异常: " + e.getMessage());
                            }
                        }
                    }, true);
                }
            }
        }, 0);
    }

    /**
     * Requests one third-party bidding entry. The entry's id is the source key, si the unit id, vt
     * the valid time and vat the video type. wf_switch "2" marks the request as third-party
     * bidding. The loaders receive a null callback object.
     */
    private void requestBiddingSlot(UnionAdSlot slot, AdSetting.Data.As.Wf.Bso bso, UnionRewardVideoAd.UnionRewardVideoAdListener adListener,
                                    UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullAdListener, boolean isBidding) {
        String bidAdSource = bso.getId();
        String unitId = bso.getSi();
        slot.setWf_switch("2");
        slot.setValid_time(bso.getVt());
        slot.setUnitId(unitId);

        AdTypeInfo adTypeInfo = new AdTypeInfo();
        adTypeInfo.setSt(slot.getSlotType());
        adTypeInfo.setUnitId(unitId);
        adTypeInfo.setValid_time(bso.getVt());
        adTypeInfo.setSource(bso.getId());
        slot.setIs_fs("fs".equalsIgnoreCase(bso.getVat()) ? "1" : "0");

        // The real slot is reported only when the slot's cache needs no refill and own bidding is
        // not allowed for it; in every other case the request goes out without that report.
        boolean needsRefill = needsWfCacheRefill(slot);
        boolean biddingAllowed = shouldRequestBidding(slot.getSlotId());
        if (!needsRefill && !biddingAllowed) {
            AdReporter.reportRealSlot(slot, bidAdSource);
        }
        if ("fs".equalsIgnoreCase(bso.getVat())) {
            BLogger.e("UAD_LOG",  "请求bidding全屏视频 ");
            loadFullScreenSource(slot, adTypeInfo, fullAdListener, null, isBidding);

        } else {
            BLogger.e("UAD_LOG",  "请求bidding激励视频 ");
            loadRewardSource(slot, adTypeInfo, adListener, null, isBidding);
        }
    }

    /**
     * Dispatches a full-screen request by source key, compared without regard to case. First it
     * copies cpm, position, valid time, is_fs "1" and the start time onto the slot. "gdt" also
     * gets its app id, and "ssp", "ks", "smb" and the group "ymb"/"mvt"/"upy" have their own
     * helpers. "tt" and any unknown key, including null, fall through to
     * AdLoader2.loadFullScreenVideoAd3. The callback is null for third-party bidding requests.
     */
    private void loadFullScreenSource(UnionAdSlot slot, AdTypeInfo adTypeInfo,
                                      UnionFullScreenVideoAd.UnionFullScreenVideoAdListener adListener,
                                      RewardVideoCallback callback, boolean isCache) {
        String adSource = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(adTypeInfo.getWf_sort() + "");
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setIs_fs("1");
        slot.setStartFetchTime(System.currentTimeMillis());
        if ("gdt".equalsIgnoreCase(adSource)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            AdLoader.loadFullScreenVideoAd(slot, adListener, callback, "", isCache);
        } else {
            // The "tt" key skips the helper checks and joins unknown keys at the AdLoader2 call
            // below.
            if (!"tt".equalsIgnoreCase(adSource)) {
                if ("ssp".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    BaiduAdHelper.loadFullScreenVideoAd(slot, adListener, callback, "", isCache);
                    return;
                }
                if ("ks".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    UnionAdManager2.loadFullScreenVideoAd2(slot, adListener, callback, "", isCache);
                    return;
                }
                if ("ymb".equalsIgnoreCase(adSource)
                        || "mvt".equalsIgnoreCase(adSource)
                        || "upy".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    TgSdkHelper.loadInterstitialAd(slot, adSource, adListener, callback, "", isCache);
                    return;
                }
                if ("smb".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    SigmobAdHelper.loadFullScreenVideoAd(slot, adListener, callback, "", isCache);
                    return;
                }
            }
            slot.setUnitId(unitId);
            AdLoader2.loadFullScreenVideoAd3(slot, adListener, callback, "", isCache);
        }
    }

    /**
     * Reward counterpart of loadFullScreenSource. "adx" and "ctest" go to AdBridge without the
     * unit id being set here, so the slot keeps whatever unit id the caller set. The other keys
     * follow the full-screen routing, with "tt" and unknown keys ending at
     * AdLoader2.loadRewardVideoAd4.
     */
    private void loadRewardSource(UnionAdSlot slot, AdTypeInfo adTypeInfo, UnionRewardVideoAd.UnionRewardVideoAdListener adListener, RewardVideoCallback callback, boolean isCache) {
        String adSource = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(adTypeInfo.getWf_sort() + "");
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setStartFetchTime(System.currentTimeMillis());
        if ("adx".equalsIgnoreCase(adSource)
                || "ctest".equalsIgnoreCase(adSource)) {
            // Both keys share one call, and the key itself is passed on to AdBridge.
            AdBridge.loadRewardVideoAd3(slot, adSource, adListener, callback, "", isCache);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            AdLoader.loadRewardVideoAd(slot, adListener, callback, "", isCache);
        } else if ("ssp".equalsIgnoreCase(adSource)) {
            slot.setUnitId(unitId);
            BaiduAdHelper.loadRewardVideoAd(slot, adListener, callback, "", isCache);
        } else {
            // As in the full-screen dispatch, "tt" bypasses these checks and uses the AdLoader2
            // default.
            if (!"tt".equalsIgnoreCase(adSource)) {
                if ("ks".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    UnionAdManager2.loadRewardVideoAd2(slot, adListener, callback, "", isCache);
                    return;
                }
                if ("ymb".equalsIgnoreCase(adSource)
                        || "mvt".equalsIgnoreCase(adSource)
                        || "upy".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    TgSdkHelper.loadRewardVideoAd(slot, adSource, adListener, callback, "", false);
                    return;
                }
                if ("smb".equalsIgnoreCase(adSource)) {
                    slot.setUnitId(unitId);
                    SigmobAdHelper.loadRewardVideoAd(slot, adListener, callback, "", isCache);
                    return;
                }
            }
            slot.setUnitId(unitId);
            AdLoader2.loadRewardVideoAd4(slot, adListener, callback, "", isCache);
        }
    }

    /**
     * Splash dispatch. "gdt" (with its app id) and "ks" have their own loaders, and every other
     * key goes to AdLoader2. cacheRequest separates preloads from direct requests, and the timeout
     * is passed through to each loader.
     */
    private void loadSplashSource(UnionAdSlot slot, AdTypeInfo adTypeInfo, UnionSplashAd.UnionSplashAdListener adListener, RewardVideoCallback callback,
                                  boolean cacheRequest, long timeoutMillis) {
        String adSource = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(adTypeInfo.getWf_sort() + "");
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setStartFetchTime(System.currentTimeMillis());
        if ("gdt".equalsIgnoreCase(adSource)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            AdLoader.loadSplashAd(slot, adListener, callback, "", timeoutMillis, cacheRequest);
        } else if ("ks".equalsIgnoreCase(adSource)) {
            slot.setUnitId(unitId);
            UnionAdManager2.loadSplashAd(slot, adListener, callback, "", timeoutMillis, cacheRequest);
        } else {
            slot.setUnitId(unitId);
            AdLoader2.loadSplashAd(slot, adListener, callback, "", timeoutMillis, cacheRequest);
        }
    }

    /**
     * Only tt and gdt are handled. Any other source makes no request and fails like a load: the
     * callback moves on while it is not ready, and the listener gets the error after that.
     */
    private void loadBannerSource(UnionAdSlot slot, String adSource, UnionBannerAd.UnionBannerAdListener adListener, RewardVideoCallback callback, boolean cacheRequest) {
        BLogger.d("UAD_LOG", "banner choose source=" + adSource);
        // The real slot is reported before the key is checked, so unsupported keys are reported
        // too.
        AdReporter.reportRealSlot(slot, adSource);
        if ("tt".equalsIgnoreCase(adSource)) {
            BLogger.d("UAD_LOG",  "请求banner广告 unitId = " + slot.getUnitId());
            AdLoader2.loadBannerAd(slot, adListener, callback, "", cacheRequest);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            BLogger.d("UAD_LOG",  "请求banner广告 unitId = " + slot.getUnitId());
            AdLoader.loadBannerAd(slot, adListener, callback, "", cacheRequest);
        } else if (callback != null && !callback.isReady()) {
            callback.onError(adSource);
        } else if (adListener != null) {
            adListener.onError(-1, "banner广告源不支持: " + adSource);
        }
    }

    /**
     * Draw dispatch. isUseLiquidOnly slots go to AdBridge before the start time is set or the slot
     * is reported. Otherwise "ks" and "gdt" have their own loaders and any other key goes to
     * AdLoader2. These loaders take the callback before the listener.
     */
    private void loadDrawSource(UnionAdSlot slot, String adSource, UnionDrawVideoAd.UnionDrawVideoAdListener adListener, RewardVideoCallback callback, boolean cacheRequest) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "视频流广告请求配置为空");
            if (adListener != null) {
                adListener.onError(-1, "视频流广告请求配置为空");
            }
            return;
        }
        if (slot.isUseLiquidOnly()) {
            AdBridge.loadDrawVideoAd2(slot, adListener, callback);
            return;
        }
        slot.setStartFetchTime(System.currentTimeMillis());
        AdReporter.reportRealSlot(slot, adSource);
        if ("ks".equalsIgnoreCase(adSource)) {
            UnionAdManager2.loadDrawVideoAd(slot, callback, adListener, "", cacheRequest);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            AdLoader.loadDrawVideoAd(slot, callback, adListener, "", cacheRequest);
        } else {
            AdLoader2.loadDrawVideoAd(slot, callback, adListener, "", cacheRequest);
        }
    }

    /**
     * Feed dispatch. isUseLiquidOnly slots go to AdBridge with no callback. For "adx" an ad count
     * of 0 is replaced by the configured fetch count. For "gdt", slot type 1 uses the plain feed
     * loader, which takes no cacheRequest flag, and other types use the express loader. "ssp" and
     * "ks" have their own helpers, and any unknown key goes to AdLoader2.
     */
    private void loadFeedSource(UnionAdSlot slot, String adSource, UnionFeedAd.UnionFeedAdListener adListener, RewardVideoCallback callback, boolean cacheRequest) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "信息流广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "信息流广告请求配置为空");
            }
            return;
        }
        if (slot.isUseLiquidOnly()) {
            AdBridge.loadFeedAd2(slot, adListener, null);
            return;
        }
        BLogger.d("UAD_LOG", "choose source=" + adSource);
        AdReporter.reportRealSlot(slot, adSource);
        if ("adx".equalsIgnoreCase(adSource)) {
            // A count set by the caller is kept; only 0 means use the configured fetch count.
            if (slot.getAdCount() == 0) {
                slot.setAdCount(AdTool.getAdTool().getAdxManager().getFetchCount(slot.getSlotId()));
            }
            AdBridge.loadFeedAd2(slot, adListener, callback);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            if (slot.getSlotType() == 1) {
                AdLoader.loadFeedAd(slot, adListener, callback, "");
            } else {
                AdLoader.loadExpressFeedAd(slot, adListener, callback, "", cacheRequest);
            }
        } else if ("ssp".equalsIgnoreCase(adSource)) {
            BaiduAdHelper.loadFeedAd(slot, adListener, callback, "", cacheRequest);
        } else if ("ks".equalsIgnoreCase(adSource)) {
            UnionAdManager2.loadFeedAd(slot, adListener, callback, "", cacheRequest);
        } else {
            AdLoader2.loadFeedAd4(slot, adListener, callback, "", cacheRequest);
        }
    }

    /**
     * Interaction dispatch. "gdt" (with its app id) and "ks" have their own loaders. For other
     * keys, slot type 1 selects the full-screen interaction loader and any other type the regular
     * one.
     */
    private void loadInteractionSource(UnionAdSlot slot, String adSource, UnionInteractionAd.UnionInteractionAdListener adListener, RewardVideoCallback callback, boolean cacheRequest) {
        if (slot == null) {
            BLogger.e("UAD_LOG",  "插屏广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "插屏广告请求配置为空");
            }
            return;
        }
        BLogger.d("UAD_LOG", "choose source=" + adSource + " unitId=" + slot.getUnitId());
        slot.setStartFetchTime(System.currentTimeMillis());
        AdReporter.reportRealSlot(slot, adSource);
        if ("gdt".equalsIgnoreCase(adSource)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            AdLoader.loadInteractionAd(slot, adListener, callback, "", cacheRequest);
        } else if ("ks".equalsIgnoreCase(adSource)) {
            UnionAdManager2.loadInteractionAd(slot, adListener, callback, "", cacheRequest);
        } else if (slot.getSlotType() == 1) {
            AdLoader2.loadInteractionFullScreenAd(slot, adListener, callback, "", cacheRequest);
        } else {
            AdLoader2.loadInteractionAd(slot, adListener, callback, "", cacheRequest);
        }
    }

    /**
     * Own bidding is allowed only when the slot has bidding enabled, a bidding slot id of 0 or
     * more is configured, and neither the reward nor the full-screen list of the bidding slot
     * holds any ad. Validity is not checked here, so expired ads block a new round until some
     * lookup prunes them.
     */
    private boolean shouldRequestBidding(long slotId) {
        boolean bid = AdTool.getAdTool().getAdxManager().wfIsBd(slotId);
        if (!bid) {
            return false;
        }
        long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        if (biddingSlotId < 0) {
            return false;
        }
        if (rewardVideoCache.containsKey(biddingSlotId) && rewardVideoCache.get(biddingSlotId) != null && rewardVideoCache.get(biddingSlotId).size() > 0) {
            BLogger.d("UAD_LOG",  "竞价瀑布流缓存size>0,不再进行竞价");
            return false;
        }

        if (fullScreenVideoCache.containsKey(biddingSlotId) && fullScreenVideoCache.get(biddingSlotId) != null && fullScreenVideoCache.get(biddingSlotId).size() > 0) {
            BLogger.d("UAD_LOG",  "竞价瀑布流缓存size>0,不再进行竞价");
            return false;
        }
        return true;
    }

    /**
     * Returns false when either the slot's reward list or its full-screen list holds more ads than
     * the configured request count, and true otherwise. Example with request count 2: 3 cached
     * means no refill; 2 cached means refill, and getWfEndSort then treats those 2 as full and
     * limits the layers.
     */
    private boolean needsWfCacheRefill(UnionAdSlot slot) {
        boolean needsRefill = false;
        int requestCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId());
        if (rewardVideoCache.size() > 0 && rewardVideoCache.containsKey(slot.getSlotId())
                && rewardVideoCache.get(slot.getSlotId()) != null && rewardVideoCache.get(slot.getSlotId()).size() > requestCount) {
            needsRefill = false;
        } else if (fullScreenVideoCache.size() > 0 && fullScreenVideoCache.containsKey(slot.getSlotId())
                && fullScreenVideoCache.get(slot.getSlotId()) != null && fullScreenVideoCache.get(slot.getSlotId()).size() > requestCount) {
            needsRefill = false;
        } else {
            needsRefill = true;
        }
        return needsRefill;
    }

    /**
     * Banner cache hit. It copies the head's cache time, position and cpm onto the slot for
     * reporting, reports a show, passes the live list to the listener and then removes the head.
     * Ad validity is not checked, and isCache true always yields false.
     */
    private boolean useCachedBanner(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener, boolean isCache) {
        if (hasBannerCache(slot) && listener != null && !isCache) {
            BLogger.e("UAD_LOG",  "读取瀑布流缓存banner内容 cpm= " + bannerAdCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + bannerAdCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + bannerAdCache.get(slot.getSlotId()).get(0).getWfSort()
            );
            slot.setCache_time(bannerAdCache.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(bannerAdCache.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(bannerAdCache.get(slot.getSlotId()).get(0).getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + bannerAdCache.get(slot.getSlotId()).get(0).source());
            AdReporter.reportShow(bannerAdCache.get(slot.getSlotId()).get(0).getAdInfo());
            listener.onLoad(bannerAdCache.get(slot.getSlotId()));
            bannerAdCache.get(slot.getSlotId()).remove(0);
            return true;
        }
        return false;
    }


    /**
     * Draw cache hit after pruneDrawCache drops expired ads. adCount is forced to 1 before the
     * split, so one ad is handed out when two or more are cached, and the single ad when only one
     * is, which empties the list. The listener gets a new list rather than the cache itself.
     */
    private boolean useCachedDraw(final UnionAdSlot slot, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, boolean isCache) {
        if (pruneDrawCache(slot) && listener != null && !isCache) {
            BLogger.e("UAD_LOG",  "读取瀑布流缓存插屏内容 cpm= " + drawAdCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + drawAdCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + drawAdCache.get(slot.getSlotId()).get(0).getWfSort() + "unitId="
                    + drawAdCache.get(slot.getSlotId()).get(0).getAdInfo().getUnitId()+ "unitId="
                    + drawAdCache.get(slot.getSlotId()).get(0).getAdInfo().getSource()
            );
            slot.setCache_time(drawAdCache.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(drawAdCache.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(drawAdCache.get(slot.getSlotId()).get(0).getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + drawAdCache.get(slot.getSlotId()).get(0).source());
            AdReporter.reportShow(drawAdCache.get(slot.getSlotId()).get(0).getAdInfo());
            List<UnionDrawVideoAd> ads = new ArrayList<>();
            // With adCount 1: three cached → one is given and two are left; one cached → it is
            // given and the list is cleared.
            if (slot.getAdCount() < drawAdCache.get(slot.getSlotId()).size()) {
                for (int i = 0; i < slot.getAdCount(); i++) {
                    ads.add(drawAdCache.get(slot.getSlotId()).get(i));
                }
                for (int i = 0; i < slot.getAdCount(); i++) {
                    drawAdCache.get(slot.getSlotId()).remove(0);
                }
            } else {
                ads.addAll(drawAdCache.get(slot.getSlotId()));
                drawAdCache.get(slot.getSlotId()).clear();
            }
            if (ads.size() < slot.getAdCount()) {
                BLogger.d("UAD_LOG",  "draw 缓存个数=" + ads.size() + "小于" + slot.getAdCount());
                return false;
            }
            BLogger.d("UAD_LOG",  "draw onLoad count=" + ads.size());
            listener.onLoad(ads);
            return true;
        }
        return false;
    }

    /**
     * Feed cache hit, same as useCachedBanner: no validity check, the live list goes to the
     * listener, then the head is removed.
     */
    private boolean useCachedFeed(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, boolean isCache) {
        if (hasFeedCache(slot) && listener != null && !isCache) {
            BLogger.e("UAD_LOG",  "读取瀑布流缓存信息流内容 cpm= " + feedAdCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + feedAdCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + feedAdCache.get(slot.getSlotId()).get(0).getWfSort()
            );
            slot.setCache_time(feedAdCache.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(feedAdCache.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(feedAdCache.get(slot.getSlotId()).get(0).getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + feedAdCache.get(slot.getSlotId()).get(0).source());
            AdReporter.reportShow(feedAdCache.get(slot.getSlotId()).get(0).getAdInfo());
            listener.onLoad(feedAdCache.get(slot.getSlotId()));
            feedAdCache.get(slot.getSlotId()).remove(0);
            return true;
        }
        return false;
    }

    /**
     * Interaction cache hit. Unlike the other formats, the whole slot entry is removed after the
     * listener gets the list. All cached interaction ads are dropped, and the next preload starts
     * from an empty cache. adCount is not changed here.
     */
    private boolean useCachedInteraction(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener, boolean isCache) {
        if (hasInteractionCache(slot) && listener != null && !isCache) {
            BLogger.e("UAD_LOG",  "读取瀑布流缓存插屏内容 cpm= " + interactionAdCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + interactionAdCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + interactionAdCache.get(slot.getSlotId()).get(0).getWfSort()
            );
            slot.setCache_time(interactionAdCache.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(interactionAdCache.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(interactionAdCache.get(slot.getSlotId()).get(0).getCpm());
            BLogger.d("UAD_LOG", "ad_show_source=" + interactionAdCache.get(slot.getSlotId()).get(0).source());
            AdReporter.reportShow(interactionAdCache.get(slot.getSlotId()).get(0).getAdInfo());
            listener.onLoad(interactionAdCache.get(slot.getSlotId()));
            interactionAdCache.remove(slot.getSlotId());
            return true;
        }
        return false;
    }


    /**
     * Serves a cached video, trying five sources in order: the slot's reward list; the slot's
     * full-screen list; the own-bidding reward list when the slot's has no valid ad; the
     * own-bidding full-screen list when the slot's is empty or its head expired; and the
     * third-party list. Reward picks go through selectRewardAd and then pickThirdPartyRewardAd.
     * Each branch reports a show (skipped for "adx"/"ctest" in the first), calls its listener,
     * then removes a head entry or clears a list depending on the ad's origin. isCache true always
     * returns false.
     */
    private boolean useCachedRewardVideo(final UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener adVideoListener,
                                         final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener, boolean isCache) {
        // pruneInvalidRewardCache removes expired ads as a side effect, and later branch
        // conditions call it again.
        if (pruneInvalidRewardCache(slot) && adVideoListener != null && !isCache) {
            BLogger.e("UAD_LOG",  "读取瀑布流缓存激励视频内容 cpm= " + rewardVideoCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + rewardVideoCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + rewardVideoCache.get(slot.getSlotId()).get(0).getWfSort()
            );
            // Example with bidding enabled: slot head cpm 10, own-bidding head 12, third-party
            // head 11 → selectRewardAd returns the own-bidding ad because 12 > 10, and
            // pickThirdPartyRewardAd keeps it because 11 is not above 12.
            UnionRewardVideoAd ad = pickThirdPartyRewardAd(slot.getSlotId(), selectRewardAd(slot.getSlotId()));
            if (ad == null) {
                return false;
            }

            slot.setCache_time(ad.getCacheTime());
            // Report field wf_switch carries the origin of the winning ad. The value "2" means
            // third-party bidding, and it decides which cache is consumed below.
            slot.setWf_switch(ad.getAdInfo().getWfSwitch());
            slot.setWf_sort(ad.getWfSort());
            slot.setCpm(ad.getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + ad.source());
            // "adx" and "ctest" ads get no force flag, cache count or show report here.
            if (!"adx".equals(ad.source()) && !"ctest".equals(ad.source())) {
                if (ad.getAdInfo() != null) {
                    ad.getAdInfo().setForce(slot.isIs_force());
                    if (rewardVideoCache.containsKey(slot.getSlotId()) && rewardVideoCache.get(slot.getSlotId()) != null
                            && rewardVideoCache.get(slot.getSlotId()).size() > 0) {
                        // The cache count is the size of the slot's reward list before the served
                        // ad is removed.
                        ad.getAdInfo().setAdCacheNum(rewardVideoCache.get(slot.getSlotId()).size());
                    }
                }
                AdReporter.reportShow(ad.getAdInfo());
            }
            // The listener is called before the served ad is removed. Any exception in the logging
            // and removal that follows is swallowed, and the hit is still returned as served.
            adVideoListener.onLoad(ad);
            try {
                if ("2".equals(ad.getAdInfo().getWfSwitch())) {
                    for (int i = 0; i < biddingRewardVideoCache.get(slot.getSlotId()).size(); i++) {
                        BLogger.e("UAD_LOG", (slot.getSlotId() + "->第三方bidding列表的 cpm=" + biddingRewardVideoCache.get(slot.getSlotId()).get(i).getCpm())
                                + " cacheTime=" + biddingRewardVideoCache.get(slot.getSlotId()).get(i).getCacheTime()
                        );
                    }
                    // A third-party win clears the whole third-party list under the winner's slot
                    // id, not just its head.
                    biddingRewardVideoCache.get(ad.getAdInfo().getSlotId()).clear();
                } else {
                    for (int i = 0; i < rewardVideoCache.get(slot.getSlotId()).size(); i++) {
                        BLogger.e("UAD_LOG", (slot.getSlotId() + "->瀑布流列表的 cpm=" + rewardVideoCache.get(slot.getSlotId()).get(i).getCpm())
                                + " cacheTime=" + rewardVideoCache.get(slot.getSlotId()).get(i).getCacheTime()
                        );
                    }
                    long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    if (rewardVideoCache.containsKey(biddingSlotId) && rewardVideoCache.get(biddingSlotId).size() > 0) {
                        for (int i = 0; i < rewardVideoCache.get(biddingSlotId).size(); i++) {
                            BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + rewardVideoCache.get(biddingSlotId).get(i).getCpm()
                                    + " cacheTime=" + rewardVideoCache.get(biddingSlotId).get(i).getCacheTime()
                            );
                        }
                    }
                    // The removal uses the ad's own slot id. For an own-bidding winner this is
                    // the bidding slot (selectRewardAd only tags it with the origin slot id), so
                    // the bidding entry is removed here.
                    rewardVideoCache.get(ad.getAdInfo().getSlotId()).remove(0);
                }
            } catch (Exception e) {
            }
            return true;
        } else if (hasFullScreenCache(slot) && fullScreenListener != null && !isCache) {
            // Full-screen branch, reached when the first branch did not apply, the slot's
            // full-screen head is valid and a full-screen listener exists. selectFullScreenAd may
            // still pick the own-bidding full-screen ad.
            BLogger.e("UAD_LOG",  "读取瀑布流缓存全屏视频内容 cpm= " + fullScreenVideoCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + fullScreenVideoCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + fullScreenVideoCache.get(slot.getSlotId()).get(0).getWfSort()
            );
            UnionFullScreenVideoAd ad = selectFullScreenAd(slot.getSlotId());
            if (ad == null) {
                return false;
            }
            slot.setCache_time(ad.getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(ad.getWfSort());
            slot.setCpm(ad.getCpm());
            slot.setAdCount(1);
            if (ad.getAdInfo() != null) {
                ad.getAdInfo().setForce(slot.isIs_force());
                if (fullScreenVideoCache.containsKey(slot.getSlotId()) && fullScreenVideoCache.get(slot.getSlotId()) != null
                        && fullScreenVideoCache.get(slot.getSlotId()).size() > 0) {
                    ad.getAdInfo().setAdCacheNum(fullScreenVideoCache.get(slot.getSlotId()).size());
                }
            }
            AdReporter.reportShow(ad.getAdInfo());
            fullScreenListener.onLoad(ad);
            for (int i = 0; i < fullScreenVideoCache.get(slot.getSlotId()).size(); i++) {
                BLogger.e("UAD_LOG", (slot.getSlotId() + "->瀑布流列表的 cpm=" + fullScreenVideoCache.get(slot.getSlotId()).get(i).getCpm()));
            }
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (fullScreenVideoCache.containsKey(biddingSlotId) && fullScreenVideoCache.get(biddingSlotId).size() > 0) {
                for (int i = 0; i < fullScreenVideoCache.get(biddingSlotId).size(); i++) {
                    BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + fullScreenVideoCache.get(biddingSlotId).get(i).getCpm()
                            + " cacheTime=" + fullScreenVideoCache.get(biddingSlotId).get(i).getCacheTime()
                    );
                }
            }
            // Removal is keyed by the served ad's own slot id, as in the reward branch.
            fullScreenVideoCache.get(ad.getAdInfo().getSlotId()).remove(0);
            return true;

        } else if (!pruneInvalidRewardCache(slot) && hasBiddingRewardCache() && adVideoListener != null && !isCache) {
            // Own-bidding reward branch: the slot's reward list has no valid ad. selectRewardAd
            // returns the bidding slot's head when the slot has bidding enabled, and null
            // otherwise. pickThirdPartyRewardAd swaps in the third-party head when its cpm is
            // strictly higher. Example: bidding head 10 and third-party head 11 → the third-party
            // ad is served. With a null pick, the third-party head must beat a positive average
            // cpm, or nothing is served.
            UnionRewardVideoAd ad = pickThirdPartyRewardAd(slot.getSlotId(), selectRewardAd(slot.getSlotId()));
            if (ad == null) {
                return false;
            }

            slot.setCache_time(ad.getCacheTime());
            slot.setWf_switch(ad.getAdInfo().getWfSwitch());
            slot.setWf_sort(ad.getWfSort());
            slot.setCpm(ad.getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + ad.source());

            if (ad.getAdInfo() != null) {
                ad.getAdInfo().setForce(slot.isIs_force());
                if (adTypeInfoCache.containsKey(slot.getSlotId()) && adTypeInfoCache.get(slot.getSlotId()) != null
                        && adTypeInfoCache.get(slot.getSlotId()).size() > 0 && !"2".equals(ad.getAdInfo().getWfSwitch())) {
                    ad.getAdInfo().setAdCacheNum(adTypeInfoCache.get(slot.getSlotId()).size());
                }
                if (biddingRewardVideoCache.containsKey(slot.getSlotId()) && biddingRewardVideoCache.get(slot.getSlotId()) != null
                        && biddingRewardVideoCache.get(slot.getSlotId()).size() > 0 && "2".equals(ad.getAdInfo().getWfSwitch())) {
                    ad.getAdInfo().setAdCacheNum(biddingRewardVideoCache.get(slot.getSlotId()).size());
                }
            }
            AdReporter.reportShow(ad.getAdInfo());
            adVideoListener.onLoad(ad);


            try {
                if ("2".equals(ad.getAdInfo().getWfSwitch())) {
                    for (int i = 0; i < biddingRewardVideoCache.get(slot.getSlotId()).size(); i++) {
                        BLogger.e("UAD_LOG", (slot.getSlotId() + "->第三方bidding列表的 cpm=" + biddingRewardVideoCache.get(slot.getSlotId()).get(i).getCpm())
                                + " cacheTime=" + biddingRewardVideoCache.get(slot.getSlotId()).get(i).getCacheTime()
                        );
                    }
                    biddingRewardVideoCache.get(ad.getAdInfo().getSlotId()).clear();
                } else {
                    long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    for (int i = 0; i < rewardVideoCache.get(biddingSlotId).size(); i++) {
                        BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + rewardVideoCache.get(biddingSlotId).get(i).getCpm()
                                + " cacheTime=" + rewardVideoCache.get(biddingSlotId).get(i).getCacheTime()
                        );
                    }
                    // Outside a third-party win the served ad came from the bidding slot's reward
                    // list, so that list's head is removed.
                    rewardVideoCache.get(biddingSlotId).remove(0);
                }
            } catch (Exception e) {
            }
            return true;
        } else if (hasBiddingFullScreenCache() && fullScreenListener != null && !isCache && !hasFullScreenCache(slot)) {
            // Own-bidding full-screen branch, used when the slot's own full-screen list is empty,
            // missing or was just discarded for an expired head. It serves only when
            // selectFullScreenAd returns the bidding ad, which needs bidding enabled for the slot.
            UnionFullScreenVideoAd ad = selectFullScreenAd(slot.getSlotId());
            if (ad == null) {
                return false;
            }
            slot.setCache_time(ad.getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(ad.getWfSort());
            slot.setCpm(ad.getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + ad.source());
            if (ad.getAdInfo() != null) {
                ad.getAdInfo().setForce(slot.isIs_force());
                if (fullScreenVideoCache.containsKey(slot.getSlotId()) && fullScreenVideoCache.get(slot.getSlotId()) != null
                        && fullScreenVideoCache.get(slot.getSlotId()).size() > 0) {
                    ad.getAdInfo().setAdCacheNum(fullScreenVideoCache.get(slot.getSlotId()).size());
                }
            }
            AdReporter.reportShow(ad.getAdInfo());
            fullScreenListener.onLoad(ad);
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            for (int i = 0; i < fullScreenVideoCache.get(biddingSlotId).size(); i++) {
                BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + fullScreenVideoCache.get(biddingSlotId).get(i).getCpm()
                        + " cacheTime=" + fullScreenVideoCache.get(biddingSlotId).get(i).getCacheTime()
                );
            }
            // The served ad is the bidding list's head and is removed from there.
            fullScreenVideoCache.get(biddingSlotId).remove(0);
            return true;
        } else if ((!pruneInvalidRewardCache(slot) && !hasBiddingRewardCache() && pruneThirdPartyRewardCache(slot.getSlotId()))&& adVideoListener != null && !isCache) {
            // Third-party-only branch: no valid reward ad on the slot or the bidding slot, but the
            // third-party list has one. selectRewardAd yields null here, so the third-party head
            // is served only when its cpm beats a positive average cpm. Otherwise
            // pickThirdPartyRewardAd returns null and the method returns false. Example: average 8
            // and head 9 → served; average 0 → false.
            UnionRewardVideoAd ad = pickThirdPartyRewardAd(slot.getSlotId(),selectRewardAd(slot.getSlotId()));
            if (ad == null) {
                return false;
            }
            slot.setCache_time(ad.getCacheTime());
            slot.setWf_switch("2");
            slot.setWf_sort(ad.getWfSort());
            slot.setCpm(ad.getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + ad.source());
            if (ad.getAdInfo() != null) {
                ad.getAdInfo().setForce(slot.isIs_force());
                if (biddingRewardVideoCache.containsKey(slot.getSlotId()) && biddingRewardVideoCache.get(slot.getSlotId()) != null
                        && biddingRewardVideoCache.get(slot.getSlotId()).size() > 0) {
                    ad.getAdInfo().setAdCacheNum(biddingRewardVideoCache.get(slot.getSlotId()).size());
                }
            }
            AdReporter.reportShow(ad.getAdInfo());
            adVideoListener.onLoad(ad);

            try {
                for (int i = 0; i < biddingRewardVideoCache.get(slot.getSlotId()).size(); i++) {
                    BLogger.e("UAD_LOG", "第三方bidding列表排序后列表的 cpm=" + biddingRewardVideoCache.get(slot.getSlotId()).get(i).getCpm()
                            + " cacheTime=" + biddingRewardVideoCache.get(slot.getSlotId()).get(i).getCacheTime()
                    );
                }
                // Only the head of the third-party list is removed here, whereas the first and
                // third branches clear the whole list on a third-party win.
                biddingRewardVideoCache.get(slot.getSlotId()).remove(0);
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Splash hit. The head is removed from the list keyed by the ad's own slot id.
     */
    private boolean useCachedSplash(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, boolean isCache) {
        if (pruneSplashCache(slot) && listener != null && !isCache) {
            BLogger.e("UAD_LOG",  "读取瀑布流缓存开屏广告内容 cpm= " + splashAdCache.get(slot.getSlotId()).get(0).getCpm()
                    + "cacheTime=" + splashAdCache.get(slot.getSlotId()).get(0).getCacheTime()
                    + "wfSort=" + splashAdCache.get(slot.getSlotId()).get(0).getWfSort()
            );
            // pruneSplashCache has already dropped expired ads, so the head read here was valid at
            // that check.
            UnionSplashAd ad = splashAdCache.get(slot.getSlotId()).get(0);
            if (ad == null) {
                return false;
            }

            slot.setCache_time(ad.getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(ad.getWfSort());
            slot.setCpm(ad.getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + ad.source());
            AdReporter.reportShow(ad.getAdInfo());
            listener.onLoad(ad);
            splashAdCache.get(ad.getAdInfo().getSlotId()).remove(0);
            return true;
        }
        return false;
    }


    /**
     * Returns the head ad's layer position, parsed as an int, when the slot's reward list (checked
     * first) or full-screen list holds at least the request count. Otherwise, or when the position
     * is not a number, it returns -1. Example: request count 2 and a reward list of two whose head
     * has position "3" → 3.
     */
    private int getWfEndSort(long slotId) {
        int wfOffset = -1;
        int requestCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
        try {
            if (rewardVideoCache.size() > 0 && rewardVideoCache.containsKey(slotId)
                    && rewardVideoCache.get(slotId) != null && rewardVideoCache.get(slotId).size() >= requestCount) {
                wfOffset = Integer.parseInt(rewardVideoCache.get(slotId).get(0).getWfSort());
            } else if (fullScreenVideoCache.size() > 0 && fullScreenVideoCache.containsKey(slotId) &&
                    fullScreenVideoCache.get(slotId) != null && fullScreenVideoCache.get(slotId).size() >= requestCount) {
                wfOffset = Integer.parseInt(fullScreenVideoCache.get(slotId).get(0).getWfSort());
            }
        } catch (Exception ex) {
        }
        BLogger.d("UAD_LOG", "wfEndSort -->" + wfOffset);
        return wfOffset;
    }


    /**
     * Returns the index of the first layer whose cpm is at or below the head cpm of the slot's
     * reward list, or of its full-screen list when the reward list is empty. It returns the list
     * size when no layer qualifies or nothing is cached. Cpm strings are parsed as doubles. A
     * parse error is logged and keeps the list size, since the value is only assigned right before
     * the loop breaks.
     */
    private int getBiddingOffset(long slotId, List<AdSetting.Data.As.Wf.So> soList) {
        int biddingOffset = soList.size();
        try {

            if (rewardVideoCache.size() > 0 && rewardVideoCache.containsKey(slotId)
                    && rewardVideoCache.get(slotId) != null && rewardVideoCache.get(slotId).size() > 0) {
                for (int i = 0; i < soList.size(); i++) {
                    if (Double.parseDouble(soList.get(i).getCpm()) <= Double.parseDouble(rewardVideoCache.get(slotId).get(0).getCpm())) {
                        BLogger.d("UAD_LOG", "biddingOffset=" + biddingOffset);
                        biddingOffset = i;
                        break;
                    }
                }
            } else if (fullScreenVideoCache.size() > 0 && fullScreenVideoCache.containsKey(slotId) &&
                    fullScreenVideoCache.get(slotId) != null && fullScreenVideoCache.get(slotId).size() > 0) {
                for (int i = 0; i < soList.size(); i++) {
                    if (Double.parseDouble(soList.get(i).getCpm()) <= Double.parseDouble(fullScreenVideoCache.get(slotId).get(0).getCpm())) {
                        biddingOffset = i;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            BLogger.e("UAD_LOG", "getBiddingOffset error:" + ex.getMessage());
        }
        BLogger.d("UAD_LOG", "biddingOffset -->" + biddingOffset);
        return biddingOffset;
    }


    /**
     * Runs one layered round. requestCount tasks on a new fixed pool each take the next layer off
     * the round's layer list and request it, as reward or full-screen by the layer's video type.
     * Each request gets a callback sharing the listeners and a CyclicBarrier of requestCount
     * parties. Before that, the slot is filled from the head layer and reported once for the whole
     * round.
     */
    private void loadWfVideoConcurrently(
            final UnionAdSlot slot,
            final UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener,
            final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullVideoAdListener,
            boolean isCache
    ) {
        int requestCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId());
        // Unless wfIsBf is true for the slot, the round shrinks to one request when a cache holds
        // between 1 and requestCount - 1 ads, when the configured count is not positive, or when a
        // valid reward or full-screen ad is already cached. Example: request count 3 with one
        // cached reward ad → one request.
        if (!AdTool.getAdTool().getAdxManager().wfIsBf(slot.getSlotId())) {
            if (rewardVideoCache.get(slot.getSlotId()) != null && (rewardVideoCache.get(slot.getSlotId()).size() < requestCount
                    && rewardVideoCache.get(slot.getSlotId()).size() > 0)
                    || (fullScreenVideoCache.get(slot.getSlotId()) != null && (fullScreenVideoCache.get(slot.getSlotId()).size() < requestCount && fullScreenVideoCache.get(slot.getSlotId()).size() > 0))
            ) {
                BLogger.d("UAD_LOG", "已经存在缓存，只串行缓存1个");
                requestCount = 1;
            }
            if (requestCount <= 0) {
                requestCount = 1;
            }

            // pruneInvalidRewardCache and hasFullScreenCache also remove expired ads here.
            if (pruneInvalidRewardCache(slot)
                    || hasFullScreenCache(slot)) {
                requestCount = 1;
            }
        }


        BLogger.d("UAD_LOG", "是否并发 requestCount=" + requestCount);
        // A new pool is created on every call and is shut down once its tasks are submitted.
        ExecutorService executor = Executors.newFixedThreadPool(requestCount);
        // The barrier action only logs a running count each time all parties arrive; the barrier
        // itself is handed to every request's callback.
        CyclicBarrier cyclicBarrier = new CyclicBarrier(requestCount, new Runnable() {
            int i;

            @Override
            public void run() {
                BLogger.d("UAD_LOG",   Thread.currentThread().getName() + "" + slot.getSlotId() + " 完成" + (i++) + "次任务");
            }
        });
        // rty_cn 1 wins over the bidding mark, so a retry slot always reads retrySoCache. The head
        // layer is only read here, not removed, so the first task to take the lock requests this
        // same layer.
        AdTypeInfo adTypeInfo;
        if (slot.getRty_cn() == 1) {
            adTypeInfo = this.buildAdTypeInfo(retrySoCache.get(slot.getSlotId()));
        } else if (slot.isBidding()) {
            adTypeInfo = this.buildAdTypeInfo(biddingSoCache.get(slot.getSlotId()));
        } else {
            adTypeInfo = this.buildAdTypeInfo(wfSoCache.get(slot.getSlotId()));
        }
        if (adTypeInfo == null) {
            BLogger.d("UAD_LOG", "adTypeInfo1 == null");
            executor.shutdown();
            return;
        } else {
            slot.setWf_switch("1");
            String adSource = adTypeInfo.getSource();
            String unitId = adTypeInfo.getUnitId();

            slot.setCpm(adTypeInfo.getCpm());
            slot.setWf_sort(adTypeInfo.getWf_sort() + "");
            slot.setValid_time(adTypeInfo.getValid_time());
            slot.setUnitId(unitId);
            slot.setReq_count(requestCount);
            if ("fs".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                slot.setIs_fs("1");
            } else {
                slot.setIs_fs("0");
            }
            // The real slot is reported once per round here, not once per request.
            AdReporter.reportRealSlot(slot, adSource);
        }
        for (int i = 0; i < requestCount; i++) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each task works on its own clone, so the fields that loadRewardSource
                        // and loadFullScreenSource write onto it stay separate per task.
                        final UnionAdSlot mSlot = slot.clone();
                        AdTypeInfo adTypeInfo;
                        Vector<AdSetting.Data.As.Wf.So> soListSub;
                        // Reading the head layer and removing it happen under the manager's lock,
                        // so concurrent tasks take distinct layers. Example: layers A, B, C, D and
                        // three tasks → they request A, B and C in lock order, and D stays in the
                        // list.
                        synchronized (AdWaterfallManager.this) {
                            BLogger.e("UAD_LOG",  "synchronized ：" + Thread.currentThread().getName());
                            if (mSlot.getRty_cn() == 1) {
                                adTypeInfo = buildAdTypeInfo(retrySoCache.get(mSlot.getSlotId()));
                                soListSub = retrySoCache.get(mSlot.getSlotId());
                            } else if (mSlot.isBidding()) {
                                adTypeInfo = buildAdTypeInfo(biddingSoCache.get(mSlot.getSlotId()));
                                soListSub = biddingSoCache.get(mSlot.getSlotId());
                            } else {
                                adTypeInfo = buildAdTypeInfo(wfSoCache.get(mSlot.getSlotId()));
                                soListSub = wfSoCache.get(mSlot.getSlotId());
                            }
                            soListSub.remove(0);
                            mSlot.setWf_switch("1");
                        }
                        if (adTypeInfo == null) {
                            return;
                        }
                        BLogger.e("UAD_LOG", "线程" + Thread.currentThread().getName() + ":" + Thread.currentThread().getName() + "执行第1步。");
                        BLogger.e("UAD_LOG",  "请求瀑布流激励视频wfSoList.unitid= " + adTypeInfo.getUnitId());
                        if ("fs".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                            BLogger.e("UAD_LOG",  "请求瀑布流全屏视频 ");
                            FullScreenWaterfall callback1 = new FullScreenWaterfall(mSlot, fullVideoAdListener, isCache, cyclicBarrier);
                            loadFullScreenSource(mSlot, adTypeInfo, fullVideoAdListener, callback1,isCache);
                        } else {
                            WaterfallRewardVideoAdBackup callback2 = new WaterfallRewardVideoAdBackup(mSlot, rewardVideoAdListener, isCache, cyclicBarrier);
                            BLogger.e("UAD_LOG",  "请求瀑布流激励视频 ");
                            loadRewardSource(mSlot, adTypeInfo, rewardVideoAdListener, callback2,isCache);
                        }
                        BLogger.e("UAD_LOG", "线程" + Thread.currentThread().getName() + ":" + Thread.currentThread().getName() + "执行第2步。");
                    } catch (Exception e) {
                        // Any exception, including one from taking a layer off an empty list, is
                        // printed and ends only this task.
                        e.printStackTrace();
                    }
                }
            });
        }
        executor.shutdown();
    }

    /**
     * Decides between the given ad and the head of the slot's third-party list after expired
     * third-party ads are pruned; with no valid third-party ad the given ad comes back unchanged.
     * The head wins when the given ad exists and has a strictly lower cpm, or when the given ad is
     * null and the head beats a positive average cpm. Only the first case marks it as a bidding ad
     * with this origin slot. A winner gets wfSwitch "2" and a win notice if its source is "gdt".
     * Otherwise a "gdt" head gets a loss notice. Example: 12.5 against 10 → third-party; 10
     * against 10 → given ad.
     */
    private UnionRewardVideoAd pickThirdPartyRewardAd(long slotId, UnionRewardVideoAd rewardVideoAd) {
        try {
            if (pruneThirdPartyRewardCache(slotId)) {
                if (rewardVideoAd != null && biddingRewardVideoCache.get(slotId).get(0) != null
                        && Double.parseDouble(biddingRewardVideoCache.get(slotId).get(0).getCpm()) > Double.parseDouble(rewardVideoAd.getCpm())) {
                    BLogger.e("UAD_LOG",  "第三方SDK竞价成功，展示第三方竞价广告");
                    if (biddingRewardVideoCache.get(slotId).get(0).getAdInfo() != null) {
                        biddingRewardVideoCache.get(slotId).get(0).getAdInfo().setIsBiddingAd(true);
                        biddingRewardVideoCache.get(slotId).get(0).getAdInfo().setOriginSlotId(slotId);
                        if ("gdt".equals(biddingRewardVideoCache.get(slotId).get(0).getAdInfo().getSource())) {
                            AdLoader.sendWinNotice(biddingRewardVideoCache.get(slotId).get(0), rewardVideoAd);
                        }
                    }
                    BLogger.d("UAD_LOG",  "第三方SDK竞价CPM=" + biddingRewardVideoCache.get(slotId).get(0).getCpm()
                            + " 非竞价CPM=" + rewardVideoAd.getCpm());
                    biddingRewardVideoCache.get(slotId).get(0).getAdInfo().setWfSwitch("2");
                    return biddingRewardVideoCache.get(slotId).get(0);
                }
                // A non-positive average never lets a third-party ad win without a given ad to
                // compare against.
                int cpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                if (rewardVideoAd == null && biddingRewardVideoCache.get(slotId).get(0) != null
                        && Double.parseDouble(biddingRewardVideoCache.get(slotId).get(0).getCpm()) > cpm && cpm > 0) {
                    if ("gdt".equals(biddingRewardVideoCache.get(slotId).get(0).getAdInfo().getSource())) {
                        AdLoader.sendWinNotice(biddingRewardVideoCache.get(slotId).get(0), null);
                    }
                    BLogger.d("UAD_LOG",  "第三方SDK竞价CPM=" + biddingRewardVideoCache.get(slotId).get(0).getCpm() + " 线上平均cpm=" + cpm);
                    biddingRewardVideoCache.get(slotId).get(0).getAdInfo().setWfSwitch("2");
                    return biddingRewardVideoCache.get(slotId).get(0);
                }
                if (biddingRewardVideoCache.get(slotId).get(0) != null && biddingRewardVideoCache.get(slotId).get(0).getAdInfo() != null
                        && "gdt".equals(biddingRewardVideoCache.get(slotId).get(0).getAdInfo().getSource())) {
                    AdLoader.sendLossNotice(rewardVideoAd, biddingRewardVideoCache.get(slotId).get(0), 1);
                }
            }
        } catch (Exception e) {
            // A parse error or a missing element is logged, and the given ad is returned.
            BLogger.e("UAD_LOG", "getThridBiddingRewardAd error:" + e.getMessage());
        }
        return rewardVideoAd;
    }

    /**
     * Non-empty check only; ad validity is not examined.
     */
    private boolean hasFeedCache(final UnionAdSlot slot) {
        if (feedAdCache.size() > 0 && feedAdCache.containsKey(slot.getSlotId()) && feedAdCache.get(slot.getSlotId()) != null && feedAdCache.get(slot.getSlotId()).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same non-empty check for interaction ads.
     */
    private boolean hasInteractionCache(final UnionAdSlot slot) {
        if (interactionAdCache.size() > 0 && interactionAdCache.containsKey(slot.getSlotId()) && interactionAdCache.get(slot.getSlotId()) != null && interactionAdCache.get(slot.getSlotId()).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same non-empty check for banners; fetchBannerAd also uses it for plain slots.
     */
    private boolean hasBannerCache(final UnionAdSlot slot) {
        if (bannerAdCache.size() > 0 && bannerAdCache.containsKey(slot.getSlotId()) && bannerAdCache.get(slot.getSlotId()) != null && bannerAdCache.get(slot.getSlotId()).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Drops invalid ads and reports whether any valid ad remains. The index steps back after each
     * removal, so the element that moves into that index is checked too.
     */
    private boolean pruneDrawCache(final UnionAdSlot slot) {
        if (drawAdCache.size() > 0 && drawAdCache.containsKey(slot.getSlotId()) && drawAdCache.get(slot.getSlotId()) != null && drawAdCache.get(slot.getSlotId()).size() > 0) {
            boolean has = false;
            for (int i = 0; i < drawAdCache.get(slot.getSlotId()).size(); i++) {
                if (drawAdCache.get(slot.getSlotId()).get(i).isValid()) {
                    has = true;
                } else {
                    AdReporter.reportCacheTimeout(drawAdCache.get(slot.getSlotId()).get(i));
                    drawAdCache.get(slot.getSlotId()).remove(i--);
                }
            }
            return has;
        }
        return false;
    }

    /**
     * Same pruning as pruneDrawCache for the slot's reward list. Expired ads are reported and
     * removed, and the result says whether a valid one remains.
     */
    private boolean pruneInvalidRewardCache(UnionAdSlot slot) {
        if (rewardVideoCache.size() > 0 && rewardVideoCache.containsKey(slot.getSlotId())
                && rewardVideoCache.get(slot.getSlotId()) != null && rewardVideoCache.get(slot.getSlotId()).size() > 0) {
            boolean has = false;
            for (int i = 0; i < rewardVideoCache.get(slot.getSlotId()).size(); i++) {
                if (rewardVideoCache.get(slot.getSlotId()).get(i).isValid()) {
                    has = true;
                } else {
                    AdReporter.reportCacheTimeout(rewardVideoCache.get(slot.getSlotId()).get(i));
                    rewardVideoCache.get(slot.getSlotId()).remove(i--);
                }
            }
            return has;
        }
        return false;
    }

    //根据slotId从第三方竞价广告位的缓存里判断是否有效
    private boolean pruneThirdPartyRewardCache(long slotId) {
        // Prunes expired ads from the slot's third-party list in the same way, so callers that run
        // after it see only valid third-party ads.
        if (biddingRewardVideoCache.size() > 0 && biddingRewardVideoCache.containsKey(slotId)
                && biddingRewardVideoCache.get(slotId) != null && biddingRewardVideoCache.get(slotId).size() > 0) {
            boolean has = false;
            for (int i = 0; i < biddingRewardVideoCache.get(slotId).size(); i++) {
                if (biddingRewardVideoCache.get(slotId).get(i).isValid()) {
                    has = true;
                } else {
                    AdReporter.reportCacheTimeout(biddingRewardVideoCache.get(slotId).get(i));
                    biddingRewardVideoCache.get(slotId).remove(i--);
                }
            }
            return has;
        }
        return false;
    }

    /**
     * Same pruning for the slot's splash list.
     */
    private boolean pruneSplashCache(UnionAdSlot slot) {
        if (splashAdCache.size() > 0 && splashAdCache.containsKey(slot.getSlotId())
                && splashAdCache.get(slot.getSlotId()) != null && splashAdCache.get(slot.getSlotId()).size() > 0) {
            boolean has = false;
            for (int i = 0; i < splashAdCache.get(slot.getSlotId()).size(); i++) {
                if (splashAdCache.get(slot.getSlotId()).get(i).isValid()) {
                    has = true;
                } else {
                    AdReporter.reportCacheTimeout(splashAdCache.get(slot.getSlotId()).get(i));
                    splashAdCache.get(slot.getSlotId()).remove(i--);
                }
            }
            return has;
        }
        return false;
    }

    /**
     * Checks only the head. When the head has expired, the whole slot entry is removed from the
     * map, so later ads in that list are discarded too and the result is false.
     */
    private boolean hasFullScreenCache(UnionAdSlot slot) {
        if (fullScreenVideoCache.size() > 0 && fullScreenVideoCache.containsKey(slot.getSlotId())
                && fullScreenVideoCache.get(slot.getSlotId()) != null && fullScreenVideoCache.get(slot.getSlotId()).size() > 0) {
            if (fullScreenVideoCache.get(slot.getSlotId()).get(0).isValid()) {
                return true;
            } else {
                AdReporter.reportCacheTimeout(fullScreenVideoCache.get(slot.getSlotId()).get(0));
                fullScreenVideoCache.remove(slot.getSlotId());
            }

        }
        return false;
    }

    /**
     * Same head-only check on the bidding slot's full-screen list. A negative bidding slot id
     * means no bidding slot is configured.
     */
    private boolean hasBiddingFullScreenCache() {
        long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        if (biddingSlotId < 0) {
            return false;
        }
        if (fullScreenVideoCache.size() > 0 && fullScreenVideoCache.containsKey(biddingSlotId)
                && fullScreenVideoCache.get(biddingSlotId) != null && fullScreenVideoCache.get(biddingSlotId).size() > 0) {
            if (fullScreenVideoCache.get(biddingSlotId).get(0).isValid()) {
                BLogger.d("UAD_LOG",  "竞价瀑布流存在缓存全屏视频");
                return true;
            } else {
                AdReporter.reportCacheTimeout(fullScreenVideoCache.get(biddingSlotId).get(0));
                fullScreenVideoCache.remove(biddingSlotId);
            }

        }
        return false;
    }

    /**
     * Unlike its full-screen counterpart, this prunes every expired ad in the bidding slot's
     * reward list and keeps the valid ones.
     */
    private boolean hasBiddingRewardCache() {
        long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        if (biddingSlotId < 0) {
            return false;
        }
        boolean has = false;
        if (rewardVideoCache.size() > 0 && rewardVideoCache.containsKey(biddingSlotId)
                && rewardVideoCache.get(biddingSlotId) != null && rewardVideoCache.get(biddingSlotId).size() > 0) {
            for (int i = 0; i < rewardVideoCache.get(biddingSlotId).size(); i++) {
                if (rewardVideoCache.get(biddingSlotId).get(i).isValid()) {
                    has = true;
                } else {
                    AdReporter.reportCacheTimeout(rewardVideoCache.get(biddingSlotId).get(i));
                    rewardVideoCache.get(biddingSlotId).remove(i--);
                }
            }
        }
        if (has) {
            BLogger.d("UAD_LOG",  "竞价瀑布流存在缓存激励视频");
        }
        return has;
    }

    /**
     * Picks between the head of the slot's reward list and the head of the bidding slot's reward
     * list. The bidding ad wins when the slot has bidding enabled, a valid bidding ad exists, and
     * either the slot's list is empty or the bidding cpm is strictly higher. The winner is then
     * marked as a bidding ad with this slot as origin. Any exception, such as an unparsable cpm,
     * returns the slot's head found so far.
     */
    private UnionRewardVideoAd selectRewardAd(long slotId) {
        UnionRewardVideoAd ad = null;
        try {
            if (rewardVideoCache.get(slotId) != null && rewardVideoCache.get(slotId).size() > 0) {
                ad = rewardVideoCache.get(slotId).get(0);
            }

            boolean isBidding = AdTool.getAdTool().getAdxManager().wfIsBd(slotId);
            boolean hasBiddingCache = hasBiddingRewardCache();//竞价有效
            if (hasBiddingCache && isBidding) {
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                UnionRewardVideoAd bidAd = rewardVideoCache.get(biddingSlotId).get(0);
                if (ad == null && bidAd != null) {
                    if (bidAd.getAdInfo() != null) {
                        bidAd.getAdInfo().setIsBiddingAd(true);
                        bidAd.getAdInfo().setOriginSlotId(slotId);
                    }
                    return bidAd;
                }
                // Example: slot head 10 and bidding head 12 → bidding ad; 10 and 10 → the slot's
                // ad.
                if (bidAd != null && ad != null && Double.parseDouble(bidAd.getCpm()) > Double.parseDouble(ad.getCpm())) {
                    BLogger.e("UAD_LOG",  "自有竞价成功，展示竞价广告");
                    if (bidAd.getAdInfo() != null) {
                        bidAd.getAdInfo().setIsBiddingAd(true);
                        bidAd.getAdInfo().setOriginSlotId(slotId);
                    }
                    BLogger.d("UAD_LOG",  "自有竞价CPM=" + bidAd.getCpm()
                            + " 非竞价CPM=" + ad.getCpm());
                    return bidAd;
                }
                BLogger.d("UAD_LOG",  "自有竞价失败，展示非竞价广告");
                if (bidAd != null) {
                    BLogger.d("UAD_LOG",  "自有竞价CPM=" + bidAd.getCpm()
                            + " 非竞价CPM=" + ad.getCpm());
                }
            }
        } catch (Exception e) {
        }
        return ad;
    }

    /**
     * The full-screen counterpart of selectRewardAd. If the slot has no cache, the bidding ad is
     * returned when one exists.
     */
    private UnionFullScreenVideoAd selectFullScreenAd(long slotId) {
        UnionFullScreenVideoAd ad = null;
        try {
            if (fullScreenVideoCache.get(slotId) != null && fullScreenVideoCache.get(slotId).size() > 0) {
                ad = fullScreenVideoCache.get(slotId).get(0);
            }

            boolean isBidding = AdTool.getAdTool().getAdxManager().wfIsBd(slotId);
            boolean hasBiddingCache = hasBiddingFullScreenCache();//竞价有效
            if (hasBiddingCache && isBidding) {
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                UnionFullScreenVideoAd bidAd = fullScreenVideoCache.get(biddingSlotId).get(0);
                if (ad == null && bidAd != null) {
                    if (bidAd.getAdInfo() != null) {
                        bidAd.getAdInfo().setIsBiddingAd(true);
                        bidAd.getAdInfo().setOriginSlotId(slotId);
                    }
                    return bidAd;
                }
                // When the slot has an ad, the bidding ad must have a strictly higher cpm; an
                // equal cpm keeps the slot's ad.
                if (bidAd != null && Double.parseDouble(bidAd.getCpm()) > Double.parseDouble(ad.getCpm())) {
                    BLogger.d("UAD_LOG",  "全屏视频竞价成功，展示竞价广告");
                    if (bidAd.getAdInfo() != null) {
                        bidAd.getAdInfo().setIsBiddingAd(true);
                        bidAd.getAdInfo().setOriginSlotId(slotId);
                    }
                    return bidAd;
                }
                BLogger.d("UAD_LOG",  "全屏视频竞价失败，展示非竞价广告");
                if (bidAd != null) {
                    BLogger.d("UAD_LOG",  "竞价CPM=" + bidAd.getCpm()
                            + " 非竞价CPM=" + ad.getCpm());
                }
                return ad;

            }
        } catch (Exception ex) {
        }
        return ad;
    }


    private AdTypeInfo chooseAdTypeInfo(long slotId) {
        return AdTool.getAdTool().getAdxManager().chooseAdTypeInfo(slotId);
    }

    /**
     * Turns the first layer of a list into request info: si becomes the unit id, id the source
     * key, vat the video type, pos the layer position, vt the valid time and st the slot type,
     * with cpm copied as is. The list is not modified, so callers remove the head themselves. A
     * null or empty list gives null, which callers treat as nothing to request.
     */
    private AdTypeInfo buildAdTypeInfo(List<AdSetting.Data.As.Wf.So> wfList) {
        if (wfList == null || wfList.size() == 0) {
            return null;
        }
        AdTypeInfo adTypeInfo = new AdTypeInfo();
        adTypeInfo.setUnitId(wfList.get(0).getSi());
        adTypeInfo.setSource(wfList.get(0).getId());
        adTypeInfo.setVideoAdType(wfList.get(0).getVat());
        adTypeInfo.setCpm(wfList.get(0).getCpm());
        adTypeInfo.setWf_sort(wfList.get(0).getPos());
        adTypeInfo.setValid_time(wfList.get(0).getVt());
        adTypeInfo.setSt(wfList.get(0).getSt());
        BLogger.d("UAD_LOG","choose source=" + adTypeInfo.getSource());
        BLogger.d("UAD_LOG","choose source cpm=" + adTypeInfo.getCpm());
        return adTypeInfo;
    }
}
