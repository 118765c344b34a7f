package ad.waterfall;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class VideoCacheUtil {


    /**
     * Returns the absolute path of a finished download for this URL, or "" when the URL is empty
     * or no cached file exists yet.
     */
    public static String getCachedVideoPath(File cacheDir, final String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }

        // Must build the same name as VideoCacheUtil$1, e.g. hash -12345 plus ".mp4" gives
        // "-12345.mp4".
        String fileName = videoUrl.hashCode() + cacheSuffix(videoUrl);
        final File cacheFile = new File(cacheDir, fileName);
        if (cacheFile.exists()) {
            Log.d("VideoCacheUtil", "use " + videoUrl + " : " + cacheFile.getAbsolutePath());
            return cacheFile.getAbsolutePath();
        } else {
            Log.d("VideoCacheUtil", "use " + videoUrl);
            return "";
        }
    }

    /**
     * Keeps the text from the last dot onward as the extension. If that text holds a path
     * separator, the dot was inside the path and no extension is used.
     */
    private static String cacheSuffix(String videoUrl) {
        String suffix = videoUrl.substring(videoUrl.lastIndexOf("."));
        if (suffix.indexOf('/') >= 0 || suffix.indexOf('\\') >= 0 || suffix.indexOf(File.separatorChar) >= 0) {
            return "";
        }
        return suffix;
    }

}
