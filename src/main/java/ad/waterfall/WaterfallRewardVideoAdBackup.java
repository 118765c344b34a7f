/*
 * Drives the backup layers of a rewarded-video waterfall for one ad slot. Each failure, event or
 * reward callback takes the next layer from one of three per-slot queues in AdWaterfallManager
 * (retry, bidding or plain), copies its sort, valid time and CPM onto the shared adSlot, and hands
 * the slot to the loader for that layer's platform key, with this object as the callback. All
 * waiting and loading runs on a cached thread pool. When a CyclicBarrier is given, each queued
 * load first waits at it, and show() submits further tasks that wait on the same barrier a number
 * of times taken from cache sizes or success counts. isReady() reports whether the chosen queue
 * has run out.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * 激励视频瀑布流补余，支持串行请求和基于CyclicBarrier的并发请求
 */
public class WaterfallRewardVideoAdBackup implements RewardVideoCallback {
    /**
     * Shared by every layer: each load overwrites its unit id, app id, sort, valid time, CPM, ad
     * count and switch before handing it to a loader.
     */
    private UnionAdSlot adSlot;
    private UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
    private ExecutorService threadPool;
    private Handler mainHandler;
    /**
     * Optional; when null, onError loads the next layer without waiting, and show() submits
     * nothing.
     */
    private CyclicBarrier cyclicBarrier;

    /**
     * Passed unchanged to every platform loader.
     */
    private boolean preload;

    /**
     * Number of layers taken from the queues so far; passed to AdReporter.reportSlotIgnored for each
     * new load.
     */
    private int layerCount =0;

    /**
     * Incremented before each barrier wait and only ever written to the log.
     */
    private int awaitCount;


    public WaterfallRewardVideoAdBackup(UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener, boolean preload, CyclicBarrier cyclicBarrier ){
        try {
            this.preload = preload;
            this.rewardListener = rewardVideoAdListener;
            mainHandler = new Handler(Looper.getMainLooper());
            this.cyclicBarrier=cyclicBarrier;
            this.adSlot=adSlot;


            // 并发情况下使用线程池
            threadPool= java.util.concurrent.Executors.newCachedThreadPool();
            BLogger.d("UAD_LOG","WaterfullRewardVideoAdBackup obj:"+this.hashCode()+"size="+adSlot.getReq_count());
        }catch (Exception e){
        }
    }



    /**
     * Sets the unit id, then picks the app id and the loader from the platform key; the same
     * adSlot, the listener and this object go to each loader.
     */
    private void loadPlatform(String slotKey, String unitId, String finalPosId) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        AdReporter.reportSlotIgnored(adSlot, slotKey, layerCount);
        adSlot.setUnitId(unitId);
        if ("tt".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            AdLoader2.loadRewardVideoAd4(adSlot, rewardListener, this, finalPosId, preload);
        } else if ("gdt".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            AdLoader.loadRewardVideoAd(adSlot, rewardListener, this, finalPosId, preload);
        } else if ("ssp".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            BaiduAdHelper.loadRewardVideoAd(adSlot, rewardListener, this, finalPosId, preload);
        } else if ("ks".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            UnionAdManager2.loadRewardVideoAd2(adSlot, rewardListener, this, finalPosId, preload);
        } else if ("smb".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
            SigmobAdHelper.loadRewardVideoAd(adSlot, rewardListener, this, finalPosId, preload);
        } else if ("ymb".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ymb"));
            TgSdkHelper.loadRewardVideoAd(adSlot, slotKey, rewardListener, this, finalPosId, preload);
        }else if ("adx".equals(slotKey)||"ctest".equals(slotKey)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
            AdBridge.loadRewardVideoAd3(adSlot, slotKey, rewardListener, this, finalPosId, preload);
        } else {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            AdLoader2.loadRewardVideoAd4(adSlot, rewardListener, this, finalPosId, preload);
        }
    }


    //使用CyclicBarrier等待缓存填充
    private void awaitCacheFill() {
        if (cyclicBarrier != null) {
                // Waits once at the barrier, then reads the slot's waterfall request count and
                // decides whether more layer loads still have to pass the barrier.
                threadPool.submit( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            awaitCount++;
                            BLogger.d("UAD_LOG", "await1瀑布流缓存成功等待ing  slotId:" + adSlot.getSlotId()+ "awaitCount="+awaitCount);
                            cyclicBarrier.await();
                            int wfCount= AdTool.getAdTool().getAdxManager().getWfReqCount(adSlot.getSlotId());
                            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await "+wfCount);

                            //获取缓存数量，在进行串行补余
                            boolean needNext=!((AdWaterfallManager.rewardVideoCache.size()<=0||!AdWaterfallManager.rewardVideoCache.containsKey(adSlot.getSlotId())||AdWaterfallManager.rewardVideoCache.get(adSlot.getSlotId())==null||AdWaterfallManager.rewardVideoCache.get(adSlot.getSlotId()).size()>=wfCount)
                                    &&   (AdWaterfallManager.fullScreenVideoCache.size()<=0||!AdWaterfallManager.fullScreenVideoCache.containsKey(adSlot.getSlotId())||AdWaterfallManager.fullScreenVideoCache.get(adSlot.getSlotId())==null||AdWaterfallManager.fullScreenVideoCache.get(adSlot.getSlotId()).size()>=wfCount));

                            // needNext is true when either the rewarded or the full-screen cache
                            // holds a non-null list for this slot that is shorter than wfCount.
                            // Example: wfCount 3 with one cached rewarded ad gives true and three
                            // more waits. With no entry for the slot in both caches, or with both
                            // lists already at 3 or more, it gives false and no more waits.
                            if(needNext){
                                for(int i=0;i<wfCount;i++){
                                    BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " +i+  " slotId:" + adSlot.getSlotId());
                                    cyclicBarrier.await();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    //使用CyclicBarrier
    private void awaitSuccessCount() {
        if (cyclicBarrier != null) {
                //成功计数加一
                Integer count=AdWaterfallManager.slotRetryCount.get(adSlot.getSlotId());
                // The slot must already have an entry here, since the stored Integer is unboxed
                // for count+1.
                AdWaterfallManager.slotRetryCount.put(adSlot.getSlotId(),count+1);

                threadPool.submit( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            awaitCount++;
                            BLogger.d("UAD_LOG", "await2瀑布流缓存成功等待ing  slotId:" + adSlot.getSlotId()+ "successCount="+ String.valueOf(AdWaterfallManager.slotRetryCount.get(adSlot.getSlotId())));

                            // The target for retry slots is doubled, so a request count of 3
                            // becomes 6 successes.
                            int reqCount= AdTool.getAdTool().getAdxManager().getWfReqCount(adSlot.getSlotId());
                            if(adSlot.getRty_cn()==1){
                                reqCount=reqCount+reqCount;
                            }
                            //如果未达到数量就进行等待
                            if(AdWaterfallManager.slotRetryCount.get(adSlot.getSlotId())<=reqCount ){
                                // Waits only while successes are at or below the target. For
                                // example, 2 of 3 waits and 4 of 3 does not.
                                cyclicBarrier.await();
                            }


                            //cyclicBarrier 执行完后再次判断成功个数，满足则并发结束
                            if(AdWaterfallManager.slotRetryCount.get(adSlot.getSlotId())>=reqCount ){
                                // Reaching the target ends this task without any more barrier
                                // waits.
                                return;
                            }
                            // wfSoCache must hold a list for the slot even for retry or bidding
                            // slots, because its size is read first. The length actually used
                            // comes from the active queue, and the loop then waits once per layer,
                            // stopping after any trip at which the target has been reached.
                            int length=AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).size();
                            if(adSlot.getRty_cn()==1){
                                length=AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).size();
                            }else if(adSlot.isBidding()){
                                length=AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).size();
                            }

                            BLogger.d("UAD_LOG", "等待length=" +length);
                            for(int i=0;i<length;i++) {
                                BLogger.d("UAD_LOG", "线程obj:"+WaterfallRewardVideoAdBackup.this.hashCode()+" 缓存成功等待第 " + i + "次");
                                cyclicBarrier.await();
                                if(AdWaterfallManager.slotRetryCount.get(adSlot.getSlotId())>=reqCount ){
                                    BLogger.d("UAD_LOG","并发结束");
                                    break;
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
    public void onError(String errorMessage) {
        // The active queue is the retry queue when rty_cn is 1, otherwise the bidding queue when
        // isBidding(), otherwise the plain waterfall queue. isReady() uses the same order. A
        // missing or empty queue ends the chain without a load.
        if (adSlot == null || rewardListener == null) {
            return;
        }
        if(adSlot.getRty_cn()==1){
            //如果是重试策略且广告位队列为空
            if(AdWaterfallManager.retrySoCache.get(adSlot.getSlotId())==null||AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).size()==0){
                return;
            }
        }else if(adSlot.isBidding()){
            //竞价请求且队列为空
            if(AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId())==null||AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).size()==0){
                return;
            }
        }else if(AdWaterfallManager.wfSoCache.get(adSlot.getSlotId())==null||AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).size()==0){
            //普通请求且队列为空
            return;
        }
            // With a barrier, the task first blocks until enough parties arrive. Any barrier
            // exception is printed, and the layer is still taken and loaded.
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    if (cyclicBarrier != null) {
                        try {
                            BLogger.e("UAD_LOG",Thread.currentThread().getName()+"："+adSlot.getSlotId()+" cyclicBarrier obj:"+WaterfallRewardVideoAdBackup.this.hashCode());
                            awaitCount++;
                            BLogger.e("UAD_LOG","awaitCount="+awaitCount);
                            cyclicBarrier.await();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String slotKey="";
                    String unitId="";
                    //多个线程同步,否则可能导致取到不同的key
                    synchronized (WaterfallRewardVideoAdBackup.class){
                        // Inside the class-wide lock, the head entry is read and copied onto
                        // adSlot with adCount 1 and wf_switch "1", then removed, so two tasks of
                        // this class cannot take the same head.
                        if(adSlot.getRty_cn()==1){
                            slotKey = AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).get(0).getId();
                            unitId= AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).get(0).getSi();
                            BLogger.d("UAD_LOG", "瀑布流重试请求长度： " + AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).size());
                            // Incremented before loadPlatform, so AdReporter.reportSlotIgnored sees
                            // the count including this layer.
                            layerCount++;
                            BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + slotKey + " unitId:" + unitId+" sort:"+AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).get(0).getPos()+" obj:"+WaterfallRewardVideoAdBackup.this.hashCode());

                            adSlot.setAdCount(1);
                            adSlot.setWf_sort(AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).get(0).getPos()+"");
                            adSlot.setWf_switch("1");
                            adSlot.setValid_time(AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).get(0).getVt());
                            adSlot.setCpm(AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).get(0).getCpm());

                            // Removal comes last because every read above indexes element 0.
                            AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).remove(0);
                        }else if(adSlot.isBidding()){
                            slotKey = AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).get(0).getId();
                            unitId= AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).get(0).getSi();
                            BLogger.d("UAD_LOG", "瀑布流竞价请求列表长度： " + AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).size());
                            layerCount++;
                            BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + slotKey + " unitId:" + unitId+" sort:"+AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).get(0).getPos()+" obj:"+WaterfallRewardVideoAdBackup.this.hashCode());

                            adSlot.setAdCount(1);
                            adSlot.setWf_sort(AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).get(0).getPos()+"");
                            adSlot.setWf_switch("1");
                            adSlot.setValid_time(AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).get(0).getVt());
                            adSlot.setCpm(AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).get(0).getCpm());

                            AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).remove(0);
                        }
                        else{
                            slotKey = AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).get(0).getId();
                            unitId= AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).get(0).getSi();
                            BLogger.d("UAD_LOG", "瀑布流串行请求列表长度： " + AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).size());
                            layerCount++;
                            BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + slotKey + " unitId:" + unitId+" sort:"+AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).get(0).getPos()+" obj:"+WaterfallRewardVideoAdBackup.this.hashCode());

                            adSlot.setAdCount(1);
                            adSlot.setWf_sort(AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).get(0).getPos()+"");
                            adSlot.setWf_switch("1");
                            adSlot.setValid_time(AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).get(0).getVt());
                            adSlot.setCpm(AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).get(0).getCpm());
                            AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).remove(0);
                        }
                    }

                    // errorMessage is forwarded as the new load's finalPosId; onEvent and onReward
                    // call onError with a position id.
                    loadPlatform(slotKey, unitId, errorMessage);
                }
            });
    }

    @Override
    public void onEvent(String eventName, String finalPosId) {
        // Any event advances to the next layer, and the event name is dropped.
        onError(finalPosId);
    }

    /**
     * Loaded ads are not handled here.
     */
    @Override
    public void onAdLoaded(List<String> rewardVideoAdList, UnionRewardVideoAd video) {

    }

    /**
     * 瀑布流是否已没有下一层
     */
    @Override
    public boolean isReady() {
        // A missing slot or listener counts as having no next layer.
        if (adSlot == null || rewardListener == null) {
            return true;
        }
        // A missing key or an empty list in the active queue means no further layer.
        if(adSlot.getRty_cn()==1){
            if (!AdWaterfallManager.retrySoCache.containsKey(adSlot.getSlotId())||AdWaterfallManager.retrySoCache.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        }else if(adSlot.isBidding()){
            if (!AdWaterfallManager.biddingSoCache.containsKey(adSlot.getSlotId())||AdWaterfallManager.biddingSoCache.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        }
        else{
            if (!AdWaterfallManager.wfSoCache.containsKey(adSlot.getSlotId())||AdWaterfallManager.wfSoCache.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void show(){
        // wfIsBf picks the success-count wait; otherwise the cache-fill wait is used. Both submit
        // their waits to the pool and return at once.
        boolean isBf=AdTool.getAdTool().getAdxManager().wfIsBf(adSlot.getSlotId());
        if(isBf){
            awaitSuccessCount();
        }else{
            awaitCacheFill();
        }
    }

    @Override
    public void onReward(String finalPosId) {
        // A reward callback also advances to the next layer.
        onError(finalPosId);
    }
}
