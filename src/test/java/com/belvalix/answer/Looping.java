package com.belvalix.answer;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Runs the main looper while the app's HTTP replies arrive from other threads. */
public class Looping {
    /** Idles the main looper until the condition holds, for at most about 4 seconds; returns the condition. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 20 ms sleep plus idling, about 4 s. The condition is checked
        // before each round, so one that already holds returns at once.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle(20);
        }
        // Checked once more so a change in the last round counts. A timeout does not fail here;
        // callers assert the result themselves.
        return condition.call();
    }

    /** Sleeps ms, then runs what the main looper has due. */
    public static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
