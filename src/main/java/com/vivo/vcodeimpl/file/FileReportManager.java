/*
 * Stores each data event as a pair of files named by its rid in a per-module directory: a ".bin"
 * with the raw bytes and a ".json" with a FileMeta describing it. The ".json" files, sorted by
 * last-modified time, serve as the module's queue for counting, trimming and uploading. addEvent
 * writes the pair, trims the module down to MAX_FILES and may start uploadModule. uploadModule
 * sends one batch through FileUploadTask and frees the module for the next batch once every file
 * in it has an answer. Outcomes are reported to QualityManager and PCConnUtil.
 */
package com.vivo.vcodeimpl.file;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.util.EventMetaHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Data events (named blocks of bytes) of each module, kept as files under "vcode_file/<module>"
 * in the app's files (the bytes in "<rid>.bin", what they are in "<rid>.json") and uploaded one
 * request each, oldest first. A file is deleted only when the collector answers success.
 */
public final class FileReportManager {
    private static final String TAG = RuleUtil.genTag(FileReportManager.class);
    /**
     * Most files kept per module; past it the oldest go.
     */
    private static final int MAX_FILES = 50;
    private static final int BATCH = 10;
    /**
     * Module ids that have a batch in flight. add() returning false is what keeps a second batch
     * for the same module from starting while one runs.
     */
    private final Set<String> uploading = ConcurrentHashMap.newKeySet();

    /**
     * INSTANCE is created once, when Holder's class is first initialized on the first getInstance
     * call.
     */
    private static class Holder {
        private static final FileReportManager INSTANCE = new FileReportManager();
    }

    private FileReportManager() {
    }

    public static FileReportManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * What a kept file is.
     */
    static final class FileMeta {
        String moduleId;
        String eventId;
        String dataName;
        String rid;
        long startTime;
    }

    private static File dir(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        return new File(new File(context.getFilesDir(), "vcode_file"), moduleId);
    }

    /**
     * Returns an empty array when the directory is missing or cannot be listed (listFiles gives
     * null), so callers need no null check. The sort is by modification time ascending, so index 0
     * is the oldest kept event.
     */
    private static File[] metaFiles(String moduleId) {
        File[] files = dir(moduleId).listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        return files;
    }

    public int count(String moduleId) {
        return moduleId == null ? 0 : metaFiles(moduleId).length;
    }

    /**
     * Keeps the event; immediate also starts an upload of the module's files.
     */
    public void addEvent(DataEvent event, boolean immediate) {
        // The rid names both files, so one is generated before anything is written.
        if (TextUtils.isEmpty(event.getRid())) {
            event.setRid(EventMetaHelper.generateRid());
        }
        FileMeta meta = new FileMeta();
        meta.moduleId = event.getModuleId();
        meta.eventId = event.getEventId();
        meta.dataName = event.getDataName();
        meta.rid = event.getRid();
        meta.startTime = event.getStartTime();
        File dir = dir(meta.moduleId);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The data file is written before its meta file, so a meta file normally has its bytes
            // beside it. A meta file without a ".bin" is dropped at upload time.
            Files.write(new File(dir, meta.rid + ".bin").toPath(), event.getData());
            Files.write(new File(dir, meta.rid + ".json").toPath(), FastJsonUtils.toJsonString(meta).getBytes("UTF-8"));
            PCConnUtil.eventReport(meta.rid, 1, null);
        } catch (IOException e) {
            LogUtil.e(TAG, "store data event error", e);
            PCConnUtil.eventReport(meta.rid, 4, "insert error");
            QualityManager.getInstance().onDiscardWithDetail(meta.moduleId, 3, meta.eventId);
            return;
        }
        // Trimming example: with 53 meta files and MAX_FILES 50, the loop runs for i = 0, 1 and 2.
        // It removes the three oldest pairs and counts each as discard type 0 with its event id,
        // or with null when its meta cannot be parsed.
        File[] kept = metaFiles(meta.moduleId);
        for (int i = 0; i < kept.length - MAX_FILES; i++) {
            FileMeta old = JsonUtil.fromJson(read(kept[i]), FileMeta.class);
            remove(kept[i]);
            QualityManager.getInstance().onDiscardWithDetail(meta.moduleId, 0, old == null ? null : old.eventId);
        }
        if (immediate) {
            uploadModule(meta.moduleId, true);
        }
    }

    /**
     * Keeps the event and uploads the module's files now.
     */
    public void reportEvent(DataEvent event) {
        addEvent(event, true);
    }

    /**
     * Uploads up to ten of the module's files, oldest first, one request each.
     */
    public void uploadModule(final String moduleId, boolean isForce) {
        // Returns at once for a null id, a module that is not enabled, or a module already in
        // uploading.
        if (moduleId == null || !ConfigChecker.isModuleEnabled(moduleId) || !uploading.add(moduleId)) {
            return;
        }
        File[] files = metaFiles(moduleId);
        if (files.length == 0) {
            uploading.remove(moduleId);
            return;
        }
        // Only the oldest BATCH files go out per call. With 23 kept files, 10 are sent and the
        // other 13 wait for a later call.
        final File[] batch = Arrays.copyOf(files, Math.min(BATCH, files.length));
        // A one-element array, so every callback in this batch counts down the same number; done
        // locks on it.
        final int[] pending = {batch.length};
        for (final File metaFile : batch) {
            final FileMeta meta = JsonUtil.fromJson(read(metaFile), FileMeta.class);
            final File data = new File(metaFile.getParentFile(), metaFile.getName().replace(".json", ".bin"));
            // A meta that cannot be parsed, or that has no ".bin" beside it, is deleted and
            // counted as answered. This lets pending still reach zero.
            if (meta == null || !data.isFile()) {
                remove(metaFile);
                done(moduleId, pending);
                continue;
            }
            new FileUploadTask(moduleId, meta.eventId, meta.dataName, meta.rid, data, new ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Deleting the pair and reporting success run as a task on the shared pool,
                    // not inside the listener call itself.
                    VCodeThreadPool.getInstance().submit(() -> {
                        remove(metaFile);
                        QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{meta.eventId});
                        PCConnUtil.eventReport(meta.rid, 2, null);
                        done(moduleId, pending);
                    });
                }

                @Override
                public void onFailure(int code, String message) {
                    // The files stay on disk after a failure, so the next uploadModule call picks
                    // them up again, oldest first.
                    VCodeThreadPool.getInstance().submit(() -> {
                        LogUtil.w(TAG, "file upload of " + moduleId + " failed: " + code + " " + message);
                        QualityManager.getInstance().onUploadFailed(moduleId, code);
                        done(moduleId, pending);
                    });
                }
            }).execute();
        }
    }

    /**
     * Each answer, success, failure or skipped file, calls this once. When the count reaches zero
     * the module leaves uploading and a new batch can start. The lock keeps concurrent decrements
     * from losing a count.
     */
    private void done(String moduleId, int[] pending) {
        synchronized (pending) {
            if (--pending[0] == 0) {
                uploading.remove(moduleId);
            }
        }
    }

    /**
     * Returns null when the file cannot be read; the caller passes that on to JsonUtil.fromJson.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Finds the data file by swapping the meta file's extension, then deletes the ".bin" before
     * the ".json".
     */
    private static void remove(File metaFile) {
        new File(metaFile.getParentFile(), metaFile.getName().replace(".json", ".bin")).delete();
        metaFile.delete();
    }
}
