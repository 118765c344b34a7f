/*
 * Downloads a file from a URL into the app's download directory on a new background thread, then
 * reports progress, completion or failure through a callback. Every callback is posted to a
 * Handler on the main looper, so listeners can touch views directly. A single shared instance
 * comes from getInstance; each downloadApk call starts its own thread and connection and keeps no
 * state between calls.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.liquid.box.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's update apk into the download directory on a background thread; the callback
 * runs on the main thread, with onError when the download fails.
 */
public class UpdateChecker {
    private static final UpdateChecker instance = new UpdateChecker();
    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread in the order it was
     * posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onProgress(int progress, int total);

        void onComplete();

        void onError();
    }

    public static UpdateChecker getInstance() {
        return instance;
    }

    public void downloadApk(final String url, final String apkName, final DownloadCallback callback) {
        // Resolved on the calling thread before the worker starts; FileOutputStream later
        // truncates any file already there with this name.
        final File target = new File(DownloadPathUtils.getDownloadDir(BaseApplication.getContext()), apkName);
        PriorityThreadFactory.createThread("apk_download", new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength returns -1 when the server sends no length; the progress
                    // callback then reports the bytes read so far as the total, e.g. after 16384
                    // bytes it calls onProgress(16384, 16384).
                    final int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int read;
                    int done = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Copied to a final local because the anonymous Runnable can only capture
                        // effectively final values; one progress post is queued per buffer read.
                        final int progress = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress, total > 0 ? total : progress);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    // Posted after every progress post, so on the main thread onComplete always
                    // runs after the last onProgress.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
                        }
                    });
                } catch (Exception e) {
                    Logger.e("UpdateChecker", "download failed: " + e.getMessage());
                    // A failed download leaves no partial apk behind, and the caller hears of it.
                    target.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } finally {
                    // Runs on both the success and failure paths, so the connection is released
                    // either way.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
