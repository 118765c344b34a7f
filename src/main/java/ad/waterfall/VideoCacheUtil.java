/*
 * Caches ad videos as files named from the URL's hash and extension. DownloadTask streams a URL
 * into a temporary file and renames it into place, and getCachedVideoPath returns that file's path
 * once it exists, or an empty string. Both sides build the name the same way, so a lookup finds
 * only files the task finished; a failed download stays under the .tmp name.
 */
package ad.waterfall;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class VideoCacheUtil {


    /**
     * An empty string means either no URL or not cached yet.
     */
    public static String getCachedVideoPath(File cacheDir, final String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }

        // Must build the same name as DownloadTask, e.g. hash -12345 plus ".mp4" gives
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
     * Keeps the tail from the last dot, so ".../v.mp4" gives ".mp4". When the last dot sits in the
     * host, the tail looks like ".net/v", and because it holds a separator no suffix is used, so
     * the name cannot point into a subdirectory.
     */
    private static String cacheSuffix(String videoUrl) {
        String suffix = videoUrl.substring(videoUrl.lastIndexOf("."));
        if (suffix.indexOf('/') >= 0 || suffix.indexOf('\\') >= 0 || suffix.indexOf(File.separatorChar) >= 0) {
            return "";
        }
        return suffix;
    }

    public static final class DownloadTask implements Runnable {
        public DownloadTask(final File cacheDir, final String videoUrl) {
            this.cacheDir = cacheDir;
            this.videoUrl = videoUrl;
        }
        /**
         * Returns at once if the file is already cached, so repeated tasks for one URL cost only a
         * file check.
         */
        public final void run() {
            if(cacheDir == null || TextUtils.isEmpty(videoUrl)) {
                return;
            }

            InputStream input = null;
            OutputStream output = null;

            if(!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }

            String fileName = this.videoUrl.hashCode() + cacheSuffix(this.videoUrl);
            final File cacheFile = new File(this.cacheDir, fileName);
            if(cacheFile.exists()) {
                return;
            } else {
                Log.d("VideoCacheUtil", "cache " + this.videoUrl + " : " + cacheFile.getAbsolutePath());
                // 临时文件  下载完毕后重命名
                fileName = this.videoUrl.hashCode() + ".tmp";
                // The temp name has no extension, so it never matches the lookup name and a
                // half-written file is not returned as cached.
                final File tempFile = new File(this.cacheDir, fileName);
                try {
                    URL url = new URL(this.videoUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    connection.getContentLength();
                    // input stream to read file - with 8k buffer
                    input = new BufferedInputStream(url.openStream(), 8192);
                    output = new FileOutputStream(tempFile);

                    byte data[] = new byte[1024];

                    int count;
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // Reached only after the whole body was written, so the final name appears
                    // only for a complete copy.
                    tempFile.renameTo(cacheFile);
                } catch(Exception e) {
                    Log.d("VideoCacheUtil", "cache video url failed:");
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch(Exception closeException) {
                        closeException.printStackTrace();
                    }

                }

            }
        }
        /**
         * Copy of the outer cacheSuffix; the two must stay identical or lookups will miss
         * downloaded files.
         */
        private static String cacheSuffix(String videoUrl) {
            String suffix = videoUrl.substring(videoUrl.lastIndexOf("."));
            if (suffix.indexOf('/') >= 0 || suffix.indexOf('\\') >= 0 || suffix.indexOf(File.separatorChar) >= 0) {
                return "";
            }
            return suffix;
        }
        final File cacheDir;
        final String videoUrl;
    }
}
