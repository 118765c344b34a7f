package ad.waterfall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalix.answer.Looping;
import com.liquid.union.sdk.UnionFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J24: the events of a watched reward video and of a clicked feed ad reach the exchange's ReportHandler. */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {

    @Test
    public void eventsOfAWatchedVideoAndAClickedFeedAdAreReported() throws Exception {
        Activity activity = AdTesting.start();
        AdTesting.use("'wf':[" + AdTesting.slot(1202100, "tt", "1401", "") + "]");
        AdTesting.watch(1202100);
        for (String event : new String[]{"ad_real_slot", "ad_fill", "ad_show", "ad_impress", "ad_complete", "ad_reward", "ad_close", "ad_exposure"}) {
            List<String> reported = AdTesting.reported(event);
            assertTrue(event, !reported.isEmpty() && reported.get(reported.size() - 1).contains("unitId=1401"));
        }

        AdTesting.use("'wf':[" + AdTesting.slot(1204000, "tt", "1402", "") + "]");
        final List<UnionFeedAd> loaded = new ArrayList<>();
        final List<String> heard = new ArrayList<>();
        AdManager.getInstance().loadFeedAdAsync2(new UnionFeedAd.UnionFeedAdListener() {
            public void onError(int code, String message) {
            }

            public void onLoad(List<UnionFeedAd> ads) {
                loaded.addAll(ads);
            }
        });
        assertTrue(Looping.until(() -> !loaded.isEmpty()));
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
        Looping.until(() -> heard.contains("show"));
        ad.getView().performClick();
        assertTrue(heard.contains("click"));
        assertTrue(AdTesting.reported("ad_click").get(0).contains("unitId=1402"));
    }
}
