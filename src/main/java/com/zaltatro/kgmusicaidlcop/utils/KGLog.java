/*
 * Wraps android.util.Log and drops every message unless the public static DEBUG flag is true; the
 * flag starts false and any caller can change it at runtime.
 */
package com.zaltatro.kgmusicaidlcop.utils;

import android.util.Log;

public class KGLog {

    public static boolean DEBUG = false;

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

}
