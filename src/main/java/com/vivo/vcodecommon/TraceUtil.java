package com.vivo.vcodecommon;

import android.os.Trace;

/**
 * Systrace sections around SDK work.
 */
public final class TraceUtil {
    private TraceUtil() {
    }

    public static void begin(String tag, String name) {
        Trace.beginSection(trim(tag + ":" + name));
    }

    public static void end(String tag, String name) {
        // Closes the most recent open section on this thread. tag and name are not checked, so
        // begin and end must pair on the same thread.
        Trace.endSection();
    }

    /**
     * Section names are limited to 127 characters.
     */
    private static String trim(String name) {
        return name.length() > 127 ? name.substring(0, 127) : name;
    }
}
