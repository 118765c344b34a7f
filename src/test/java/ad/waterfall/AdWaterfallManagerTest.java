/*
 * Exercises AdUnionTool's ad manager and AdWaterfallManager under Robolectric, using per-test
 * settings from AdTesting.use. It covers banner and draw-video loads on each network and
 * preLoadWfVideoAd filling rewardVideoCache. The reward tests read the cache through cpms and then
 * show through AdTesting.watch. The third callback of watch carries the cpm of the ad actually
 * shown, which tells which ad won. In these settings, so lists layers by pos and cpm, ss lists
 * drawn sources with weight w, and rc matches how many ads a slot's cache ends up holding.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.answer.Looping;
import com.bytedance.sdk.openadsdk.PangleStandIn;
import com.kwad.sdk.api.KsStandIn;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAd;
import com.liquid.union.sdk.UnionAdManager;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.liquid.union.sdk.UnionDrawVideoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Banner and draw video through AdWaterfallManager, and the rules of its reward cache. */
@RunWith(RobolectricTestRunner.class)
public class AdWaterfallManagerTest {

    /**
     * Both no-fill sets and rewardVideoCache are static, so they are emptied after each test to
     * keep later tests independent.
     */
    @After
    public void clearNoFillAndCaches() {
        PangleStandIn.noFillUnits.clear();
        KsStandIn.noFillUnits.clear();
        AdWaterfallManager.rewardVideoCache.clear();
    }

    /**
     * tt and gdt must each fetch banner unit 1301. loadBannerAd answers at once: it returns null
     * while nothing is ready and an ad once a load has finished, which the until retries wait for.
     */
    @Test
    public void bannerIsFetchedFromTtOrGdtAndKeptForTheNextCall() throws Exception {
        AdTesting.start();
        for (String source : new String[]{"tt", "gdt"}) {
            AdTesting.use("'wf':[" + AdTesting.slot(1205100, source, "1301", "") + "]");
            assertEquals(source, "1301", banners(1205100).get(0).getAdInfo().getUnitId());
        }
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(1205100).setAdCount(1).build();
        assertNull(manager.loadBannerAd(slot));
        assertTrue(Looping.until(() -> manager.loadBannerAd(slot) != null));

        PangleStandIn.noFillUnits.add("1302");
        AdTesting.use("'wf':[{'sid':1205101,'so':[{'id':'tt','si':'1302','cpm':'5','pos':0},{'id':'gdt','si':'1303','cpm':'4','pos':1}]}]");
        manager.preloadBannerWf(new UnionAdSlot.Builder().setSlotId(1205101).setAdCount(1).build());
        // A fixed idle is used because the preload has no callback. By then it must have passed tt
        // 1302's no fill and filled from gdt 1303.
        Looping.idle(300);
        assertEquals("1303", banners(1205101).get(0).getAdInfo().getUnitId());
    }

    @Test
    public void drawVideoAdRendersItsViewOnEachNetworkAndPassesANoFillLayer() throws Exception {
        AdTesting.start();
        for (String source : new String[]{"tt", "ks", "gdt", "adx"}) {
            // Both the slot and its source carry st 1, matching setSlotType(1) in draws.
            AdTesting.use("'wf':[{'sid':1207100,'st':1,'ss':[{'id':'" + source + "','si':'1304','cpm':'15','st':1,'w':1}]}]");
            UnionDrawVideoAd ad = draws(1207100).get(0);
            final List<View> rendered = new ArrayList<>();
            ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                public void onAdClick(View view, int type) {
                }

                public void onAdShow(View view, int type) {
                }

                public void onRenderFail(View view, String message, int code) {
                }

                public void onRenderSuccess(View view, float width, float height) {
                    rendered.add(view);
                }
            });
            // Rendering must reach onRenderSuccess and leave a non-null draw view on every source.
            ad.render();
            assertTrue(source, Looping.until(() -> !rendered.isEmpty()));
            assertNotNull(source, ad.getDrawView());
        }
        PangleStandIn.noFillUnits.add("1305");
        AdTesting.use("'wf':[{'sid':1207101,'so':[{'id':'tt','si':'1305','cpm':'15','pos':0},{'id':'ks','si':'1306','cpm':'12','pos':1}]}]");
        AdUnionTool.getAdTool().getAdManager().preloadDrawAdWf(new UnionAdSlot.Builder().setSlotId(1207101).setAdCount(1).build());
        Looping.idle(300);
        assertEquals("1306", draws(1207101).get(0).getAdInfo().getUnitId());
    }

    @Test
    public void rewardCacheKeepsTheHighestCpmFirstAndPassesOverExpiredAds() throws Exception {
        AdTesting.start();
        // rc 3 caches all three ads. They load in pos order at cpm 40, 50, 60, but the cache must
        // hold them as 60, 50, 40.
        AdTesting.use("'wf':[{'sid':1202110,'rc':3,'so':[{'id':'adx','si':'1307','cpm':'40','pos':0},"
                + "{'id':'ks','si':'1308','cpm':'50','pos':1,'vt':100},{'id':'tt','si':'1309','cpm':'60','pos':2,'vt':100}]}]");
        preload(1202110);
        assertTrue(Looping.until(() -> cpms(1202110).size() == 3));
        assertEquals(Arrays.asList("60", "50", "40"), cpms(1202110));

        // The 150 ms sleep outlasts vt 100 on the ks and tt ads. The show therefore passes over
        // both, closes at cpm 40 and reports two ad_cache_timeout events.
        Thread.sleep(150);
        assertEquals("closed true 40", AdTesting.watch(1202110).get(2));
        assertEquals(2, AdTesting.reported("ad_cache_timeout").size());
    }

    @Test
    public void aCachedAdIsShownBeforeAnyNewLoadAndALayerWithNoFillIsPassed() throws Exception {
        AdTesting.start();
        PangleStandIn.noFillUnits.add("1310");
        // tt 1310 returns no fill, so the preload caches only ks 1311 at pos 1.
        AdTesting.use("'wf':[{'sid':1202120,'rc':1,'ss':[{'id':'tt','si':'1310','cpm':'60','w':1}],"
                + "'so':[{'id':'tt','si':'1310','cpm':'60','pos':0},{'id':'ks','si':'1311','cpm':'40','pos':1}]}]");
        preload(1202120);
        assertTrue(Looping.until(() -> cpms(1202120).size() == 1));

        // KsStandIn keys its no-fill set by Long, while PangleStandIn keys by String. With 1311
        // now returning no fill, a close at cpm 40 can only come from the ad already cached.
        KsStandIn.noFillUnits.add(1311L);
        assertEquals("closed true 40", AdTesting.watch(1202120).get(2));
    }

    /**
     * The only layer of slot 1202130, tt 1315, returns no fill. With bd true, the preload also
     * fills bid slot 1202131 from ks at cpm 80, and that ad must be shown.
     */
    @Test
    public void theOwnBiddingAdIsShownWhenTheSlotsLayersHaveNoFill() throws Exception {
        AdTesting.start();
        PangleStandIn.noFillUnits.add("1315");
        AdTesting.use("'bid_sid':1202131,'wf':[{'sid':1202130,'rc':1,'bd':true,'ss':[{'id':'tt','si':'1315','cpm':'50','w':1}],"
                + "'so':[{'id':'tt','si':'1315','cpm':'30','pos':0}]},{'sid':1202131,'rc':1,'so':[{'id':'ks','si':'1316','cpm':'80','pos':0}]}]");
        preload(1202130);
        assertTrue(Looping.until(() -> cpms(1202131).size() == 1));
        assertEquals("closed true 80", AdTesting.watch(1202130).get(2));
    }

    @Test
    public void preloadFillsTheSlotsAfterOneWhoseCacheIsFull() throws Exception {
        AdTesting.start();
        String second = "{'sid':1202141,'rc':1,'so':[{'id':'ks','si':'1312','cpm':'30','pos':0}]}";
        AdTesting.use("'wf':[{'sid':1202140,'rc':2,'so':[{'id':'tt','si':'1313','cpm':'60','pos':0},{'id':'ks','si':'1314','cpm':'40','pos':1}]}," + second + "]");
        preload(1202140);
        assertTrue(Looping.until(() -> cpms(1202140).size() == 2));

        // rc drops to 1 while two ads are still cached, so the first slot holds more than it now
        // needs.
        AdTesting.use("'wf':[{'sid':1202140,'rc':1,'so':[{'id':'tt','si':'1313','cpm':'60','pos':0}]}," + second + "]");
        // Even so, a preload over both slots must go on to fill 1202141.
        AdWaterfallManager.getInstance().preLoadWfVideoAd(0, Arrays.asList(1202140L, 1202141L), false);
        assertTrue(Looping.until(() -> cpms(1202141).size() == 1));
    }

    private static void preload(long slotId) {
        AdWaterfallManager.getInstance().preLoadWfVideoAd(0, Collections.singletonList(slotId), false);
    }

    /**
     * Reads cpms straight from rewardVideoCache in stored order. A slot with no entry gives an
     * empty list, so size checks inside until keep waiting instead of throwing.
     */
    private static List<String> cpms(long slotId) {
        List<String> cpms = new ArrayList<>();
        List<? extends UnionAd> cached = AdWaterfallManager.rewardVideoCache.get(slotId);
        for (UnionAd ad : cached == null ? new ArrayList<UnionAd>() : cached) {
            cpms.add(ad.getCpm());
        }
        return cpms;
    }

    /**
     * onError is ignored, so a failed fetch surfaces as the until assert failing.
     */
    private static List<UnionBannerAd> banners(long slotId) throws Exception {
        final List<UnionBannerAd> loaded = new ArrayList<>();
        AdUnionTool.getAdTool().getAdManager().fetchBannerAd(new UnionAdSlot.Builder().setSlotId(slotId).setAdCount(1).build(),
                new UnionBannerAd.UnionBannerAdListener() {
                    public void onError(int code, String message) {
                    }

                    public void onLoad(List<UnionBannerAd> ads) {
                        loaded.addAll(ads);
                    }
                });
        assertTrue(Looping.until(() -> !loaded.isEmpty()));
        return loaded;
    }

    /**
     * The slot is built with type 1 and one ad. A failed load fails the until assert, because
     * onError is ignored.
     */
    private static List<UnionDrawVideoAd> draws(long slotId) throws Exception {
        final List<UnionDrawVideoAd> loaded = new ArrayList<>();
        AdUnionTool.getAdTool().getAdManager().loadDrawVideoAd(new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(1).setAdCount(1).build(),
                new UnionDrawVideoAd.UnionDrawVideoAdListener() {
                    public void onError(int code, String message) {
                    }

                    public void onLoad(List<UnionDrawVideoAd> ads) {
                        loaded.addAll(ads);
                    }
                });
        assertTrue(Looping.until(() -> !loaded.isEmpty()));
        return loaded;
    }
}
