/*
 * Abstract start, update and end hooks, each given a Bitmap and an int color, plus public enabled
 * and mode fields.
 */
package ad.waterfall;

import android.graphics.Bitmap;

public abstract class BitmapEffect {
    public boolean enabled;
    public int mode;

    public abstract void onProcessStart(Bitmap bitmap, int color);

    public abstract void onProcessEnd(Bitmap bitmap, int color);

    public abstract void onProcessUpdate(Bitmap bitmap, int color);

}
