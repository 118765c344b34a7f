/*
 * Converts dp and sp to pixels with TypedValue.applyDimension and rounds to the nearest whole
 * pixel; dp2px and sp2px only forward. At density 2.75, 10 dp is 27.5 and becomes 28.
 */
package ad.waterfall;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Uses the system display metrics, for code that has no context at hand.
     */
    public static int dpToPx(float dp) {
        // The system metrics carry no per-activity override, so the result can differ from the
        // context form.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }
}
