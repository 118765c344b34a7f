/*
 * Exercises the download path: starting a download queues one DownloadManager request for the URL,
 * records its id and destination in DownloadHelper's static maps, and shows a toast. A change
 * notice on the download's URI makes DownloadHelper report the status to the given handler. A
 * second start while the download runs queues nothing new. A second test fills the video cache
 * from the backend and checks that deleting the directory empties it.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvalix.answer.Looping;
import com.liquid.box.TestBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloads and caches — DownloadHelper through DownloadManager, VideoCacheUtil from the backend, FileUtils2. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    @Test
    public void downloadIsQueuedOnceAndWatched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = TestBaseApplication.server.url() + "/media/tone.wav";
        List<Message> updates = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                updates.add(Message.obtain(msg));
            }
        };
        DownloadHelper.startDownload(activity, url, "tone", handler);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // The id is read from the helper's own map, so this also checks that the helper stored it
        // under the URL.
        long id = DownloadHelper.downloadIds.get(url);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals(Uri.fromFile(new File(DownloadHelper.downloadPaths.get("tone"))), request.getDestination());
        assertEquals("当前任务正在下载中，可在通知栏查看", ShadowToast.getTextOfLatestToast());

        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Setting the status alone notifies nobody; the change notice on this download's URI
        // reaches the helper, and idling the looper delivers the resulting message.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        Looping.idle(0);
        assertEquals(DownloadManager.STATUS_RUNNING, updates.get(updates.size() - 1).what);
        // a second start of a running download only tells the user
        DownloadHelper.startDownload(activity, url, "tone", handler);
        // Still one request: the second start sees the running download and only shows a
        // differently worded toast.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("当前任务正在下载，请在通知栏查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoIsCachedFromTheBackendUntilTheCacheIsDeleted() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");
        String url = TestBaseApplication.server.url() + "/media/tone.wav";
        // An empty string, not null, means nothing is cached for the URL.
        assertEquals("", VideoCacheUtil.getCachedVideoPath(dir, url));
        // run() is called directly, so the download happens on the test thread and the file is
        // complete when it returns.
        new VideoCacheUtil.DownloadTask(dir, url).run();
        String path = VideoCacheUtil.getCachedVideoPath(dir, url);
        assertTrue(path.endsWith(".wav"));
        // Compared with the served file under stubs/backend, so a truncated download fails here.
        assertEquals(new File("stubs/backend/media/tone.wav").length(), new File(path).length());

        File note = new File(dir, "notes/a.txt");
        assertTrue(FileUtils2.writeString(note, "cached", false));
        assertEquals("cached", FileUtils2.readFile(note));
        // Deleting the whole directory, notes included, also removes the cached video, so the
        // lookup returns empty again.
        FileUtils2.deleteRecursively(dir);
        assertEquals("", VideoCacheUtil.getCachedVideoPath(dir, url));
        assertFalse(dir.exists());
    }
}
