package com.vivo.vcodeimpl.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Logs that name events, written only in debug or inner test mode.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * The caller still builds msg when nothing is logged, so costly messages should be guarded by
     * the caller.
     */
    public static void debug(String tag, String msg) {
        // Either mode is enough to log.
        if (TestUtil.isDebugMode() || TestUtil.isInnerTestMode()) {
            LogUtil.d(tag, msg);
        }
    }
}
