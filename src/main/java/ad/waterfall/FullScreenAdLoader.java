/*
 * Runs a configured fallback list for a full-screen video slot. The constructor asks the ad
 * exchange manager for a backup list built from the sdkList string. onError and onReward each take
 * the head of that list and call postLoad. postLoad reports the step, then posts to the main
 * thread a load on the named network, passing this object so later failures return here. onEvent
 * is a separate path capped by the shared loadCount. isReady is true once the list is empty or
 * required state is missing.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public class FullScreenAdLoader implements RewardVideoCallback {

    private UnionAdSlot slot;
    private UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener;
    /**
     * The list is consumed from the front with remove(0), so the list object returned by the
     * manager shrinks with every attempt.
     */
    private List<String> backupSdkList;
    /**
     * Shared by onError, onEvent and onReward. onEvent stops acting once it passes 2, and
     * reportSlotIgnored receives it as the attempt number.
     */
    private int loadCount = 0;

    private Handler handler;


    public FullScreenAdLoader(UnionAdSlot slot, String sdkList, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
        this.slot = slot;
        this.listener = listener;
        backupSdkList = AdTool.getAdTool().getAdxManager().getFullScreenBackupSdkList(sdkList);
        // Bound to the main looper, so loads posted from any thread run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }


    private void postLoad(final String adParamSdkName, final String sdkName) {

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Reports the step before the load is posted, using a count the caller has already
        // incremented.
        AdReporter.reportSlotIgnored(slot, adParamSdkName, loadCount);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // "__sdk__tt" and any name outside the listed set route here, which makes tt the
                // default. This includes null or a plain "tt". Matching mixes equals and
                // equalsIgnoreCase. "__SDK__MVT" reaches the mvt branch, but "__SDK__GDT" lands
                // here.
                if ("__sdk__tt".equals(adParamSdkName) || !("__sdk__gdt".equals(adParamSdkName) || "__sdk__ks".equals(adParamSdkName)
                        || "__sdk__ssp".equals(adParamSdkName) || "__sdk__mvt".equalsIgnoreCase(adParamSdkName)
                        || "__sdk__upy".equalsIgnoreCase(adParamSdkName) || "__sdk__ymb".equalsIgnoreCase(adParamSdkName)
                        || "__sdk__smb".equals(adParamSdkName))) {
                    // Unit ids on this path use the three-argument lookup with "fs", unlike the
                    // two-argument form in onEvent.
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt", "fs"));

                    //补充投穿山甲
                    AdLoader2.loadFullScreenVideoAd3(slot, listener, FullScreenAdLoader.this, sdkName, false);
                } else if ("__sdk__gdt".equals(adParamSdkName)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt", "fs"));

                    //补充投广点通
                    AdLoader.loadFullScreenVideoAd(slot, listener, FullScreenAdLoader.this, sdkName, false);
                } else if ("__sdk__ssp".equals(adParamSdkName)) {

                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp", "fs"));

                    //补充投ssp
                    BaiduAdHelper.loadFullScreenVideoAd(slot, listener, FullScreenAdLoader.this, sdkName, false);
                } else if ("__sdk__ks".equals(adParamSdkName)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks", "fs"));

                    //补充投快手
                    UnionAdManager2.loadFullScreenVideoAd2(slot, listener, FullScreenAdLoader.this, sdkName, false);
                } else if ("__sdk__smb".equals(adParamSdkName)) {

                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "smb", "fs"));

                    SigmobAdHelper.loadFullScreenVideoAd(slot, listener, FullScreenAdLoader.this, sdkName, false);
                } else if ("__sdk__mvt".equalsIgnoreCase(adParamSdkName) || "__sdk__upy".equalsIgnoreCase(adParamSdkName) || "__sdk__ymb".equalsIgnoreCase(adParamSdkName)) {
                    // Reduces the matched event name to the short key used for the app id, the
                    // unit id and the loader. Matching ignores case, so "__SDK__UPY" gives "upy".
                    String sdk = "";
                    if ("__sdk__mvt".equalsIgnoreCase(adParamSdkName)) {
                        sdk = "mvt";
                    } else if ("__sdk__upy".equalsIgnoreCase(adParamSdkName)) {
                        sdk = "upy";
                    } else if ("__sdk__ymb".equalsIgnoreCase(adParamSdkName)) {
                        sdk = "ymb";
                    }
                    slot.setAppId(AdUnionTool.getAdTool().getAppId(sdk));
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), sdk, "fs"));

                    TgSdkHelper.loadInterstitialAd(slot, sdk, listener, FullScreenAdLoader.this, sdkName, false);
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
        // For these four networks, when preload is enabled, the entry only triggers an
        // interstitial preload and is replaced by the next entry. Two entries are consumed, but
        // loadCount rises by one. For example, [__sdk__ymb, __sdk__gdt] loads gdt and leaves [].
        // If no entry follows, the preload entry itself is posted.
        if (("__sdk__smb".equalsIgnoreCase(adParamSdkName) || "__sdk__mvt".equalsIgnoreCase(adParamSdkName))
                || "__sdk__upy".equalsIgnoreCase(adParamSdkName) || "__sdk__ymb".equalsIgnoreCase(adParamSdkName)) {

            if (!TgSdkHelper.preloadDisabled) {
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

        // The counter rises even on the early return, so the third and later calls do nothing.
        // Because list-driven calls share the counter, one onError (count 1) leaves room for a
        // single onEvent (count 2).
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
            AdLoader.loadFullScreenVideoAd(slot, listener, this, sdkName, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            //补充投穿山甲
            AdLoader2.loadFullScreenVideoAd3(slot, listener, this, sdkName, false);
        }
        // Reported after the load call, whereas postLoad reports before posting.
        AdReporter.reportSlotIgnored(slot, event, loadCount);
    }

    @Override
    public void onAdLoaded(List<String> sdkList, UnionRewardVideoAd unionRewardVideoAd) {

    }

    @Override
    public boolean isReady() {
        // True when nothing is left to try or the slot, listener or list is missing. False while
        // backups remain.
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

        // Advances the list like onError but skips the preload substitution, so each call consumes
        // exactly one entry.
        if (slot == null || listener == null || backupSdkList == null || backupSdkList.size() == 0) {
            return;
        }
        final String adParamSdkName = backupSdkList.get(0);
        backupSdkList.remove(0);
        loadCount++;
        Log.d("UAD_LOG", "激励视频广告位 " + slot.getSlotId() + " 用 " + adParamSdkName + " 补余");
        slot.setAdCount(1);
        postLoad(adParamSdkName, sdkName);
    }
}
