/*
 * Checks that work run on TaskExecutor's pool reaches a listener on the main thread through
 * WeakMessageHandler. It also checks that CountDownHelper asks for an interstitial, seen as
 * show_interaction in the tracker cache, only after its thirtieth tick.
 */
package ad.waterfall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.belvalix.answer.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Timing and threads — TaskExecutor's pool hands results back through WeakMessageHandler; CountDownHelper's interstitial. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    @Test
    public void poolWorkComesBackThroughWeakHandler() throws Exception {
        List<String> received = new ArrayList<>();
        WeakMessageHandler.MessageListener listener = msg -> received.add((String) msg.obj);
        WeakMessageHandler handler = new WeakMessageHandler(listener);
        // The thread name is read inside the task, so it names the pool thread, not the main one.
        TaskExecutor.getInstance().execute(() -> handler.sendMessage(Message.obtain(handler, 1, Thread.currentThread().getName())));
        // Looping.until idles the main looper, which is what delivers the handler's message.
        assertTrue(Looping.until(() -> !received.isEmpty()));
        assertTrue(received.get(0).startsWith("box-stat-thread-pool-"));
    }

    @Test
    public void countDownAsksForInterstitialAfterThirtyTicks() throws Exception {
        AdManager.getInstance().lastInteractionTime = 0; // an earlier test's interstitial starts the 45 s cooldown
        CountDownHelper.startCountDown();
        // Advancing 28 s runs the ticks at 0 to 28 s, 29 of them, one short of the interstitial
        // request.
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        Looping.idle(300);
        // one tick a second from the start: the 30th comes at 29 s
        assertFalse(PrefsHelper.getString("file_user_data", "key_tracker_cache", "").contains("show_interaction"));
        // Two more seconds pass the 29 s mark, so the 30th tick runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Looping.until(() -> PrefsHelper.getString("file_user_data", "key_tracker_cache", "").contains("show_interaction")));
        // Stops the ticks so none keep firing during later tests.
        CountDownHelper.stopCountDown();
    }
}
