/*
 * Closes any AutoCloseable in a finally block. It ignores null and swallows whatever close throws,
 * so a close error never hides the first error.
 */
package com.vivo.vcodecommon.io;

/**
 * Closing without throwing.
 */
public final class IoUtil {
    private IoUtil() {
    }

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
