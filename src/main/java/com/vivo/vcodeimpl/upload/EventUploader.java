/*
 * The uploading set lets each module have at most one batch in progress. send splits a batch into
 * one request per version text and joins their callbacks with a counter, and the last callback to
 * finish picks which continuation runs. Response handling moves onto VCodeThreadPool, so deletes,
 * row updates and the next round run there, not on the thread that delivers the response.
 */
package com.vivo.vcodeimpl.upload;

import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.db.entity.EventRecord;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.db.interf.DbDao;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.util.EventMetaHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads a store's rows in batches, one batch of a module at a time. A batch is marked in flight,
 * sent as one request per recorded version, and its rows are deleted only when the collector
 * answers success; on failure they wait again for the next try and the table is pruned.
 */
final class EventUploader<T extends BaseDbEntity & EventRecord> {
    private static final String TAG = RuleUtil.genTag(EventUploader.class);
    private final DbDao<T> dao;
    private final Set<String> uploading = ConcurrentHashMap.newKeySet();

    EventUploader(DbDao<T> dao) {
        this.dao = dao;
    }

    /**
     * Sends the next batch of the module's waiting rows; unless forced, only a full batch.
     */
    void upload(final String moduleId, final boolean force) {
        if (moduleId == null || !ConfigChecker.isModuleEnabled(moduleId)) {
            return;
        }
        // add is the test and the claim in one atomic step, so two threads asking for the same
        // module cannot both get past it.
        if (!uploading.add(moduleId)) {
            LogUtil.d(TAG, "upload of " + moduleId + " already running");
            return;
        }
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // With no module config the threshold is 100: an unforced call finding 60 waiting rows
        // sends nothing, while a forced call sends them.
        final int batchSize = config == null ? 100 : config.getStrategy().getUploadThreshold();
        final List<T> batch = dao.queryByModule(moduleId);
        if (batch == null || batch.isEmpty() || (!force && batch.size() < batchSize)) {
            // Every return after the add must release the module, or no later upload of it could
            // get past the check above.
            uploading.remove(moduleId);
            return;
        }
        dao.updateList(moduleId, batch);
        send(moduleId, batch, new Runnable() {
            @Override
            public void run() {
                uploading.remove(moduleId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                uploading.remove(moduleId);
                if (batch.size() >= batchSize) {
                    // The module is released first because the recursive call must pass the add
                    // again; a batch that filled the threshold means more rows may wait, while a
                    // smaller one ends the chain.
                    upload(moduleId, force);
                }
            }
        });
    }

    /**
     * Sends one event that has no row; if the upload fails it is stored for the next try.
     */
    void sendNow(String moduleId, T entity) {
        List<T> one = new ArrayList<>(1);
        one.add(entity);
        send(moduleId, one, null, null);
    }

    private void send(final String moduleId, List<T> batch, final Runnable onFailed, final Runnable onAllSent) {
        // Rows are grouped by the text of their version info, in first-seen order; String.valueOf
        // puts every row with a null version under the one key "null".
        Map<String, List<T>> byVersion = new LinkedHashMap<>();
        for (T entity : batch) {
            String key = String.valueOf(entity.getVersionInfo());
            List<T> group = byVersion.get(key);
            if (group == null) {
                group = new ArrayList<>();
                byVersion.put(key, group);
            }
            group.add(entity);
        }
        // One count per group: rows with versions A, B, A make two requests, and pending starts at
        // 2.
        final AtomicInteger pending = new AtomicInteger(byVersion.size());
        // Any failed group sets this, and only the callback that brings pending to zero reads it.
        // So one failure among several groups sends the whole batch down the failure path.
        final AtomicBoolean failed = new AtomicBoolean(false);
        for (final List<T> group : byVersion.values()) {
            VersionInfo versionInfo = JsonUtil.fromJson(group.get(0).getVersionInfo(), VersionInfo.class);
            if (versionInfo == null) {
                // When parsing the stored text gives null, the module's current meta is sent
                // instead.
                versionInfo = EventMetaHelper.getModuleMeta(moduleId);
            }
            ResponseListener<org.json.JSONObject> listener = new ResponseListener<org.json.JSONObject>() {
                @Override
                public void onSuccess(org.json.JSONObject result) {
                    VCodeThreadPool.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            String[] eventIds = new String[group.size()];
                            for (int i = 0; i < group.size(); i++) {
                                dao.delete(group.get(i));
                                eventIds[i] = group.get(i).getEventId();
                            }
                            LogUtil.i(TAG, "uploaded " + group.size() + " events of " + moduleId);
                            QualityManager.getInstance().onUploadSuccess(moduleId, group.size(), eventIds);
                            PCConnUtil.onSuccess(group, 2, null);
                            finish();
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String message) {
                    VCodeThreadPool.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.w(TAG, "upload of " + moduleId + " failed: " + code + " " + message);
                            failed.set(true);
                            // Only the failed group's rows are written back to wait for a later
                            // try; the rows of groups that succeeded are deleted by their own
                            // callbacks.
                            for (T entity : group) {
                                dao.update(entity);
                            }
                            dao.onUploadFailed(moduleId);
                            QualityManager.getInstance().onUploadFailed(moduleId, code);
                            PCConnUtil.onSuccess(group, 5, message);
                            finish();
                        }
                    });
                }

                private void finish() {
                    // Only the callback that takes pending from 1 to 0 runs a continuation, so
                    // onFailed or onAllSent runs once per send; sendNow passes neither, so nothing
                    // follows.
                    if (pending.decrementAndGet() == 0) {
                        Runnable done = failed.get() ? onFailed : onAllSent;
                        if (done != null) {
                            done.run();
                        }
                    }
                }
            };
            // The task gets a copy typed by the record interface; the rows in group are still the
            // ones the callbacks delete or update.
            new UploadEventTask(moduleId, listener, new ArrayList<EventRecord>(group),
                    ModuleRegistry.getAppModuleId(), versionInfo).execute();
        }
    }
}
