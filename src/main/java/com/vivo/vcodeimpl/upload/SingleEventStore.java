package com.vivo.vcodeimpl.upload;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.db.interf.DbDao;
import com.vivo.vcodeimpl.db.interf.FallbackDbProxy;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.sqlcipher.single.SqlcipherSingleDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The single events of all modules: stored in the encrypted single-event database and uploaded
 * from there. Storage calls run on VCodeThreadPool.
 */
public class SingleEventStore {
    private final SingleDao dao = new SingleDao();
    private final EventUploader<SingleDbEntity> uploader = new EventUploader<>(dao);

    private static class Holder {
        private static final SingleEventStore INSTANCE = new SingleEventStore();
    }

    private SingleEventStore() {
    }

    public static SingleEventStore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The DAO, made on first use (and tried again if that fails).
     */
    private static final class SingleDao extends FallbackDbProxy<SingleDbEntity> {
        /**
         * Volatile, so the DAO made by one thread is seen by others. A failed construction leaves
         * it null, so the next call tries again.
         */
        private volatile SqlcipherSingleDao single;

        @Override
        protected DbDao<SingleDbEntity> createDelegate() {
            if (single == null) {
                single = new SqlcipherSingleDao();
            }
            return single;
        }

        @Override
        public void onUploadFailed(String moduleId) {
            // Nothing to prune when the DAO was never made.
            if (single != null) {
                single.onUploadFailed(moduleId);
            }
        }
    }

    /**
     * Stores a batch, which may hold several modules' events.
     */
    public void bulkStorage(List<SingleDbEntity> entities) {
        Map<String, List<SingleDbEntity>> byModule = new LinkedHashMap<>();
        for (SingleDbEntity entity : entities) {
            List<SingleDbEntity> list = byModule.get(entity.getModuleId());
            if (list == null) {
                list = new ArrayList<>();
                byModule.put(entity.getModuleId(), list);
            }
            list.add(entity);
        }
        for (List<SingleDbEntity> list : byModule.values()) {
            dao.insertAll(list);
        }
    }

    public void storeDelayEvent(SingleEvent event) {
        dao.insert(SingleEventFactory.create(event));
    }

    /**
     * Sends the event at once; it is stored only if that fails.
     */
    public void reportImmediateEvent(SingleEvent event) {
        // Not stored first; a row is written only by the uploader's failure path.
        uploader.sendNow(event.getModuleId(), SingleEventFactory.create(event));
    }

    public void uploadModule(String moduleId, boolean isForce) {
        uploader.upload(moduleId, isForce);
    }

    /**
     * Rows stored for the module.
     */
    public int count(String moduleId) {
        return dao.countByModule(moduleId);
    }
}
