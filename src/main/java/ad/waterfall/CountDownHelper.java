/*
 * Fires an interstitial ad every 30 timer ticks through one shared static timer and tick counter.
 * Each tick adds one to the counter, and when it reaches 30 the ad is shown and the counter goes
 * back to zero. Pausing and stopping clear the counter; cancelling does not.
 */
package ad.waterfall;

public class CountDownHelper {
    private static CountDownTimer2 countDownTimer;

    private static int tickCount = 0;

    public static void startCountDown() {
        // Any earlier timer is cancelled first, so only one timer drives the shared counter. The
        // counter itself is not reset, so a restarted timer continues from the previous count.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer2(Integer.MAX_VALUE) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                Logger.debug("ZPUtilsuad", "timer = " + tickCount);
                // The counter grows by one per tick and is reset as soon as it hits 30, so this
                // branch runs on every 30th tick, for example ticks 30, 60 and 90 since the last
                // reset.
                if (tickCount == 30) {
                    Logger.debug("ZPUtilsuad", "openInteraction");
                    AdManager.getInstance().showInteractionAd("wait");
                    resetTickCount();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }


    /**
     * Calling this delays the next ad by a full 30 ticks.
     */
    public static void resetTickCount() {
        tickCount = 0;
    }

    /**
     * This keeps tickCount, so a later startCountDown resumes counting from the same value.
     */
    public static void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public static void pauseCountDown() {
        resetTickCount();
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    public static void stopCountDown() {
        resetTickCount();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
