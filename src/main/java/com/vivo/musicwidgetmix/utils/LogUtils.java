/*
 * Wraps android.util.Log and puts PREFIX before the caller's tag. Only v, d, i, w and e call Log
 * directly. Every longer name forwards to one of them, so a change to the tag or message handling
 * belongs in those five.
 */
package com.vivo.musicwidgetmix.utils;

import android.util.Log;

/**
 * The app's log helper over android.util.Log; every message goes out under the tag "MusicWidgetMix/" + tag.
 * The short and long names (d/debug/log, i/info, w/warn, e/error, v/verbose) are the same levels.
 */
public class LogUtils {
    /**
     * Evaluated once, when the class loads, for the bare tag without the slash. A log level set
     * later with setprop does not change it until the process restarts.
     */
    public static final boolean DEBUG = Log.isLoggable("MusicWidgetMix", Log.DEBUG);
    private static final String PREFIX = "MusicWidgetMix/";

    public static void v(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null" instead of reaching Log as
        // null.
        Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * The Throwable overloads pass tr to Log, which appends its stack trace to the message.
     */
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    /**
     * logError, logException, logThrowable and logWithThrowable all match e(tag, msg, tr): error
     * level with the stack trace.
     */
    public static void logError(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logWithThrowable(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }
}
