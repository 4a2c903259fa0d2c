/*
 * Stores trace events in per-module tables and decides, after every insert, whether to start an
 * upload or prune the table. A single insert goes through defaultInsertRow to insertRow and then
 * to handleInsertResult, while a batch goes through insertRows and then afterBatchInsert. Both
 * post-insert paths first report status per event. If the network is available, the config is
 * valid and the core is unlocked and enabled, they may trigger an upload once enough rows are
 * waiting. In every other case they prune. deleteExpiredData removes rows older than 15 days and
 * then the oldest rows until the count is under the limit, reports the dropped event ids to
 * QualityManager and refreshes TraceCountCache. queryEntities reads upload candidates filtered by
 * network level, deleted flag and delay, newest first.
 */
package com.vivo.vcodeimpl.db.trace.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.CoreState;
import com.vivo.vcodeimpl.db.store.base.BaseDbHelper;
import com.vivo.vcodeimpl.db.store.base.BaseEventDao;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.db.interf.DbDao;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.upload.TraceEventStore;
import com.vivo.vcodeimpl.util.CollectionUtil;
import com.vivo.vcodeimpl.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class TraceEventDao extends BaseEventDao implements DbDao<TraceDbEntity> {


    @Override
    protected int insertEntry(SQLiteDatabase db, String tableName, BaseDbEntity entity) throws Exception {
        // The cast assumes every entity on this DAO is a TraceDbEntity; any other type throws
        // ClassCastException.
        return defaultInsertRow(db,tableName,(TraceDbEntity) entity);
    }

    @Override
    protected void afterInsert(SQLiteDatabase db, BaseDbEntity entity, int insertRet) throws Exception {
        // insertRet is the row id produced by insertEntry, and handleInsertResult treats any value
        // above 0 as success.
        handleInsertResult(db,(TraceDbEntity) entity,insertRet);
    }

    /**
     * The single-entity insert path and the batch path in insertRows both write the "st" column.
     */
    @Override
    protected int insertEntity(SQLiteDatabase db, String tableName, BaseDbEntity entity) throws Exception {
        return insertRow(db,tableName,(TraceDbEntity) entity);
    }

    @Override
    protected BaseDbHelper createHelper() {
        return createTraceDbHelper();
    }

    /**
     * The constructor is protected so subclasses can replace createTraceDbHelper, while
     * getInstance shares a single instance.
     */
    protected TraceEventDao() {
    }

    private static class InstanceHolder {
        private static final TraceEventDao INSTANCE = new TraceEventDao();
    }

    public static TraceEventDao getInstance() {
        return InstanceHolder.INSTANCE;
    }


    protected TraceDbHelper createTraceDbHelper() {
        return TraceDbHelper.getInstance();
    }

    /**
     * Fills every schema column except _id. "setup" is stored as 1 or 0, and "deleted" is forced
     * to 0 so new rows are upload candidates. SQLiteDatabase.insert returns the new row id, or -1
     * on failure.
     */
    protected int insertRow(SQLiteDatabase db, String tableName, TraceDbEntity entity) throws Exception {
        int result;
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("event_time", entity.getEventTime());
        values.put("st", entity.getStartTime());
        values.put("net_limit", entity.getNetLimit());
        values.put("sid", entity.getSessionId());
        values.put("setup", entity.isSetup() ? 1 : 0);
        values.put("tid", entity.getTraceId());
        values.put("params", MapUtils.mapToJson(entity.getParams()));
        values.put("pierce_params", MapUtils.mapToJson(entity.getPierceParams()));
        values.put("pre_params", MapUtils.mapToJson(entity.getPreParams()));
        values.put("size", entity.getSize());
        values.put("ms", entity.getMs());
        values.put("no", entity.getNo());
        values.put("rid", entity.getRid());
        values.put("deleted", 0);
        values.put("versionInfo", entity.getVersionInfo());
        values.put("delay_time", entity.getDelayTime());
        result = (int) db.insert(tableName, null, values);
        return result;
    }


    // 多条记录插入成功的条数
    @Override
    protected int insertRows(SQLiteDatabase db, String tableName, List entities) throws Exception {
        int totalCount = 0;
        // Each row is inserted on its own, and a failed insert (-1) is skipped without stopping
        // the loop. For example, if the second of three entities fails, the method returns 2, and
        // onRowInserted runs only for the two successful row ids.
        for (TraceDbEntity entity : (List<TraceDbEntity>) entities) {
            ContentValues values = new ContentValues();
            values.put("event_id", entity.getEventId());
            values.put("event_time", entity.getEventTime());
            values.put("st", entity.getStartTime());
            values.put("net_limit", entity.getNetLimit());
            values.put("sid", entity.getSessionId());
            values.put("setup", entity.isSetup() ? 1 : 0);
            values.put("tid", entity.getTraceId());
            values.put("params", MapUtils.mapToJson(entity.getParams()));
            values.put("pierce_params", MapUtils.mapToJson(entity.getPierceParams()));
            values.put("pre_params", MapUtils.mapToJson(entity.getPreParams()));
            values.put("size", entity.getSize());
            values.put("ms", entity.getMs());
            values.put("no", entity.getNo());
            values.put("rid", entity.getRid());
            values.put("deleted", 0);
            values.put("versionInfo", entity.getVersionInfo());
            values.put("delay_time", entity.getDelayTime());

            int result = (int) db.insert(tableName, null, values);
            if (result > 0) {
                totalCount++;
                onRowInserted(result, entity);
            }
        }
        return totalCount;
    }

    protected void handleInsertResult(SQLiteDatabase db, TraceDbEntity entity, int insertResult) throws Exception {
        // Status 1 is reported for a stored event and status 4 for a failed insert, both keyed by
        // the event's rid.
        if (insertResult > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            // All four conditions must hold before an upload is considered; if any one fails, the
            // table is only pruned.
            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                    && ConfigChecker.isConfigValid()
                    && !CoreState.getInstance().isLocked() && CoreState.getInstance().isEnabled()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
                if (moduleConfig == null) {
                    // Without a module config the method returns without pruning, and
                    // deleteExpiredData would also stop at its own null check.
                    return;
                }
                ModuleConfig.EventConfig config = moduleConfig.getEventConfig(entity.getEventId());
                if (config == null) {
                    deleteExpiredData(db, entity.getModuleId());
                    return;
                }
                int upload = config.getUploadFlag();
                // An upload flag above 0 means no upload is triggered here, only pruning. A flag
                // of 0 or below goes on to the threshold check in triggerUploadIfNeeded, which
                // does not prune.
                if (upload > 0) {
                    deleteExpiredData(db, entity.getModuleId());
                    return;
                }
                triggerUploadIfNeeded(entity.getModuleId());
            } else {
                deleteExpiredData(db, entity.getModuleId());
            }
        } else {
            LogUtil.e(TAG, "insert trace error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            // The discard is counted under reason code 3 with the event id.
            QualityManager.getInstance().onDiscardWithDetail(entity.getModuleId(),
                    3, entity.getEventId());
        }
    }

    @Override
    protected void afterBatchInsert(SQLiteDatabase db, String tableName, int insertCount, List entities) throws Exception {
        // One successful row is enough to take the whole batch down the success path.
        if (insertCount > 0 && !CollectionUtil.isEmpty(entities)) {
            reportEntities(entities, 1, null);
            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                    && ConfigChecker.isConfigValid()
                    && !CoreState.getInstance().isLocked() && CoreState.getInstance().isEnabled()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(tableName);
                if (moduleConfig == null) {
                    return;
                }
                // When shouldUpload returns false the table is pruned and no upload is triggered.
                // This matches the single-entity path, where flag 0 leads to
                // triggerUploadIfNeeded.
                if (!shouldUpload(moduleConfig, entities)) {
                    deleteExpiredData(db, tableName);
                    return;
                }
                triggerUploadIfNeeded(tableName);
            } else {
                deleteExpiredData(db, tableName);
            }
        } else {
            LogUtil.e(TAG, "insert single error!!!");
            reportEntities(entities, 4, "insert error");
            // The full batch size is counted as discarded under reason code 3.
            QualityManager.getInstance().onDiscardAmount(tableName,
                    3, entities.size());
        }
    }

    public boolean shouldUpload(ModuleConfig moduleConfig, List<TraceDbEntity> traceEntities) {
        // An empty list returns false. Otherwise the method returns true at the first entity whose
        // event config exists with upload flag 0, and entities without a config are skipped. For
        // example, flags [no config, 2, 0] return true at the third entity.
        if (CollectionUtil.isEmpty(traceEntities)) {
            return false;
        }
        for (TraceDbEntity traceEntity : traceEntities) {
            ModuleConfig.EventConfig config = moduleConfig.getEventConfig(traceEntity.getEventId());
            if (config == null) {
                continue;
            }
            int upload = config.getUploadFlag();
            if (upload == 0) {
                return true;
            }
        }
        return false;
    }

    protected void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "may upload trace data error, config is null");
            return;
        }
        int recordCount = getRecordCount(moduleId);
        int uploadedCount = getUploadedCount(moduleId);
        // For example, 120 stored rows with 30 already uploaded leaves 90 pending. With an upload
        // threshold of 100 nothing happens; at 100 or more a non-forced upload starts.
        int nonUploadedCount = recordCount - uploadedCount;
        ModuleConfig.WorkingRules strategy = config.getStrategy();
        if (nonUploadedCount < strategy.getUploadThreshold()) {
            return;
        }
        LogUtil.d(TAG, "trigger upload data");
        TraceEventStore.getInstance().uploadTraceEvents(moduleId, false);
    }

    @Override
    protected void triggerUpload(String moduleId, boolean isForce) {
        // The isForce value passes straight through here, with no threshold check, unlike
        // triggerUploadIfNeeded.
        TraceEventStore.getInstance().uploadTraceEvents(moduleId, isForce);
    }

    private void deleteExpiredData(SQLiteDatabase db, String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(TAG, "may delete trace data error, config is null");
            return;
        }
        int curCount = getRecordCount(moduleId);
        // Pruning only starts once the row count has reached the configured maximum.
        if (curCount < moduleConfig.getStrategy().getMaxCount()) {
            return;
        }
        LogUtil.d(TAG, "delete expireData!!!");
        String tableName = ((TraceDbHelper) dbHelper).tableName(moduleId);
        // records older than 15 days expire
        long period = 1296000000L;
        // Rows with event_time at or before now minus 1,296,000,000 ms (15 × 86,400,000) are
        // removed.
        long beginTime = System.currentTimeMillis() - period;
        LogUtil.d(TAG, "delete begin time = " + beginTime);
        Cursor cr = null;
        try {
            String[] columns = new String[]{"event_id"};
            // The event ids are read with the same clause before the delete, so the quality report
            // can name what was removed.
            cr = db.query(tableName, columns, "event_time <= ? ", new String[]{String.valueOf(beginTime)}, null, null, null);
            String[] eventIds = readEventIds(cr);
            int delTimeCount = db.delete(tableName, "event_time <= ? ", new String[]{String.valueOf(beginTime)});
            if (delTimeCount > 0) {
                QualityManager.getInstance().onDiscardDetails(moduleId,
                        0, eventIds);
                // curCount is adjusted from the delete count instead of being counted again.
                curCount -= delTimeCount;
            }
            if (curCount >= moduleConfig.getStrategy().getMaxCount()) {
                LogUtil.i(TAG, "table " + moduleId + " is full! delete more!!!");
                final ModuleConfig.WorkingRules workingRules = moduleConfig.getStrategy();
                // For example, with maxCount 500 and curCount 520 this gives 520 - 500 + min(50,
                // 100) = 70, leaving 450. The extra headroom is 10% of the maximum, capped at 100
                // rows.
                final int delCount = curCount - workingRules.getMaxCount() +
                        Math.min((int) (workingRules.getMaxCount() * 0.1F), 100);
                // The subquery picks the delCount rows with the smallest _id values.
                String deleteClause = "_id in (select _id from " + tableName + " order by _id limit " + delCount + ")";
                // The first cursor is closed before cr is reassigned, because the finally block
                // only closes the last one.
                IoUtil.closeQuietly(cr);
                cr = db.query(tableName, columns, deleteClause, null, null, null, null);
                eventIds = readEventIds(cr);
                delTimeCount = db.delete(tableName, deleteClause, null);
                if (delTimeCount > 0) {
                    QualityManager.getInstance().onDiscardDetails(moduleId,
                            0, eventIds);
                    curCount -= delTimeCount;
                    LogUtil.d(TAG, "delCount = " + delTimeCount + ", curCount = " + curCount);

                }
            }
            // The cache receives the count computed after pruning. If an exception is thrown, the
            // cache is not updated.
            TraceCountCache.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cr);
        }
    }

    private String[] readEventIds(Cursor cr) {
        if (cr == null) {
            return null;
        }
        // The array is sized by the row count, so rows with an empty event_id leave null slots at
        // the end. For example, three rows with one empty id give [a, b, null].
        String[] ids = new String[cr.getCount()];
        int index = 0;
        while (cr.moveToNext()) {
            if (cr.getColumnCount() > 0) {
                String eventId = cr.getString(cr.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    ids[index] = eventId;
                    index++;
                }
            }
        }
        return ids;
    }

    @Override
    public void onUploadFailed(String moduleID) {
        try {
            // The rows that failed to upload are still stored, so the table is pruned here. The
            // helper returns null instead of throwing on SQLException.
            SQLiteDatabase db = ((TraceDbHelper) dbHelper).getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "onUploadTraceFail get db null!");
                return;
            }
            deleteExpiredData(db, moduleID);
        } catch (Exception e) {
            LogUtil.e(TAG, "onUploadTraceFail get db error! " + e.getMessage());
        }
    }


    private int getNetworkLimitLevel() {
        int netType = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        // Network type 1 maps to level 1 and 0 maps to 0. Any other type gives -1, which makes
        // queryEntities skip the query.
        switch (netType) {
            case 1:
                return 1;
            case 0:
                return 0;
        }
        return -1;
    }

    @Override
    protected List<TraceDbEntity> queryEntities(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        List<TraceDbEntity> traceEntities = null;
        Cursor cr = null;
        try {
            int netLimit = getNetworkLimitLevel();
            if (netLimit == -1) {
                LogUtil.e(TAG, "cur network unavailable!, query return null!");
                // On this path the method returns null, not an empty list.
                return null;
            }
            final ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            // A row matches when its net_limit is at or below the current level, it is not
            // deleted, and its delay has passed. For example, event_time 1000, delay_time 500 and
            // now 1600 give 600 >= 500, so the row is returned. The limit is the upload threshold,
            // or 100 when there is no module config.
            cr = db.query(tableName,
                    null,
                    "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(netLimit), String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null,
                    null,
                    "event_time desc",
                    String.valueOf(moduleConfig == null ? 100 :
                            moduleConfig.getStrategy().getUploadThreshold()));
            // When no row matches, traceEntities stays null, so callers get null both here and
            // when the network is unavailable.
            if (cr != null && cr.moveToFirst()) {
                LogUtil.d(TAG, "query traceEntity, cursor.count = " + cr.getCount());
                traceEntities = new ArrayList<>(cr.getCount());
                do {
                    TraceDbEntity entity = new TraceDbEntity();
                    entity.setModuleId(moduleId);
                    entity.setEventId(cr.getString(cr.getColumnIndex("event_id")));
                    entity.setId(cr.getInt(cr.getColumnIndex("_id")));
                    entity.setEventTime(cr.getLong(cr.getColumnIndex("event_time")));
                    // Only "st" is checked for a missing column (-1); every other column index is
                    // used directly.
                    int stIndex = cr.getColumnIndex("st");
                    if (stIndex != -1) {
                        entity.setstartTime(cr.getLong(stIndex));
                    }
                    entity.setSessionId(cr.getString(cr.getColumnIndex("sid")));
                    entity.setParams(MapUtils.jsonToMap(cr.getString(cr.getColumnIndex("params"))));
                    entity.setPierceParams(MapUtils.jsonToMap(cr.getString(cr.getColumnIndex("pierce_params"))));
                    entity.setNo(cr.getString(cr.getColumnIndex("no")));
                    entity.setRid(cr.getString(cr.getColumnIndex("rid")));
                    entity.setMs(cr.getString(cr.getColumnIndex("ms")));

                    entity.setVersionInfo(cr.getString(cr.getColumnIndex("versionInfo")));
                    entity.setDelayTime(cr.getInt(cr.getColumnIndex("delay_time")));

                    boolean isSetup = cr.getInt(cr.getColumnIndex("setup")) == 1;
                    entity.setSetup(isSetup);
                    // net_limit, tid, pre_params and size are read only for setup rows, so other
                    // entities keep the entity's default values for them.
                    if (isSetup) {
                        entity.setNetLimit(cr.getInt(cr.getColumnIndex("net_limit")));
                        entity.setTraceId(cr.getString(cr.getColumnIndex("tid")));
                        entity.setPreParams(MapUtils.jsonToMap(cr.getString(cr.getColumnIndex("pre_params"))));
                        entity.setSize(cr.getLong(cr.getColumnIndex("size")));
                    }
                    traceEntities.add(entity);
                } while (cr.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cr);
        }
        return traceEntities;
    }

    /**
     * The single-entity insert hook goes through this method, so a subclass can change single
     * inserts without touching insertRow.
     */
    protected int defaultInsertRow(final SQLiteDatabase db, final String tableName, TraceDbEntity entity) throws Exception {
        return insertRow(db, tableName, entity);
    }

    @Override
    public void onTableChanged(final String tableName) {
        super.onTableChanged(tableName);
    }

    @Override
    protected void onInsertFinished(int result) throws Exception {

    }

    @Override
    protected void onTableEvent(String tableName, int which) throws Exception {

    }
}
