/*
 * Drives AdManager end to end under Robolectric. Each test starts the app through AdTesting and
 * installs its own waterfall setting with AdTesting.use. It then asks for an ad and checks the
 * listener callbacks and the events logged under ADX_REPORT. Unit ids added to
 * PangleStandIn.noFillUnits return no fill, which lets a test check that the next layer or a
 * backup network serves instead. Caches and no-fill sets are static and outlive a test, so they
 * are emptied after each one.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalix.answer.Looping;
import com.bytedance.sdk.openadsdk.PangleStandIn;
import com.liquid.adx.sdk.AdTool;
import com.liquid.box.TestBaseApplication;
import com.liquid.union.sdk.UnionFeedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ad SDK's start and each ad that AdManager shows, through the waterfall to the stand-in networks. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The callbacks of a fully watched reward video, in order. 50 is the cpm of the weight-1
     * source in each setting this list is compared against, even where a backup network ends up
     * serving.
     */
    private static final List<String> PLAYED = Arrays.asList("show", "complete", "closed true 50");

    /**
     * Runs after every test so that no-fill units and cached reward ads do not leak into the next
     * test. AdTesting.start clears fullScreenVideoCache and KsStandIn.noFillUnits.
     */
    @After
    public void clearNoFillAndCaches() {
        PangleStandIn.noFillUnits.clear();
        AdWaterfallManager.rewardVideoCache.clear();
    }

    /**
     * Serves the backend file with sid_n changed to 1202109 and expects initAdSdk to adopt it as
     * normalSlotId. The exchange must still list unit 945100001 first for slot 1202100.
     */
    @Test
    public void adSdkStartTakesTheServedSettingAndItsSlotIds() throws Exception {
        AdTesting.start();
        try {
            // The replace matches only the exact sid_n text, so the waterfall entries for slot
            // 1202100 stay as they are in the file.
            TestBaseApplication.server.adxConfig = new String(Files.readAllBytes(Paths.get("stubs/backend/waterfall.json")),
                    StandardCharsets.UTF_8).replace("\"sid_n\": 1202100", "\"sid_n\": 1202109");
            AdManager.getInstance().initAdSdk();
            assertTrue(Looping.until(() -> AdManager.normalSlotId == 1202109));
            assertEquals("945100001", AdTool.getAdTool().getAdxManager().getWfSoList(1202100).get(0).getSi());

            // A setting that cannot be read falls back to the cached one.
            AdManager.normalSlotId = 1;
            // After normalSlotId is set to 1, an empty object must not win: the slot id has to
            // come back to 1202109 from the setting kept by the first call.
            TestBaseApplication.server.adxConfig = "{}";
            AdManager.getInstance().initAdSdk();
            assertTrue(Looping.until(() -> AdManager.normalSlotId == 1202109));
        } finally {
            // Restored in finally, so a failed assert does not leave the served setting or the
            // slot id changed for later tests.
            TestBaseApplication.server.adxConfig = null;
            AdManager.normalSlotId = 1202100;
        }
    }

    /**
     * Each of four sources must play a full video from a one-source slot. Then tt unit 1202
     * returns no fill and the backup map for tt names ks. Because ks has weight 0 it is reached
     * only through that list, so unit 1203 must be the one impressed.
     */
    @Test
    public void rewardVideoPlaysThroughEachNetworkAndFallsBackOnNoFillOrAnExchangeBackupList() throws Exception {
        AdTesting.start();
        for (String source : new String[]{"tt", "ks", "adx", "ymb"}) {
            AdTesting.use("'wf':[" + AdTesting.slot(1202100, source, "1201", "") + "]");
            assertEquals(source, PLAYED, AdTesting.watch(1202100));
        }
        PangleStandIn.noFillUnits.add("1202");
        AdTesting.use("'backup':{'tt':['__sdk__ks']},'wf':[{'sid':1202100,'ss':[{'id':'tt','si':'1202','cpm':'50','w':1},"
                + "{'id':'ks','si':'1203','cpm':'40','w':0}]}]");
        assertEquals(PLAYED, AdTesting.watch(1202100));
        assertTrue(last("ad_impress").contains("unitId=1203"));

        // The exchange answers with a backup list, which the loader walks instead of the setting's.
        AdTesting.use("'backup':{'adx':['__sdk__tt']},'wf':[{'sid':1202100,'adx_backup':['__sdk__ks'],"
                + "'ss':[{'id':'adx','si':'1217','cpm':'50','w':1},{'id':'ks','si':'1218','cpm':'40','w':0}]}]");
        // Unit 1218 is the ks unit, and only adx_backup names ks, so its impression shows that
        // this list was used instead of the setting's backup list.
        assertEquals(PLAYED, AdTesting.watch(1202100));
        assertTrue(last("ad_impress").contains("unitId=1218"));
    }

    /**
     * Slot 1202150 has bd true and bid_sid 1202151. Preloading 1202150 alone must fill both
     * caches: ks at cpm 30 and adx at cpm 80. The show then closes with cpm 80.
     */
    @Test
    public void rewardVideoComesFromTheWaterfallCacheUnlessOwnBiddingBidsHigher() throws Exception {
        AdTesting.start();
        AdTesting.use("'bid_sid':1202151,'wf':[{'sid':1202150,'rc':1,'bd':true,'so':[{'id':'ks','si':'1204','cpm':'30','pos':0}]},"
                + "{'sid':1202151,'rc':1,'so':[{'id':'adx','si':'1205','cpm':'80','pos':0}]}]");
        AdWaterfallManager.getInstance().preLoadWfVideoAd(0, Collections.singletonList(1202150L), false);
        // Slot 1202151 is not in the preload list, so its cache filling shows that bd pulls the
        // bidding slot in.
        assertTrue(Looping.until(() -> AdWaterfallManager.rewardVideoCache.containsKey(1202151L)));
        assertEquals("ks", AdWaterfallManager.rewardVideoCache.get(1202150L).get(0).source());

        assertEquals(Arrays.asList("show", "complete", "closed true 80"), AdTesting.watch(1202150));
        // Still ks after the show: the 80 cpm bid won, and the cached 30 cpm ad was not used up.
        assertEquals("ks", AdWaterfallManager.rewardVideoCache.get(1202150L).get(0).source());
    }

    /**
     * Full-screen sources are marked with vat fs and watched on getFullSlotId through the reward
     * listener. In the fallback, fs_backup, not backup, maps tt to ks, so unit 1207 must be
     * impressed once 1206 returns no fill.
     */
    @Test
    public void fullScreenVideoReachesTheRewardListenerAndFallsBack() throws Exception {
        AdTesting.start();
        for (String source : new String[]{"tt", "ks"}) {
            AdTesting.use("'wf':[" + AdTesting.slot(1202102, source, "1206", "fs") + "]");
            // getFullSlotId has to resolve to 1202102, the only slot these settings configure.
            assertEquals(source, PLAYED, AdTesting.watch(AdManager.getFullSlotId()));
        }
        PangleStandIn.noFillUnits.add("1206");
        AdTesting.use("'fs_backup':{'tt':['__sdk__ks']},'wf':[{'sid':1202102,'ss':[{'id':'tt','si':'1206','vat':'fs','cpm':'50','w':1},"
                + "{'id':'ks','si':'1207','vat':'fs','cpm':'40','w':0}]}]");
        assertEquals(PLAYED, AdTesting.watch(AdManager.getFullSlotId()));
        assertTrue(last("ad_impress").contains("unitId=1207"));
    }

    /**
     * Each source must show in a fresh full-size container, end with time over and add exactly one
     * child. Then the tt layer 1209 at pos 0 returns no fill, so preloadSplashAd must fill from ks
     * 1210 at pos 1. That preloaded ad has to be the one shown.
     */
    @Test
    public void splashIsShownInItsContainerAlsoFromAWaterfallWhoseFirstLayerHasNoFill() throws Exception {
        Activity activity = AdTesting.start();
        for (String source : new String[]{"tt", "ks"}) {
            AdTesting.use("'wf':[" + AdTesting.slot(1203100, source, "1208", "") + "]");
            // A new container for each source, so getChildCount counts only this splash's view.
            FrameLayout container = new FrameLayout(activity);
            activity.addContentView(container, new FrameLayout.LayoutParams(-1, -1));
            assertEquals(source, Arrays.asList("show", "time over"), splash(container));
            assertEquals(1, container.getChildCount());
        }
        PangleStandIn.noFillUnits.add("1209");
        AdTesting.use("'wf':[{'sid':1203101,'so':[{'id':'tt','si':'1209','cpm':'20','pos':0},{'id':'ks','si':'1210','cpm':'10','pos':1}]}]");
        AdManager.getInstance().preloadSplashAd();
        assertTrue(Looping.until(() -> last("ad_fill").contains("unitId=1210")));
        PrefsHelper.putString("file_user_data", "key_show_splash_ad", "1");
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(-1, -1));
        assertEquals(Arrays.asList("show", "time over"), splash(container));
        assertTrue(last("ad_show").contains("unitId=1210"));
    }

    /**
     * lastInteractionTime is reset to 0 before each source so the cooldown cannot block the show;
     * a positive value afterwards means the show ran. A second call right after must leave the
     * time unchanged. showInteractionAdNow must still show the preloaded ks 1213.
     */
    @Test
    public void interstitialIsShownThenWaitsOutItsCooldown() throws Exception {
        AdTesting.start();
        AdManager manager = AdManager.getInstance();
        for (String source : new String[]{"tt", "ks"}) {
            AdTesting.use("'wf':[" + AdTesting.slot(1206100, source, "1211", "") + "]");
            manager.lastInteractionTime = 0;
            manager.showInteractionAd("test");
            assertTrue(source, Looping.until(() -> manager.lastInteractionTime > 0));
        }
        long closed = manager.lastInteractionTime;
        manager.showInteractionAd("test");
        // No callback marks a skipped show, so a fixed 200 ms of looping gives a wrongly allowed
        // show time to change the value.
        Looping.idle(200);
        assertEquals(closed, manager.lastInteractionTime);

        PangleStandIn.noFillUnits.add("1212");
        AdTesting.use("'wf':[{'sid':1206100,'so':[{'id':'tt','si':'1212','cpm':'25','pos':0},{'id':'ks','si':'1213','cpm':'15','pos':1}]}]");
        manager.preloadInteractionAd();
        assertTrue(Looping.until(() -> last("ad_fill").contains("unitId=1213")));
        // Impressions are counted first, so the wait below passes only on a new one.
        int shown = AdTesting.reported("ad_impress").size();
        manager.showInteractionAdNow("test");
        assertTrue(Looping.until(() -> AdTesting.reported("ad_impress").size() > shown));
        assertTrue(last("ad_impress").contains("unitId=1213"));
    }

    /**
     * Each of four sources must return an ad with a view. Then tt 1215 at pos 0 returns no fill,
     * the preload fills from ks 1216, and the next load must hand out that unit.
     */
    @Test
    public void feedAdComesWithItsViewAlsoFromAWaterfallWhoseFirstLayerHasNoFill() throws Exception {
        AdTesting.start();
        for (String source : new String[]{"tt", "gdt", "ks", "adx"}) {
            AdTesting.use("'wf':[" + AdTesting.slot(1204000, source, "1214", "") + "]");
            assertNotNull(source, feed().getView());
        }
        PangleStandIn.noFillUnits.add("1215");
        AdTesting.use("'wf':[{'sid':1204000,'so':[{'id':'tt','si':'1215','cpm':'12','pos':0},{'id':'ks','si':'1216','cpm':'8','pos':1}]}]");
        AdManager.getInstance().preloadFeedAd();
        assertTrue(Looping.until(() -> last("ad_fill").contains("unitId=1216")));
        assertEquals("1216", feed().getAdInfo().getUnitId());
    }

    /**
     * The newest event with this name, or an empty string when there is none, so contains checks
     * fail instead of throwing.
     */
    private static String last(String event) {
        List<String> events = AdTesting.reported(event);
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /**
     * Stops waiting at two callbacks, or at the first error or timeout, so a failed splash returns
     * what it heard at once for the assert to show.
     */
    private static List<String> splash(FrameLayout container) throws Exception {
        final List<String> heard = new ArrayList<>();
        AdManager.getInstance().showSplashAd(container, new AdManager.SplashListener() {
            public void onShow() {
                heard.add("show");
            }

            public void onSkip() {
                heard.add("skip");
            }

            public void onTimeOver() {
                heard.add("time over");
            }

            public void onError() {
                heard.add("error");
            }

            public void onTimeout() {
                heard.add("timeout");
            }
        });
        // The result of until is ignored here; the caller's assertEquals on the list reports any
        // shortfall.
        Looping.until(() -> heard.size() >= 2 || heard.contains("error") || heard.contains("timeout"));
        return heard;
    }

    /**
     * onError is ignored, so a failed load surfaces as the until assert failing. Only the first
     * loaded ad is returned.
     */
    private static UnionFeedAd feed() throws Exception {
        final List<UnionFeedAd> loaded = new ArrayList<>();
        AdManager.getInstance().loadFeedAdAsync(new UnionFeedAd.UnionFeedAdListener() {
            public void onError(int code, String message) {
            }

            public void onLoad(List<UnionFeedAd> ads) {
                loaded.addAll(ads);
            }
        });
        assertTrue(Looping.until(() -> !loaded.isEmpty()));
        return loaded.get(0);
    }
}
