/*
 * Follows one tracked event from the cache kept before the first entry home, through a reward-icon
 * tap after login, to the tracker's captured events, the TalkingData log and the locally stored
 * data block. It then checks that removing the event by id drops it from the next block built.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.HomeActivity;
import com.liquid.box.R;
import com.liquid.stat.boxtracker.core.BoxTracker;
import com.liquid.stat.boxtracker.model.DataBlock;
import com.liquid.stat.boxtracker.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

/** Events wait in the cache until the first entry home, then go to BoxTracker, TalkingData and the local store. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    /**
     * Returns the last captured event with the given event_name, or null when none matches; the
     * scan runs under the BoxTracker.class lock, and a later match replaces an earlier one.
     */
    private static Map<String, String> tracked(String name) {
        synchronized (BoxTracker.class) {
            Map<String, String> last = null;
            for (Map<String, String> event : BoxTracker.events) {
                if (name.equals(event.get("event_name"))) last = event;
            }
            return last;
        }
    }

    @Test
    public void eventsAreCachedBeforeFirstEntryThenTrackedAndStored() throws Exception {
        // the start work's event came before the first entry home: cached, not sent
        assertTrue(Looping.until(() -> PrefsHelper.getString("file_user_data", "key_tracker_cache", "").contains("u_request_config")));
        // While the event is only cached, it must not appear among the tracker's captured events.
        assertEquals(null, tracked("u_request_config"));

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Waits for the first-entry flag to clear, login to finish and the lottery entry view to
        // be inflated before tapping it.
        assertTrue(Looping.until(() -> !PrefsHelper.getBoolean("file_user_data", "is_first_enter_home", true)
                && UserInfo.getInstance().isLoggedIn() && activity.findViewById(R.id.lay_lottery2) != null));
        // The activity is paused and resumed before the tap; the act_page check below compares
        // against the last b_entry_page event the tracker captured.
        controller.pause().resume();
        activity.findViewById(R.id.lay_lottery2).performClick();

        Map<String, String> click = tracked("u_click_reward_icon");
        assertEquals(UserInfo.getInstance().getYid(), click.get("yid"));
        // TalkingData calls are expected in the log under the TCAgent tag, with a message starting
        // with the event name.
        assertTrue(ShadowLog.getLogsForTag("TCAgent").stream().anyMatch(log -> log.msg.startsWith("u_click_reward_icon")));

        // buildDataBlock reads the locally stored events; if several match, the last one is kept.
        DataBlock block = EventDispatcher.buildDataBlock();
        Event stored = null;
        for (Event event : block.getEvent()) {
            if ("u_click_reward_icon".equals(event.getEvent_name())) stored = event;
        }
        // the page last entered, as the tracker reported it
        assertEquals(tracked("b_entry_page").get("act_page"), stored.getAct_page());
        // After removal by id, no event in a freshly built block may carry that id.
        EventTracker.removeEvents(Collections.singletonList(stored.getEvent_id()));
        for (Event event : EventDispatcher.buildDataBlock().getEvent()) {
            assertFalse(stored.getEvent_id().equals(event.getEvent_id()));
        }
    }
}
