/*
 * Small file and link helpers: a path check that uses only java.io.File, a usability check that
 * also asks the package manager whether an apk parses, and a browser launch that logs instead of
 * throwing when nothing can open the link.
 */
package ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    public static boolean exists(Context context, String path) {
        return new File(path).exists();
    }

    /**
     * A file is usable when it holds data; an apk must also be a package that can be read.
     */
    public static boolean isUsable(Context context, String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        // Paths not ending in .apk pass on size alone; getPackageArchiveInfo gives null when the
        // archive can't be read as a package.
        return !path.endsWith(".apk") || context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("FileUtils", "no browser: " + e.getMessage());
        }
    }
}
