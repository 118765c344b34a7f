/*
 * Wraps android.util.Log with helpers for each level and can also append lines to a text file on
 * external storage. Debug and info output is controlled by a flag read once from StaticsConfig,
 * while error output always goes to Log. All public methods go through the private log method,
 * which calls the matching Log method and catches every exception, so logging never throws into
 * callers.
 */
package ad.waterfall;

import android.os.Environment;
import android.util.Log;

import com.liquid.stat.boxtracker.constants.StaticsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class Logger {
    /**
     * Opened on the first file write and reused for all later writes.
     */
    private static FileOutputStream fileOutputStream;
    /**
     * Read once when the class loads, so later changes to StaticsConfig.DEBUG have no effect here.
     */
    private static boolean debug = StaticsConfig.DEBUG;
    /**
     * File output happens only while this is true, and it starts as false.
     */
    private static boolean shouldIWriteLog = false;

    /**
     * Directory path built from the external storage root when the class loads.
     */
    private static String logDir = Environment.getExternalStorageDirectory()
            + File.separator + "BoxTrackerSdk" + File.separator + "BLogger"
            + File.separator + "log" + File.separator;
    private static String logFileName = logDir + "BoxTrackerSdk_log.txt";
    private static String lastLogFileName = logDir + "BoxTrackerSdk_lasttime_log.txt";

    enum LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN
    }

    public static void debug(String msg) {
        if (debug) {
            log(LogLevel.DEBUG, "BLogger", msg, null);
        }
    }

    public static void error(String tag, String msg) {
        log(LogLevel.ERROR, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            log(LogLevel.DEBUG, tag, msg, null);
        }
    }

    /**
     * d, log and print all forward to debug, so they are silent when debug is off.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String msg) {
        debug(msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            log(LogLevel.INFO, tag, msg, null);
        }
    }

    /**
     * Forwards to error, which does not check the debug flag.
     */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(Throwable throwable) {
        log(LogLevel.ERROR, "BLogger", null, throwable);
    }

    public static void error(String tag, Throwable throwable) {
        log(LogLevel.ERROR, tag, null, throwable);
    }

    private static void log(LogLevel logLevel, String tag, String message, Throwable throwable) {
        try {
            // A null message, as passed by the Throwable-only error overloads, becomes "" before
            // it reaches Log.
            if (message == null) {
                message = "";
            }

            // For each level, the overload that takes a throwable is used when one is present, so
            // its stack trace is logged.
            switch (logLevel) {
                case DEBUG:
                    if (throwable == null) {
                        Log.d(tag, message);
                    } else {
                        Log.d(tag, message, throwable);
                    }
                    break;

                case ERROR:
                    if (throwable == null) {
                        Log.e(tag, message);
                    } else {
                        Log.e(tag, message, throwable);
                    }
                    break;

                case INFO:
                    if (throwable == null) {
                        Log.i(tag, message);
                    } else {
                        Log.i(tag, message, throwable);
                    }
                    break;

                case VERBOSE:
                    if (throwable == null) {
                        Log.v(tag, message);
                    } else {
                        Log.v(tag, message, throwable);
                    }
                    break;

                case WARN:
                    if (throwable == null) {
                        Log.w(tag, message);
                    } else {
                        Log.w(tag, message, throwable);
                    }
                    break;
            }

            if (shouldIWriteLog) {
                // Only the tag and message are written to the file; any throwable is not.
                writeToFile(tag, message);
            }
        } catch (Exception e) {
        }
    }

    private static void writeToFile(String tag, String message) {
        String stage = Environment.getExternalStorageState();
        // Skips the file write whenever external storage is not mounted, for example when it is
        // removed or shared.
        if (!stage.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String messageLog;
        try {
            File directory = new File(logDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (fileOutputStream == null) {
                // FileOutputStream opened without append empties any existing file, so each
                // process starts a fresh log and then keeps writing through this one stream.
                fileOutputStream = new FileOutputStream(logFileName);
            }
            messageLog = tag + " : " + message;
            fileOutputStream.write(messageLog.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.write("\n".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
