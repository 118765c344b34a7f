// Stand-in for the maker's ad-exchange (ADX) client SDK: its logger, over android.util.Log. The
// third argument of the SDK's calls only marks important lines; everything is logged.
package com.liquid.adx.sdk.tracker.report.util;

import android.util.Log;

public class BLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, boolean important) {
        d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean important) {
        e(tag, msg);
    }
}
