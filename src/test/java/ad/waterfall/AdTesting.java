package ad.waterfall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.HomeActivity;
import com.bytedance.sdk.openadsdk.PangleStandIn;
import com.kwad.sdk.api.KsStandIn;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app for the ad tests, loads a test's own waterfall setting and records what comes back. */
class AdTesting {
    /** Starts the home screen and waits until the ad SDK has its setting from the backend. */
    static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The config preference becomes non-empty once the backend setting is in.
        assertTrue(Looping.until(() -> !TextUtils.isEmpty(PreferenceHelper.getInstance(activity).getString(AdTool.CONFIG_PREF))));
        // Cleared after the setting is in, so no-fill units and cached videos from an earlier test
        // do not reach this one.
        PangleStandIn.noFillUnits.clear();
        KsStandIn.noFillUnits.clear();
        AdWaterfallManager.rewardVideoCache.clear();
        AdWaterfallManager.fullScreenVideoCache.clear();
        return activity;
    }

    /** Makes the ad exchange answer from this setting: the waterfall on plus the given "as" fields (' for "). */
    static void use(String as) {
        // Every ' becomes ", so a value here cannot contain a quote character. use("'wf':[]")
        // parses {"code":1,"data":{"as":{"wf_enable":true,"wf":[]}}}.
        AdTool.getAdTool().getAdxManager().setSetting(AdSetting.parse(("{'code':1,'data':{'as':{'wf_enable':true," + as + "}}}").replace('\'', '"')));
    }

    /** A slot whose one source is drawn every time (vat "fs" makes it full screen). */
    static String slot(long slotId, String source, String unitId, String vat) {
        // Weight 1 on the only source. Its cpm "50" comes back in the reward close, as in PLAYED.
        return "{'sid':" + slotId + ",'ss':[{'id':'" + source + "','si':'" + unitId + "','vat':'" + vat + "','cpm':'50','w':1}]}";
    }

    /** The ad events reported to the exchange under this name, newest last. */
    static List<String> reported(String event) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADX_REPORT")) {
            // Matched on the name plus a space, so "ad_show" does not also pick up a longer event
            // name that starts with it.
            if (item.msg.startsWith(event + " ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    /** Shows a reward video on the slot as the result dialogs do and returns what the listener heard. */
    static List<String> watch(int slotId) throws Exception {
        final List<String> heard = new ArrayList<>();
        AdManager.getInstance().showRewardVideo(new AdManager.RewardListener() {
            public void onAdShow(String fCaller) {
                heard.add("show");
            }

            public void onVideoComplete(String fCaller) {
                heard.add("complete");
            }

            public void onRewardClosed(String fCaller, boolean rewardVerify, String cpm) {
                heard.add("closed " + rewardVerify + " " + cpm);
            }

            public void onAdError(String fCaller) {
                heard.add("error");
            }
        }, slotId, "test");
        // Three events end a video played through, while an error ends it early. The wait is not
        // asserted, so a hang shows up as a shorter list in the caller's assert.
        Looping.until(() -> heard.size() >= 3 || heard.contains("error"));
        return heard;
    }
}
