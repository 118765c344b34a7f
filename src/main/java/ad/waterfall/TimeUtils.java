/*
 * Returns the current time in epoch milliseconds and formats such timestamps with a pattern.
 */
package ad.waterfall;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    //获取当前时间戳
    public static long getNow() {
        return System.currentTimeMillis();
    }

    //把时间戳转为对应格式的string
    public static String formatTime(long time, String format) {
        // A new formatter is made on each call, so SimpleDateFormat, which is not thread-safe, is
        // never shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }
}
