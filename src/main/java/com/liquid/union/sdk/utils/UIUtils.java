/*
 * Reads the screen size from the display metrics of the context's resources.
 */
package com.liquid.union.sdk.utils;

import android.content.Context;

public class UIUtils {

    /** Screen width in dp. */
    public static float getScreenWidthDp(Context context) {
        // The division is done in float, so 1080 px at density 2.75 gives about 392.7 dp.
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }

    /** Screen height in px. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
