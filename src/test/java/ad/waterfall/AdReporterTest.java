/*
 * Checks which events reach the log that ShadowLog records under ADX_REPORT. It covers a watched
 * reward video on tt and a feed ad rendered and clicked on each of four sources.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalix.answer.Looping;
import com.bytedance.sdk.openadsdk.PangleStandIn;
import com.liquid.union.sdk.UnionFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The events of a watched reward video and of each network's clicked feed ad reach the exchange's ReportHandler. */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {

    @Test
    public void eventsOfAWatchedVideoAndOfEachNetworksClickedFeedAdAreReported() throws Exception {
        Activity activity = AdTesting.start();
        AdTesting.use("'wf':[" + AdTesting.slot(1202100, "tt", "1401", "") + "]");
        AdTesting.watch(1202100);
        // For every event in the list, the newest line must name unit 1401, the only unit of the
        // slot.
        for (String event : new String[]{"ad_real_slot", "ad_fill", "ad_show", "ad_impress", "ad_complete", "ad_reward", "ad_close", "ad_exposure"}) {
            List<String> reported = AdTesting.reported(event);
            assertTrue(event, !reported.isEmpty() && reported.get(reported.size() - 1).contains("unitId=1401"));
        }

        // Each network's feed ad in the task reward dialog; its show also refills the slot's waterfall (layer 1403, no fill).
        PangleStandIn.noFillUnits.add("1403");
        for (String source : new String[]{"tt", "ks", "gdt", "adx"}) {
            // The drawn ss source serves unit 1402. The so layer 1403 on tt is in noFillUnits, so
            // it is expected only to report ad_real_slot, never to fill.
            AdTesting.use("'wf':[{'sid':1204000,'ss':[{'id':'" + source + "','si':'1402','cpm':'8','w':1}],'so':[{'id':'tt','si':'1403','cpm':'12','pos':0}]}]");
            // The log is cleared for each source, so each event is counted afresh below.
            ShadowLog.clear();
            final List<UnionFeedAd> loaded = new ArrayList<>();
            final List<String> heard = new ArrayList<>();
            AdManager.getInstance().loadFeedAdAsync(new UnionFeedAd.UnionFeedAdListener() {
                public void onError(int code, String message) {
                }

                public void onLoad(List<UnionFeedAd> ads) {
                    loaded.addAll(ads);
                }
            });
            assertTrue(source, Looping.until(() -> !loaded.isEmpty()));
            UnionFeedAd ad = loaded.get(0);
            ad.setInteractionListener(new UnionFeedAd.InteractionListener() {
                public void onAdClick(View view) {
                    heard.add("click");
                }

                public void onAdShow(View view) {
                    heard.add("show");
                }
            });
            activity.addContentView(ad.getView(), new FrameLayout.LayoutParams(-1, -2));
            ad.render();
            // Waits both for the show and for the refill of layer 1403 that the show starts, so
            // the count checks below see the refill's report.
            Looping.until(() -> heard.contains("show") && AdTesting.reported("ad_real_slot").toString().contains("unitId=1403"));
            ad.getView().performClick();
            assertEquals(source, Arrays.asList("show", "click"), heard);
            for (String event : new String[]{"ad_show", "ad_impress", "ad_click"}) {
                // Exactly one of each is expected, so a duplicate report from render or click
                // fails the test.
                assertEquals(source + " " + event, 1, AdTesting.reported(event).size());
            }
            assertTrue(source, AdTesting.reported("ad_real_slot").toString().contains("unitId=1403"));
        }
    }
}
