/*
 * Checks that a 400x200 JPEG tagged with a 90-degree EXIF rotation, decoded against a 50x50
 * request, comes back sampled down and turned upright, and that the drawable wrapper reports the
 * bitmap's own size as its intrinsic size.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Bitmaps — BitmapLoader samples a photo down and turns it upright; BitmapDrawableWrapper takes its size. */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    @Test
    public void photoIsSampledAndTurnedUpright() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The tag is written after compression, so the decoder has to read the orientation back
        // from the file; a quarter turn swaps width and height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap loaded = BitmapLoader.decodeSampled(file.getPath(), 50, 50);
        // The expected 100x200 is the 400x200 image at half size, 200x100, then turned a quarter
        // turn.
        assertEquals(100, loaded.getWidth());
        assertEquals(200, loaded.getHeight());

        BitmapDrawableWrapper drawable = new BitmapDrawableWrapper(loaded);
        assertEquals(100, drawable.getIntrinsicWidth());
        assertEquals(200, drawable.getIntrinsicHeight());
    }
}
