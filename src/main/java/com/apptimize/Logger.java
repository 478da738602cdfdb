/*
 * A static logging facade. Each level has a plain overload and a Throwable overload, and both pass
 * the tag, the message and any cause unchanged to the matching android.util.Log method.
 */
package com.apptimize;

import android.util.Log;

/**
 * The SDK's log: writes through android.util.Log.
 */
public class Logger {
    /**
     * These public switches start at 0. None of the methods in this class reads them, so they
     * never suppress or redirect any output here.
     */
    public static int mode = 0;
    public static int debugLevel = 0;

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void verbose(String tag, String message, Throwable cause) {
        Log.v(tag, message, cause);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable cause) {
        Log.d(tag, message, cause);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable cause) {
        Log.i(tag, message, cause);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
