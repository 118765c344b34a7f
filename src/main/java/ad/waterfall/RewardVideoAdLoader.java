/*
 * Drives the fallback chain for a rewarded-video slot. The backup list comes from the manager at
 * construction, and onAdLoaded can replace it while also storing a priority ad. onError and
 * onReward take the list head and call postLoad. postLoad reports the step, then posts to the main
 * thread a load on the named network with this object as the callback. A "priority_ad" entry
 * delivers the stored ad through the listener, or requests one through AdBridge if none is stored.
 * onEvent is a capped direct path that shares loadCount, and isReady turns true when the list is
 * empty.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;
import java.util.concurrent.CyclicBarrier;

public class RewardVideoAdLoader implements RewardVideoCallback {

    private UnionAdSlot slot;
    private UnionRewardVideoAd.UnionRewardVideoAdListener listener;
    /**
     * Consumed from the front. onAdLoaded either adopts a new list or refills this one in place.
     */
    private List<String> backupSdkList;
    /**
     * Shared attempt counter. onError, onEvent and onReward raise it; onEvent stops once it passes
     * 2, and it is sent with each report.
     */
    private int loadCount = 0;
    private Handler handler;
    /**
     * Filled by onAdLoaded. When a "priority_ad" entry comes up, postLoad hands it straight to
     * listener.onLoad without a network request.
     */
    private UnionRewardVideoAd priorityAd;//自售补余广告

    private CyclicBarrier barrier;

    public RewardVideoAdLoader(UnionAdSlot slot, String sdkList, UnionRewardVideoAd.UnionRewardVideoAdListener listener, CyclicBarrier barrier) {
        this.slot = slot;
        this.listener = listener;
        // Taken from getBackupSdkList, a different manager call from the full-screen loader's.
        backupSdkList = AdTool.getAdTool().getAdxManager().getBackupSdkList(sdkList);
        handler = new Handler(Looper.getMainLooper());
        this.barrier = barrier;
    }

    private void postLoad(final String adParamSdkName, final String sdkName) {

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Reports the step before posting, using the count already raised by the caller.
        AdReporter.reportSlotIgnored(slot, adParamSdkName, loadCount);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Default branch: "__sdk__tt" and any unrecognised name, including null, load
                // through the tt loader. "priority_ad" is in the excluded set, so it reaches its
                // own branch below.
                if ("__sdk__tt".equals(adParamSdkName) || !("__sdk__gdt".equals(adParamSdkName) ||
                        "__sdk__ks".equals(adParamSdkName) || "__sdk__ssp".equals(adParamSdkName) || "__sdk__smb".equalsIgnoreCase(adParamSdkName)
                        || "__sdk__mvt".equalsIgnoreCase(adParamSdkName) || "__sdk__upy".equalsIgnoreCase(adParamSdkName)
                        || "__sdk__ymb".equalsIgnoreCase(adParamSdkName) || "priority_ad".equalsIgnoreCase(adParamSdkName))) {
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt", "rw"));
                    //补充投穿山甲
                    AdLoader2.loadRewardVideoAd4(slot, listener, RewardVideoAdLoader.this, sdkName, false);
                } else if ("__sdk__gdt".equals(adParamSdkName)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt", "rw"));
                    // Only the gdt branch refreshes the slot type from the manager. The new type
                    // stays on the shared slot for later attempts.
                    slot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(slot.getSlotId(), "gdt"));
                    //补充投广点通
                    AdLoader.loadRewardVideoAd(slot, listener, RewardVideoAdLoader.this, sdkName, false);
                } else if ("__sdk__ks".equals(adParamSdkName)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks", "rw"));
                    //补充投快手
                    UnionAdManager2.loadRewardVideoAd2(slot, listener, RewardVideoAdLoader.this, sdkName, false);
                } else if ("__sdk__ssp".equals(adParamSdkName)) {

                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp", "rw"));
                    //补充投ssp
                    BaiduAdHelper.loadRewardVideoAd(slot, listener, RewardVideoAdLoader.this, sdkName, false);
                } else if ("__sdk__mvt".equalsIgnoreCase(adParamSdkName) || "__sdk__upy".equalsIgnoreCase(adParamSdkName) || "__sdk__ymb".equalsIgnoreCase(adParamSdkName)) {
                    // Reduces the matched name to the short key used for the unit id and the
                    // loader. Matching ignores case, so "__SDK__MVT" gives "mvt".
                    String sdk = "";
                    if ("__sdk__mvt".equalsIgnoreCase(adParamSdkName)) {
                        sdk = "mvt";
                    } else if ("__sdk__upy".equalsIgnoreCase(adParamSdkName)) {
                        sdk = "upy";
                    } else if ("__sdk__ymb".equalsIgnoreCase(adParamSdkName)) {
                        sdk = "ymb";
                    }
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ymb"));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), sdk, "rw"));

                    TgSdkHelper.loadRewardVideoAd(slot, sdk, listener, RewardVideoAdLoader.this, sdkName, false);
                } else if ("__sdk__smb".equalsIgnoreCase(adParamSdkName)) {

                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "smb", "rw"));

                    SigmobAdHelper.loadRewardVideoAd(slot, listener, RewardVideoAdLoader.this, sdkName, false);
                } else if ("priority_ad".equalsIgnoreCase(adParamSdkName)) {
                    // With no stored ad, a request goes through AdBridge with "adx" and an empty
                    // sdk name instead.
                    if (priorityAd != null) {
                        //自售补余直接显示广告
                        Log.d("UAD_LOG", "自售补余直接显示");
                        listener.onLoad(priorityAd);
                    } else {
                        //直接请求自售广告
                        AdBridge.loadRewardVideoAd3(slot, "adx", listener, RewardVideoAdLoader.this, "", false);
                    }
                }
            }
        });

    }


    @Override
    public void onError(String sdkName) {
        // Returns silently once no backups remain.
        if (slot == null || listener == null || backupSdkList == null || backupSdkList.size() == 0) {
            return;
        }

        Log.d("UAD_LOG", "config补余列表长度： " + backupSdkList.size());
        String adParamSdkName = backupSdkList.get(0);
        backupSdkList.remove(0);
        loadCount++;
        Log.d("UAD_LOG", "激励视频广告位 " + slot.getSlotId() + " 用 " + adParamSdkName + " 补余");
        slot.setAdCount(1);
        // When preload is enabled, these four entries only trigger an interstitial preload and are
        // replaced by the next entry. For example, [__sdk__smb, priority_ad] posts priority_ad and
        // leaves []. If nothing follows, the original entry is posted.
        if (("__sdk__smb".equalsIgnoreCase(adParamSdkName) || "__sdk__mvt".equalsIgnoreCase(adParamSdkName))
                || "__sdk__upy".equalsIgnoreCase(adParamSdkName) || "__sdk__ymb".equalsIgnoreCase(adParamSdkName)) {
            if(!TgSdkHelper.preloadDisabled){
                Log.d("UAD_LOG", "adx preloadAd ymb");
                TgSdkHelper.preloadInterstitial();

                if (backupSdkList.size() > 0) {
                    adParamSdkName = backupSdkList.get(0);
                    backupSdkList.remove(0);
                }
            }
        }

        postLoad(adParamSdkName, sdkName);

    }

    @Override
    public void onEvent(String event, String sdkName) {
        if (slot == null || listener == null) {
            return;
        }

        // The count rises before the check, so at most two calls get through. After one onError,
        // only one onEvent is still honoured.
        loadCount++;
        if (loadCount > 2) {
            return;
        }

        Log.d("UAD_LOG", "激励视频广告位 " + slot.getSlotId() + " 用 " + event + " 补余");
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(event)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            //补充投广点通
            AdLoader.loadRewardVideoAd(slot, listener, this, sdkName, false);
        } else if ("__sdk__ssp".equals(event)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            //补充投ssp
            BaiduAdHelper.loadRewardVideoAd(slot, listener, this, sdkName, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdLoader2.loadRewardVideoAd4(slot, listener, this, sdkName, false);
        }

        // Reported after the load is started, whereas postLoad reports first.
        AdReporter.reportSlotIgnored(slot, event, loadCount);
    }

    @Override
    public void onAdLoaded(List<String> sdkList, UnionRewardVideoAd unionRewardVideoAd) {
        // With no list yet, the given list is adopted by reference. Otherwise its contents replace
        // the current ones in place. A null sdkList then makes addAll throw a
        // NullPointerException.
        if (backupSdkList == null) {
            backupSdkList = sdkList;

        } else {
            backupSdkList.clear();
            backupSdkList.addAll(sdkList);
        }
        List<String> notSupportSdkList = AdTool.getAdTool().getAdxManager().getNotSupportSdkList();
        // Strips every occurrence of each unsupported network. For example, [priority_ad,
        // __sdk__ks, __sdk__gdt] minus [__sdk__ks] gives [priority_ad, __sdk__gdt].
        if (notSupportSdkList != null && notSupportSdkList.size() > 0 && backupSdkList != null && backupSdkList.size() > 0) {
            backupSdkList.removeAll(notSupportSdkList);
            Log.d("UAD_LOG", "自售补余列表长度： " + backupSdkList.size());
        }
        // Stored after the list is rebuilt, so a later "priority_ad" entry can deliver this ad
        // directly.
        priorityAd = unionRewardVideoAd;

    }

    @Override
    public boolean isReady() {
        // True when nothing remains to try or required state is missing. False while backups
        // remain.
        if (slot == null || listener == null || backupSdkList == null || backupSdkList.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {

    }

    @Override
    public void onReward(String sdkName) {

        // Same list step as onError, but without the preload substitution, so each call consumes
        // exactly one entry.
        if (slot == null || listener == null || backupSdkList == null || backupSdkList.size() == 0) {
            return;
        }
        String adParamSdkName = backupSdkList.get(0);
        backupSdkList.remove(0);
        loadCount++;
        Log.d("UAD_LOG", "激励视频广告位 " + slot.getSlotId() + " 用 " + adParamSdkName + " 补余");
        slot.setAdCount(1);
        postLoad(adParamSdkName, sdkName);
    }
}
