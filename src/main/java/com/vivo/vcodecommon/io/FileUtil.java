package com.vivo.vcodecommon.io;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's private files directory.
 */
public final class FileUtil {
    private static final String TAG = RuleUtil.genTag(FileUtil.class);

    private FileUtil() {
    }

    /**
     * Returns the process name kept in the named file, trimmed, or null when there is no such
     * file or it cannot be read.
     */
    public static String getProcessFromFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // At most 1024 bytes are read, so a longer file is cut. A single read may also return
            // fewer bytes than asked.
            byte[] data = new byte[(int) Math.min(file.length(), 1024)];
            int read = in.read(data);
            // Trimming stops a trailing newline from becoming part of the name. An empty file
            // gives null.
            return read > 0 ? new String(data, 0, read, StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            LogUtil.e(TAG, "read " + fileName + " error: " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
