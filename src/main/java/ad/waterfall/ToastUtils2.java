/*
 * Shows toasts; every method except showToastCancelPrevious leaves earlier toasts queued, while
 * that one keeps a reference so it can cancel its toast on the next call.
 */
package ad.waterfall;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {
    /**
     * Set only by showToastCancelPrevious and held statically, so it outlives the context that
     * made it.
     */
    private static Toast lastToast;

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    /**
     * Cancels the toast this method showed last, so a new one replaces it at once.
     */
    public static void showToastCancelPrevious(Context context, CharSequence text, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, text, duration);
        lastToast.show();
    }
}
