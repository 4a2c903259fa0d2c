/*
 * Reads device system properties to decide which test and debug modes are on, and caches each
 * answer in an AtomicBoolean created on first use, so each property is read at most once per
 * process. A flag is on only when its property is exactly "yes"; a missing property falls back to
 * "no". setLogDebug turns the debug and log-sensitive flags on in memory, whatever the properties
 * say. ExceptionRunnable and isExceptionTestModeVerbose let callers raise a test crash and tell
 * the user when exception testing is not enabled.
 */
package com.vivo.vcode.tests;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class TestUtil {
    private static final String TAG = RuleUtil.genTag(TestUtil.class);
    /**
     * Null until isTestMode first runs; after that it holds the cached property answer.
     */
    private static AtomicBoolean isTestMode;
    private static final String PROP_VCODE_TEST = "persist.vcode.test";
    private static final String PROP_VCODE_INNER_TEST = "persist.vcode.inner.test";
    private static final String PROP_VCODE_TEST_EXCEPTION = "persist.vcode.test.excep";
    private static final String PROP_VCODE_TEST_LOG_SENSITIVE = "persist.vcode.test.logsensi";
    private static AtomicBoolean isInnerTestMode;
    private static AtomicBoolean isExceptionTestMode;
    private static AtomicBoolean isLogSensitiveTestMode;
    private static AtomicBoolean isDebugMode;
    private static final String ACTION_PREFIX = "com.vivo.vcode.intent.action";
    /**
     * Each action is the shared prefix plus a suffix, e.g. ACTION_TEST_LOG_SENSITIVE is
     * ACTION_PREFIX followed by ".TEST_LOG_SENSITIVE".
     */
    public static final String ACTION_TEST_LOG_SENSITIVE = ACTION_PREFIX + ".TEST_LOG_SENSITIVE";
    public static final String ACTION_CRASH_CORE_THREAD = ACTION_PREFIX + ".CRASH_CORE_THREAD";
    public static final String ACTION_CRASH_NEW_THREAD = ACTION_PREFIX + ".CRASH_NEW_THREAD";

    public static boolean isTestMode() {

        // Only the first call reads the property. The match is case-sensitive, so a value of "YES"
        // leaves the flag false.
        if (isTestMode == null) {
            isTestMode = new AtomicBoolean();
            isTestMode.set("yes".equals(SystemUtil.getSystemProperties(PROP_VCODE_TEST, "no")));
        }
        return isTestMode.get();
    }

    public static boolean isInnerTestMode() {
        if (isInnerTestMode == null) {
            isInnerTestMode = new AtomicBoolean();
            isInnerTestMode.set("yes".equals(SystemUtil.getSystemProperties(PROP_VCODE_INNER_TEST, "no")));
        }
        return isInnerTestMode.get();
    }

    public static boolean isExceptionTestMode() {
        if (isExceptionTestMode == null) {
            isExceptionTestMode = new AtomicBoolean();
            isExceptionTestMode.set("yes".equals(SystemUtil.getSystemProperties(PROP_VCODE_TEST_EXCEPTION, "no")));
        }
        return isExceptionTestMode.get();
    }

    public static boolean isLogSensitiveTestMode() {
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
            isLogSensitiveTestMode.set("yes".equals(SystemUtil.getSystemProperties(PROP_VCODE_TEST_LOG_SENSITIVE,
                    "no")));
        }
        return isLogSensitiveTestMode.get();
    }

    /**
     * Creates any missing holders and then forces both flags true. Once this has run,
     * isLogSensitiveTestMode finds a non-null holder and never reads its property. Nothing in this
     * class sets either flag back to false.
     */
    public static void setLogDebug() {
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean();
        }
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
        }
        isLogSensitiveTestMode.set(true);
        isDebugMode.set(true);
    }

    public static boolean isDebugMode() {
        if (isDebugMode == null) {
            // Debug mode has no backing property, so it stays false until setLogDebug runs.
            isDebugMode = new AtomicBoolean(false);
        }
        return isDebugMode.get();
    }

    @Keep
    public static class ExceptionRunnable implements Runnable {
        private String mReason;

        public ExceptionRunnable(String reason) {
            mReason = reason;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "ExceptionRunnable run: " + mReason);
            throw new RuntimeException("Exception Test:" + mReason);
        }
    }

    /**
     * A null context returns false without reading the property or showing anything. Otherwise it
     * returns the cached exception-test flag, and when that flag is off it also logs and shows a
     * long toast naming the property to set.
     */
    public static boolean isExceptionTestModeVerbose(Context context) {
        boolean isTestMode = false;
        if (context != null) {
            isTestMode = TestUtil.isExceptionTestMode();
            if (!isTestMode) {
                LogUtil.i(TAG, "setprop persist.vcode.test.excep yes if need test exception event");
                Toast.makeText(context, "need to setprop yes:persist.vcode.test.excep", Toast.LENGTH_LONG)
                        .show();
            }
        }
        return isTestMode;
    }
}
