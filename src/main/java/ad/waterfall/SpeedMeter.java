/*
 * Measures download speed in bytes per millisecond from SystemClock.uptimeMillis timing. onBegin
 * and onEnd give a whole-session average from a starting byte count, while update samples the rate
 * between calls at least minInterval apart; reset clears the sampled state.
 */
package ad.waterfall;

import android.os.SystemClock;

public class SpeedMeter implements DownloadSpeed.ProgressCallback, DownloadSpeed.SpeedCallback {

    private long baseBytes;
    private long lastBytes;
    private int speed;
    private long lastUpdateTime;
    private long startTime;
    private int minInterval = 1000;

    @Override
    public void onBegin(long baseBytes) {
        this.startTime = SystemClock.uptimeMillis();
        this.baseBytes = baseBytes;
    }

    @Override
    public void onEnd(long totalBytes) {
        // A zero startTime means onBegin was never called, so no average is computed.
        if (startTime <= 0) {
            return;
        }
        long totalLoadedBytes = totalBytes - baseBytes;

        // Clearing this makes the next update only record a baseline instead of computing a rate.
        lastUpdateTime = 0;
        long dt = SystemClock.uptimeMillis() - startTime;
        if (dt <= 0) {
            // With no measurable elapsed time, the whole byte count is used as the speed.
            speed = (int) totalLoadedBytes;
        } else {
            speed = (int) (totalLoadedBytes / dt);
        }
    }

    @Override
    public void update(long totalBytes) {
        // A minInterval of zero or less turns sampling off.
        if (minInterval <= 0) {
            return;
        }
        boolean needUpdate = true;
        if (lastUpdateTime != 0) {
            long dt = SystemClock.uptimeMillis() - lastUpdateTime;
            // Skips until minInterval has passed, except while speed is still 0, when any positive
            // gap is measured to get an early figure. A non-positive gap is always skipped, which
            // keeps the division below from dividing by zero. For example, 50,000 bytes over 1,000
            // ms gives 50.
            if (dt < minInterval && (speed != 0 || dt <= 0)) {
                needUpdate = false;
            } else {
                speed = (int) ((totalBytes - lastBytes) / dt);
                // A byte count lower than the last sample would give a negative rate, so it is
                // clamped to 0.
                speed = Math.max(0, speed);
            }
        }

        if (needUpdate) {

            lastBytes = totalBytes;
            lastUpdateTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void reset() {
        speed = 0;
        lastUpdateTime = 0;
    }

}
