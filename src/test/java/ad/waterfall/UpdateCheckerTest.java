/*
 * Tests the update dialog's download button against the stub backend. The success test serves a
 * real media file under an apk name and checks the button texts, the progress bar, the percentage
 * and the saved file's length against the file's size on disk. The failure test asks for a file
 * the backend lacks and expects the button to offer the update again, with the dialog left open.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalix.answer.Looping;
import com.liquid.box.R;
import com.liquid.box.TestBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The update dialog's download button fetches the apk from the backend, showing progress, then closes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Test
    public void updateButtonDownloadsApkWithProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset first, so the assertion below shows the finished download set the flag.
        AppConfig.extraFlagB = 0;
        // Any bytes will do for the download, so a sound file from the backend's media folder is
        // served as the apk.
        Dialog dialog = UpdateDialogs.showLeftRightButtonDialog(activity, TestBaseApplication.server.url() + "/media/tone.wav",
                "update.apk", 1, "发现新版本", "", "以后再说", "立即更新", 0, null, null);
        TextView update = dialog.findViewById(R.id.btn_right);
        update.performClick();
        // The label changes as soon as the button is tapped, before any bytes arrive.
        assertEquals("下载中", update.getText().toString());
        assertTrue(Looping.until(() -> !dialog.isShowing()));

        assertEquals("完成", update.getText().toString());
        assertEquals(1, AppConfig.extraFlagB);
        ProgressBar progress = dialog.findViewById(R.id.progress);
        // Read from the same file the backend serves, so every size check below compares against
        // the exact byte count.
        long size = new File("stubs/backend/media/tone.wav").length();
        // Max equals the file size because the backend sends a content length; without one, total
        // would follow progress.
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(size, new File(DownloadPathUtils.getDownloadDir(activity), "update.apk").length());
    }

    @Test
    public void aFailedDownloadOffersTheUpdateAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A missing file gives an error status, so reading the response fails and the download's
        // error path runs.
        Dialog dialog = UpdateDialogs.showLeftRightButtonDialog(activity, TestBaseApplication.server.url() + "/media/missing.apk",
                "update.apk", 1, "发现新版本", "", "以后再说", "立即更新", 0, null, null);
        TextView update = dialog.findViewById(R.id.btn_right);
        update.performClick();
        assertTrue(Looping.until(() -> update.getText().toString().equals("立即更新")));
        assertTrue(dialog.isShowing());
    }
}
