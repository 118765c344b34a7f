package ad.waterfall;

/**
 * The calls a download makes to a speed meter as bytes arrive.
 */
public class DownloadSpeed {

    public interface ProgressCallback {
        /**
         * Byte counts are longs, so files over 2 GB fit.
         */
        void onBegin(long baseBytes);

        void update(long totalBytes);

        void onEnd(long totalBytes);
    }

    public interface SpeedCallback {
        void reset();
    }
}
