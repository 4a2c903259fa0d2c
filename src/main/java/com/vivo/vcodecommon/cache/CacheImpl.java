/*
 * Stores one bean of type T as UTF-8 JSON in a single file, using FastJsonUtils to write and
 * JsonUtil to read. read, write and clear are synchronized on the instance, so calls on one
 * CacheImpl never overlap. Two instances on the same file are not locked against each other.
 */
package com.vivo.vcodecommon.cache;

import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps a bean as JSON text in a file. Writes go to a temporary file that then replaces the old
 * one, so a crash mid-write leaves the earlier value.
 */
public class CacheImpl<T> implements ICache<T> {
    private static final String TAG = RuleUtil.genTag(CacheImpl.class);
    private final Class<T> type;
    private final File file;

    public CacheImpl(Class<T> type, File file) {
        this.type = type;
        this.file = file;
    }

    @Override
    public synchronized T read() {
        // A file that does not exist yet reads as no value.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Malformed JSON also gives null, because JsonUtil logs the error and returns null.
            return JsonUtil.fromJson(json, type);
        } catch (IOException e) {
            LogUtil.e(TAG, "read " + file.getName() + " error: " + e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized void write(T value) {
        // A null value writes nothing and leaves the old file in place; clear is the way to remove
        // it.
        if (file == null || value == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + dir);
            return;
        }
        // The temporary file sits beside the target, so the rename stays within one directory.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            Files.write(tmp.toPath(), FastJsonUtils.toJsonString(value).getBytes(StandardCharsets.UTF_8));
            // If the replace fails, the temporary copy is deleted and the earlier file is left as
            // it was.
            if (!tmp.renameTo(file)) {
                LogUtil.e(TAG, "cannot replace " + file.getName());
                tmp.delete();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "write " + file.getName() + " error: " + e.getMessage());
            tmp.delete();
        }
    }

    @Override
    public synchronized void clear() {
        // A missing file is not an error; only a failed delete of an existing one is logged.
        if (file != null && file.exists() && !file.delete()) {
            LogUtil.w(TAG, "cannot delete " + file.getName());
        }
    }
}
