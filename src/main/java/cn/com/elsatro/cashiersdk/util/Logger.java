/*
 * Forwards tag and message to android.util.Log at debug, info, error or warning level;
 * String.valueOf turns a null message into the text "null".
 */
package cn.com.elsatro.cashiersdk.util;

import android.util.Log;

/**
 * The SDK's log calls, each at its own android.util.Log level.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * log writes at warning level, not debug.
     */
    public static void log(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
