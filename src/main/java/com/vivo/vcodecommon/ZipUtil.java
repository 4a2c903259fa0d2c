/*
 * Gzips a byte array in memory for upload bodies. Null input, like any write failure, gives null.
 */
package com.vivo.vcodecommon;

import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for upload bodies.
 */
public final class ZipUtil {
    private static final String TAG = RuleUtil.genTag(ZipUtil.class);

    private ZipUtil() {
    }

    /**
     * The data gzipped, or null on failure.
     */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the gzip trailer; without it the bytes taken on the next line would be
            // a truncated stream.
            gzip.finish();
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e(TAG, "compress error", e);
            return null;
        } finally {
            // Closing the gzip stream also closes the ByteArrayOutputStream, which has no effect,
            // so the returned array stays valid.
            IoUtil.closeQuietly(gzip);
        }
    }
}
