/*
 * Stand-in for WCDB's com.tencent.wcdb.support.Log: where WCDB sends its own log. Logger 0 turns
 * it off; the stand-in database logs its opens through android.util.Log otherwise.
 */
package com.tencent.wcdb.support;

public final class Log {
    private static volatile int logger = 1;

    private Log() {
    }

    public static void setLogger(int mode) {
        logger = mode;
    }

    public static void i(String tag, String msg) {
        if (logger != 0) {
            android.util.Log.i(tag, msg);
        }
    }
}
