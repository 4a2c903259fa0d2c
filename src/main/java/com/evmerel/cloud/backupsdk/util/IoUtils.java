package com.evmerel.cloud.backupsdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and descriptors for the SDK.
 */
public class IoUtils {

    /**
     * Closes a non-null closeable; a failure goes to the caller.
     */
    public static void close(Closeable closeable) throws IOException {
        // A null closeable is skipped, so a stream that was never opened can be passed.
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Closes a non-null closeable and only logs a failure, so clean-up in finally blocks never
     * throws.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            close(closeable);
        } catch (IOException e) {
            // Only IOException is caught; a runtime exception from close still reaches the caller.
            Logger.error("IoUtils", "close exception, " + e);
        }
    }
}
