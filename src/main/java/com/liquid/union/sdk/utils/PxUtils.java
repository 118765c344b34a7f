/*
 * Converts dp to pixels, rounding to the nearest pixel: 3 dp at density 1.5 gives (int)(4.5 + 0.5)
 * = 5.
 */
package com.liquid.union.sdk.utils;

import android.content.Context;

public class PxUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
