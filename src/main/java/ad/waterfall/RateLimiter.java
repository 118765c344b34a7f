package ad.waterfall;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Drops repeated taps: a call within the interval of the last accepted one under the same id is
 * throttled. Calls without an id share one id of their own.
 */
public class RateLimiter {
    private static final long INTERVAL_MS = 500;
    /**
     * Id 0 is shared with calls that pass no id, so those callers throttle each other.
     */
    private static final int NO_ID = 0;
    private static final SparseArray<Long> lastTimes = new SparseArray<>();

    public static boolean shouldThrottle() {
        return shouldThrottle(NO_ID);
    }

    public static synchronized boolean shouldThrottle(int id) {
        // elapsedRealtime keeps counting in deep sleep and ignores changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(id);
        // A throttled call does not move the window: taps at 0, 300 and 600 ms pass, drop and
        // pass.
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        lastTimes.put(id, now);
        return false;
    }
}
