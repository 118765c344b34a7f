package ad.waterfall;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Seconds as hours, minutes and seconds, e.g. 3725 gives "01:02:05"; a negative count gives
     * "00:00:00".
     */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        // Hours are not capped at 24: 360000 gives "100:00:00". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }
}
