/*
 * Callers turn a trace step into a row with createEntity, then store it, send it at once, or start
 * an upload of a module's waiting rows. A shared EventUploader does the batching, and the proxy
 * wraps the singleton TraceEventDao. Upload calls run on the caller's thread, except
 * uploadReports, which hands them to VCodeThreadPool.
 */
package com.vivo.vcodeimpl.upload;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.db.interf.DbDao;
import com.vivo.vcodeimpl.db.interf.FallbackDbProxy;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.store.TraceEventDao;
import com.vivo.vcodeimpl.util.EventMetaHelper;
import com.vivo.vcodeimpl.util.MapUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trace events of all modules: stored in the plain-SQLite trace database (TraceEventDao) and
 * uploaded from there. Storage calls run on VCodeThreadPool.
 */
public class TraceEventStore {
    private final TraceDao dao = new TraceDao();
    private final EventUploader<TraceDbEntity> uploader = new EventUploader<>(dao);

    private static class Holder {
        private static final TraceEventStore INSTANCE = new TraceEventStore();
    }

    private TraceEventStore() {
    }

    public static TraceEventStore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The DAO, made on first use (and tried again if that fails).
     */
    private static final class TraceDao extends FallbackDbProxy<TraceDbEntity> {
        @Override
        protected DbDao<TraceDbEntity> createDelegate() {
            // Every proxy call goes to the same TraceEventDao singleton, so this store and any
            // direct user of that DAO share one DAO.
            return TraceEventDao.getInstance();
        }

        @Override
        public void onUploadFailed(String moduleId) {
            // Calls the DAO directly, not through the proxy's delegate.
            TraceEventDao.getInstance().onUploadFailed(moduleId);
        }
    }

    /**
     * The row of a trace step recorded now.
     */
    public TraceDbEntity createEntity(TraceEvent event) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (TextUtils.isEmpty(event.getRid())) {
            event.setRid(EventMetaHelper.generateRid());
        }
        TraceDbEntity entity = new TraceDbEntity();
        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        entity.setRid(event.getRid());
        entity.setEventTime(System.currentTimeMillis());
        // Event time is the moment of this call and start time comes from the event, so the two
        // differ for a step that began earlier.
        entity.setstartTime(event.getStartTime());
        entity.setParams(event.getParams());
        entity.setPierceParams(event.getPierceParams());
        // Size counts only the params map; pierce params are stored but not counted.
        entity.setSize(MapUtils.countBytes(event.getParams()));
        entity.setNo(String.valueOf(NetworkUtils.getNetWorkSubType(context)));
        entity.setMs(DeviceUtil.getMainSim(context));
        entity.setVersionInfo(FastJsonUtils.toJsonString(EventMetaHelper.getModuleMeta(event.getModuleId())));
        entity.setDelayTime((int) ConfigChecker.getDelayUploadTime(event.getModuleId()));
        return entity;
    }

    /**
     * Stores a batch, which may hold several modules' events.
     */
    public void bulkStorage(List<TraceDbEntity> entities) {
        // Rows of modules A, B, A are inserted as [A, A] then [B]: one insertAll per module, in
        // first-seen order.
        Map<String, List<TraceDbEntity>> byModule = new LinkedHashMap<>();
        for (TraceDbEntity entity : entities) {
            List<TraceDbEntity> list = byModule.get(entity.getModuleId());
            if (list == null) {
                list = new ArrayList<>();
                byModule.put(entity.getModuleId(), list);
            }
            list.add(entity);
        }
        for (List<TraceDbEntity> list : byModule.values()) {
            dao.insertAll(list);
        }
    }

    public void storeDelayEvent(TraceDbEntity entity) {
        dao.insert(entity);
    }

    /**
     * Sends the step at once; it is stored only if that fails.
     */
    public void reportImmediateEvent(TraceDbEntity entity) {
        // Pass a row made by createEntity, which fills in the rid and the version text the
        // uploader groups and sends by.
        uploader.sendNow(entity.getModuleId(), entity);
    }

    public void uploadModule(String moduleId, boolean isForce) {
        // Same as uploadTraceEvents; both run on the caller's thread.
        uploadTraceEvents(moduleId, isForce);
    }

    /**
     * Uploads the module's waiting steps from VCodeThreadPool.
     */
    public void uploadReports(final String moduleId) {
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Always forced, so a module with fewer rows than its threshold is still sent.
                uploadTraceEvents(moduleId, true);
            }
        });
    }

    public void uploadTraceEvents(String moduleId, boolean isForce) {
        uploader.upload(moduleId, isForce);
    }
}
