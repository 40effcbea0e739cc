/*
 * Static wrappers over android.util.Log at the debug, info, warning and error levels. The paired
 * names i/info, w/warn and e/error log the same way. Only the one-argument error uses the fixed
 * TAG.
 */
package com.chat.base.utils;

import android.util.Log;

/** Log lines for logcat. */
public class Logger {
    private static final String TAG = "WKLogger";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Log appends the throwable's stack trace to the entry.
     */
    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
