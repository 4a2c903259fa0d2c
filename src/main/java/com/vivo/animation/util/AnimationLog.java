/*
 * Gates all Logcat output behind one flag computed once at class load, and prefixes every tag with
 * VAnimation-.
 */
package com.vivo.animation.util;

import android.os.Build;
import android.util.Log;

public class AnimationLog {
    /**
     * True only for the two listed build types.
     */
    public static final boolean debugBuild = Build.TYPE.equals("eng") || Build.TYPE.equals("branddebug");
    private static boolean logControlEnabled = false;
    private static boolean logEnabled = false;

    /**
     * Initialized before the static block below, which reads it, so the debug property is queried
     * once per process.
     */
    public static final boolean debugEnabled = DisplayUtils.getSystemProperty("persist.debug.vanimtion", "false").equals("true");

    static {
        try {
            // Any of the build type, the log-control property or the debug property enables
            // logging; if this block throws, logEnabled stays false, so the error call logs
            // nothing.
            logControlEnabled = DisplayUtils.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
            logEnabled = debugBuild || logControlEnabled || debugEnabled;
        } catch (Exception e) {
            error("", e.getMessage());
        }
    }

    /**
     * print debug log
     *
     * @param tag log tag
     * @param msg log message
     */
    public static void debug(String tag, String msg) {
        if (logEnabled) {
            Log.d("VAnimation-" + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logEnabled) {
            Log.i("VAnimation-" + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logEnabled) {
            Log.e("VAnimation-" + tag, msg);
        }
    }
}
