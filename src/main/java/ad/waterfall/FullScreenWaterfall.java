/*
 * Drives fallback loading for a full-screen video slot, taking entries from static per-slot lists
 * in AdWaterfallManager instead of a list it owns. It uses retrySoCache when rty_cn is 1, else
 * biddingSoCache when the slot is bidding, else wfSoCache. Each onError checks the chosen list,
 * then on a pool thread waits on the supplied CyclicBarrier. After the wait it pops the head entry
 * under a class-wide lock and hands it to a vendor-specific loader with this object as callback.
 * show() parks pool threads on the same barrier so that waiting threads advance in step until the
 * slot's cache or counter target is met.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 插全瀑布流处理
 */
public class FullScreenWaterfall implements RewardVideoCallback {

    private UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener;

    /**
     * Counts entries taken by onError and is reported before each load in dispatchAd; it is
     * incremented before dispatch, so the first entry is reported as 1.
     */
    private int requestIndex = 0;

    private UnionAdSlot slot;
    /**
     * Comes from the caller. When null, onError dispatches without waiting and both show paths do
     * nothing.
     */
    private CyclicBarrier barrier;
    private boolean parallel;
    /**
     * Sized to the slot's req_count, so that many tasks can block on the barrier at the same time.
     */
    private ExecutorService threadPool;
    private Handler mainHandler;
    /**
     * Only incremented and logged; no decision depends on it.
     */
    private int awaitCount;


    /**
     * Any exception here is swallowed. A null slot or a req_count of zero or less (rejected by
     * newFixedThreadPool) leaves threadPool and mainHandler null.
     */
    public FullScreenWaterfall(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                               boolean parallel, CyclicBarrier cyclicBarrier) {
        try {
            this.parallel = parallel;
            this.slot = slot;
            this.listener = listener;
            barrier = cyclicBarrier;
            threadPool = Executors.newFixedThreadPool(slot.getReq_count());
            mainHandler = new Handler(Looper.getMainLooper());

            BLogger.d("UAD_LOG", "WaterFullScreenVideoAdBackup obj:" + hashCode() + "size=" + slot.getReq_count());
        } catch (Exception e) {

        }

    }

    /**
     * Runs on the thread that calls it, a pool thread when reached from onError, and does not post
     * to mainHandler. Every named vendor except "tt" also sets its own app id first. An unknown
     * vendor goes to the "tt" loader without changing the app id.
     */
    private void dispatchAd(final String vendor, final String unitId, String rtbPriceReq) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Reported before the unit id is replaced, with the index of the entry about to be loaded.
        AdReporter.reportSlotIgnored(slot, vendor, requestIndex);

        slot.setUnitId(unitId);
        if ("tt".equals(vendor)) {
            AdLoader2.loadFullScreenVideoAd3(slot, listener, this, rtbPriceReq, parallel);
        } else if ("gdt".equals(vendor)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            AdLoader.loadFullScreenVideoAd(slot, listener, this, rtbPriceReq, parallel);
        } else if ("ssp".equals(vendor)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            BaiduAdHelper.loadFullScreenVideoAd(slot, listener, this, rtbPriceReq, parallel);
        } else if ("ks".equals(vendor)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            UnionAdManager2.loadFullScreenVideoAd2(slot, listener, this, rtbPriceReq, parallel);
        } else if ("smb".equals(vendor)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
            SigmobAdHelper.loadFullScreenVideoAd(slot, listener, this, rtbPriceReq, parallel);
        } else if ("ymb".equals(vendor)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ymb"));
            TgSdkHelper.loadInterstitialAd(slot, vendor, listener, this, rtbPriceReq, parallel);
        } else {
            //未知渠道按tt处理
            AdLoader2.loadFullScreenVideoAd3(slot, listener, this, rtbPriceReq, parallel);
        }
    }

    /**
     * Path used when wfIsBf is false. One pool thread waits once on the barrier. If the reward or
     * full-screen cache for this slot then holds fewer ads than the waterfall request count, it
     * waits reqCount more times. For example, reqCount 3 with one cached ad gives 1 + 3 = 4 waits.
     * With no cache entry for the slot it waits only once.
     */
    private void awaitBarrier() {
        if (barrier != null) {
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        awaitCount++;
                        BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing  slotId:" + slot.getSlotId() +
                                "awaitCount=" + awaitCount);
                        barrier.await();
                        int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId());
                        BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await " + reqCount);
                        //线程都执行完 看看缓存里有几条
                        if ((AdWaterfallManager.rewardVideoCache.size() > 0 && AdWaterfallManager.rewardVideoCache.containsKey(slot.getSlotId())
                                && AdWaterfallManager.rewardVideoCache.get(slot.getSlotId()) != null
                                && AdWaterfallManager.rewardVideoCache.get(slot.getSlotId()).size() < reqCount)
                                || AdWaterfallManager.fullScreenVideoCache.size() > 0 && AdWaterfallManager.fullScreenVideoCache.containsKey(slot.getSlotId())
                                && AdWaterfallManager.fullScreenVideoCache.get(slot.getSlotId()) != null
                                && AdWaterfallManager.fullScreenVideoCache.get(slot.getSlotId()).size() < reqCount) {
                            for (int i = 0; i < reqCount; i++) {
                                BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + i + " slotId:" + slot.getSlotId());
                                barrier.await();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Path used when wfIsBf is true. Every call adds one to the slot's shared counter in
     * slotRetryCount, and a pool thread then waits on the barrier until that counter reaches the
     * target. The target is the waterfall request count, doubled when rty_cn is 1. The thread
     * waits once if the counter is at or below the target and returns once the target is met.
     * Otherwise it joins one more round per remaining entry and leaves as soon as the counter
     * reaches the target.
     */
    private void awaitBarrierWithCount() {
        if (barrier != null) {

            // An entry for the slot must already exist, since the value is unboxed to increment
            // it. The increment happens before submitting, so the task reads the raised count.
            Integer integerSucCount = AdWaterfallManager.slotRetryCount.get(slot.getSlotId());
            integerSucCount++;
            AdWaterfallManager.slotRetryCount.put(slot.getSlotId(), integerSucCount);

            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        awaitCount++;
                        BLogger.d("UAD_LOG", "await2瀑布流缓存成功等待ing  slotId:" + slot.getSlotId()
                                + "successCount=" + AdWaterfallManager.slotRetryCount.get(slot.getSlotId()));

                        int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId());

                        // In retry mode a request count of 3 becomes a target of 6 increments.
                        if (slot.getRty_cn() == 1) {
                            reqCount *= 2;
                        }
                        // Skipped once the counter is above the target, so a late call does not
                        // hold up another round.
                        if (AdWaterfallManager.slotRetryCount.get(slot.getSlotId()) <= reqCount) barrier.await();
                        //达成目标 立马返回
                        if (AdWaterfallManager.slotRetryCount.get(slot.getSlotId()) >= reqCount) {
                            return;
                        }


                        // Starts from the plain waterfall list size and switches to the retry or
                        // bidding list size when that mode applies. This bounds the extra rounds
                        // to one per entry still listed.
                        int length = AdWaterfallManager.wfSoCache.get(slot.getSlotId()).size();
                        if (slot.getRty_cn() == 1) {
                            List<AdSetting.Data.As.Wf.So> currentList = AdWaterfallManager.retrySoCache.get(slot.getSlotId());
                            length = currentList.size();
                        } else if (slot.isBidding()) {
                            List<AdSetting.Data.As.Wf.So> currentList = AdWaterfallManager.biddingSoCache.get(slot.getSlotId());
                            length = currentList.size();
                        }
                        BLogger.d("UAD_LOG", "等待length=" + length);

                        for (int i = 0; i < length; i++) {
                            BLogger.d("UAD_LOG", "线程obj:" + FullScreenWaterfall.this.hashCode() + " 缓存成功等待第 " + i + "次");
                            barrier.await();

                            // Checked after every round because other show calls may raise the
                            // shared counter while this thread is blocked.
                            if (AdWaterfallManager.slotRetryCount.get(slot.getSlotId()) >= reqCount) {

                                BLogger.d("UAD_LOG", "并发结束");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void onError(final String rtbPriceReq) {
        if (slot != null && listener != null) {
            if (slot.getRty_cn() == 1) {
                if (AdWaterfallManager.retrySoCache.get(slot.getSlotId()) == null
                        || AdWaterfallManager.retrySoCache.get(slot.getSlotId()).size() == 0) {
                    return;
                }
            } else if (slot.isBidding()) {
                if (AdWaterfallManager.biddingSoCache.get(slot.getSlotId()) == null
                        || AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).size() == 0) {
                    return;
                }
            } else {
                if (AdWaterfallManager.wfSoCache.get(slot.getSlotId()) == null
                        || AdWaterfallManager.wfSoCache.get(slot.getSlotId()).size() == 0) {
                    return;
                }
            }


            threadPool.submit(new Runnable() {
                @Override
                public void run() {

                    if (barrier != null) {
                        try {
                            BLogger.e("UAD_LOG", Thread.currentThread().getName() + "：" +
                                    slot.getSlotId() + " cyclicBarrier obj:" + FullScreenWaterfall.this.hashCode());
                            awaitCount++;
                            BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);
                            // The wait comes before an entry is taken, so parallel failures move
                            // down the list together. If the wait throws, for example on
                            // interruption or a broken barrier, the exception is printed and the
                            // task still takes an entry.
                            barrier.await();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final String vendor;
                    final String unitId;
                    //加锁 取数不原子
                    synchronized (FullScreenWaterfall.class) {
                        // Each branch does the same steps on its own list. It reads id and si from
                        // the head and bumps requestIndex. It sets ad count 1 and wf_switch "1",
                        // copies pos, vt and cpm onto the slot, and then removes the head.
                        if (slot.getRty_cn() == 1) {
                            vendor = AdWaterfallManager.retrySoCache.get(slot.getSlotId()).get(0).getId();
                            unitId = AdWaterfallManager.retrySoCache.get(slot.getSlotId()).get(0).getSi();
                            BLogger.d("UAD_LOG", "瀑布流重试请求长度： " + AdWaterfallManager.retrySoCache.get(slot.getSlotId()).size());
                            requestIndex++;
                            BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + vendor + " unitId:" + unitId +
                                    " sort:" + AdWaterfallManager.retrySoCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + FullScreenWaterfall.this.hashCode());
                            slot.setAdCount(1);
                            slot.setWf_sort("" + AdWaterfallManager.retrySoCache.get(slot.getSlotId()).get(0).getPos());
                            slot.setWf_switch("1");
                            slot.setValid_time(AdWaterfallManager.retrySoCache.get(slot.getSlotId()).get(0).getVt());
                            slot.setCpm(AdWaterfallManager.retrySoCache.get(slot.getSlotId()).get(0).getCpm());
                            AdWaterfallManager.retrySoCache.get(slot.getSlotId()).remove(0);
                        } else if (slot.isBidding()) {
                            vendor = AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).get(0).getId();
                            unitId = AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).get(0).getSi();
                            BLogger.d("UAD_LOG", "瀑布流竞价请求列表长度： " + AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).size());
                            requestIndex++;
                            BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + vendor + " unitId:" + unitId +
                                    " sort:" + AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + FullScreenWaterfall.this.hashCode());
                            slot.setAdCount(1);
                            slot.setWf_sort("" + AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).get(0).getPos());
                            slot.setWf_switch("1");
                            slot.setValid_time(AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).get(0).getVt());
                            slot.setCpm(AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).get(0).getCpm());
                            AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).remove(0);
                        } else {
                            vendor = AdWaterfallManager.wfSoCache.get(slot.getSlotId()).get(0).getId();
                            unitId = AdWaterfallManager.wfSoCache.get(slot.getSlotId()).get(0).getSi();
                            BLogger.d("UAD_LOG", "瀑布流串行请求列表长度： " + AdWaterfallManager.wfSoCache.get(slot.getSlotId()).size());
                            requestIndex++;
                            BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + vendor + " unitId:" + unitId +
                                    " sort:" + AdWaterfallManager.wfSoCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + FullScreenWaterfall.this.hashCode());
                            slot.setAdCount(1);
                            slot.setWf_sort("" + AdWaterfallManager.wfSoCache.get(slot.getSlotId()).get(0).getPos());
                            slot.setWf_switch("1");
                            slot.setValid_time(AdWaterfallManager.wfSoCache.get(slot.getSlotId()).get(0).getVt());
                            slot.setCpm(AdWaterfallManager.wfSoCache.get(slot.getSlotId()).get(0).getCpm());
                            AdWaterfallManager.wfSoCache.get(slot.getSlotId()).remove(0);
                        }
                    }
                    // Called after the lock is released, so loads for different entries can run
                    // concurrently.
                    dispatchAd(vendor, unitId, rtbPriceReq);
                }
            });

        }

    }


    @Override
    public void onEvent(String eventType, String rtbPriceReq) {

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
            if (slot.getRty_cn() == 1) {
                if (AdWaterfallManager.retrySoCache.containsKey(slot.getSlotId())
                        && AdWaterfallManager.retrySoCache.get(slot.getSlotId()).size() != 0) {
                    return false;
                }
                return true;
            } else if (slot.isBidding()) {
                if (AdWaterfallManager.biddingSoCache.containsKey(slot.getSlotId())
                        && AdWaterfallManager.biddingSoCache.get(slot.getSlotId()).size() != 0) {
                    return false;
                }
                return true;
            } else {
                if (AdWaterfallManager.wfSoCache.containsKey(slot.getSlotId())
                        && AdWaterfallManager.wfSoCache.get(slot.getSlotId()).size() != 0) {
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void show() {
        if (AdTool.getAdTool().getAdxManager().wfIsBf(slot.getSlotId())) {
            awaitBarrierWithCount();
        } else {
            awaitBarrier();
        }
    }
}
