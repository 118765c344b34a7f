package ad.waterfall;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadPathUtils {

    /**
     * The app's download directory, ending in a separator; the files directory when no external
     * storage is available.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Null when shared storage is not available; the internal files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // The directory may already exist, in which case mkdirs does nothing.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
