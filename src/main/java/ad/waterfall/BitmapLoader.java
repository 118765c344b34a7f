/*
 * Decodes an image file into a Bitmap shrunk by a power-of-two sample size to roughly fit a
 * requested size, then rotates it to match its EXIF orientation. A bounds-only first pass feeds
 * calcSampleSize, and the real decode retries with doubled sampling after an OutOfMemoryError.
 * Setting checkGlTextureSize also keeps each side within the GPU's maximum texture size.
 */
package ad.waterfall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapLoader {
    public static Bitmap decodeSampled(String filePath, int reqWidth,
            int reqHeight) {
        return decodeSampledBitmap(filePath, reqWidth, reqHeight,
                false);
    }

    public static Bitmap decodeSampledBitmap(final String filePath, final int reqWidth,
                                             final int reqHeight, boolean checkGlTextureSize) {
        if (filePath == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. The flag
        // must be reset to false before the real decode, or that decode returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calcSampleSize(options, reqWidth, reqHeight,
                checkGlTextureSize);
        options.inJustDecodeBounds = false;
        boolean free = false;
        Bitmap src = null;
        while (!free) {
            try {
                src = BitmapFactory.decodeFile(filePath, options);
                free = true;
            } catch (OutOfMemoryError e) {
                Log.w("BitmapLoadUtils", "BitmapLoadUtils decode OutOfMemoryError");
                // Each out-of-memory failure halves both sides again, for example sample size 2
                // becomes 4.
                options.inSampleSize *= 2;
            }
        }
        ExifInterface exif = readExif(filePath);
        if (exif != null) {
            int degrees = exifToDegrees(exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
            // Without readable EXIF data the bitmap is returned unrotated.
            src = rotateBitmap(src, degrees);
        }
        return src;
    }

    /**
     * On success the input bitmap is recycled and replaced, so callers must use only the returned
     * bitmap. If out of memory, the original is returned unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (degrees == 0 || source == null) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
        try {
            Bitmap b = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            // createBitmap can return the same object; recycling it then would destroy the result.
            if (source != b) {
                source.recycle();
                source = b;
            }
        } catch (OutOfMemoryError ex) {
            return source;
        }
        return source;
    }

    /**
     * Doubles the sample size while both half-dimensions still exceed the limits. For a 4000×3000
     * image and 1000×1000 limits, the halves are 2000×1500; at size 2, 1500/2 is 750, which is not
     * over 1000, so the result is 2, giving 2000×1500.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int maxWidth,
                                      int maxHeight, boolean checkGlTextureSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
            if (checkGlTextureSize) {
                int glMax = GlMaxTextureSize.queryMaxTextureSize();
                // This loop stops only when both sides fit, so either side may push the sample
                // size higher.
                while ((height / inSampleSize) > glMax
                        || (width / inSampleSize) > glMax) {
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }

    private static ExifInterface readExif(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        return exif;
    }

    private static int exifToDegrees(int exifOrientation) {
        // Mirrored and transposed orientations fall through to 0, so only plain 90/180/270
        // rotations are applied.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
