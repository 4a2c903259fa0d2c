/*
 * Implements DbDao for single events, with one table per module in one SQLCipher database. Every
 * operation goes through openTable, which gets the database, creates the module's table once per
 * process and returns in-flight rows to waiting; when the database is null, queries give null,
 * counts 0, insert -1, and the rest do nothing. The deleted column is the in-flight flag:
 * updateList sets it to 1, update puts it back to 0 and purge removes rows holding 1. After an
 * insert, afterInsert either starts an upload through SingleEventStore or prunes the table;
 * queryByModule picks the next batch the current network and each row's delay allow.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import android.content.ContentValues;
import android.text.TextUtils;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.CoreState;
import com.vivo.vcodeimpl.db.interf.DbDao;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.upload.SingleEventStore;
import com.vivo.vcodeimpl.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Single events of each module in the encrypted "single_event_" tables. After an insert the table
 * is pruned, or, when the network is up, an upload starts once the waiting rows reach the
 * module's upload threshold; the same rules as the trace store.
 */
public class SqlcipherSingleDao implements DbDao<SingleDbEntity> {
    private static final String TAG = RuleUtil.genTag(SqlcipherSingleDao.class);
    /**
     * Rows older than 15 days are pruned first.
     */
    private static final long EXPIRE_PERIOD = 1296000000L;

    private final SqlcipherSingleDbHelper dbHelper = new SqlcipherSingleDbHelper();
    /**
     * Names of tables already created and reset in this process, so that work runs once per table
     * for this DAO; a concurrent set because calls may come from several threads.
     */
    private final Set<String> openedTables = ConcurrentHashMap.newKeySet();

    private SQLiteDatabase openTable(String moduleId) {
        // May be null when the database cannot be opened; every caller treats null as storage
        // unavailable.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            LogUtil.w(TAG, "single db unavailable");
            return null;
        }
        String tableName = dbHelper.getTableName(moduleId);
        if (!openedTables.contains(tableName)) {
            // Uses CREATE TABLE IF NOT EXISTS, so an existing table keeps its rows.
            dbHelper.createTable(db, tableName);
            // NULL is matched too, so rows whose deleted column was never set also count as
            // waiting.
            ContentValues waiting = new ContentValues();
            waiting.put("deleted", 0);
            // no upload is in flight when a process first opens the table
            db.update(tableName, waiting, "deleted != 0 OR deleted IS NULL", null);
            // Added only after the create and reset succeed, so a failure above is retried on the
            // next call.
            openedTables.add(tableName);
        }
        return db;
    }

    @Override
    public void initDelegate(String moduleId) {
        openTable(moduleId);
    }

    /**
     * deleted is always 0, so a new or re-inserted row waits for upload; _id is left out and
     * assigned by SQLite.
     */
    private ContentValues values(SingleDbEntity entity) {
        ContentValues values = new ContentValues();
        values.put("event_json", entity.getContent());
        values.put("no", entity.getNo());
        values.put("ms", entity.getMs());
        values.put("event_id", entity.getEventId());
        values.put("net_limit", entity.getNetLimit());
        values.put("event_time", entity.getEventTime());
        values.put("size", entity.getSize());
        values.put("rid", entity.getRid());
        values.put("deleted", 0);
        values.put("versionInfo", entity.getVersionInfo());
        values.put("delay_time", entity.getDelayTime());
        values.put("st", entity.getStartTime());
        return values;
    }

    @Override
    public int insert(SingleDbEntity entity) {
        try {
            // An exception from checkValid lands in the catch below: -1 is returned and no discard
            // is counted.
            entity.checkValid();
            String moduleId = entity.getModuleId();
            SQLiteDatabase db = openTable(moduleId);
            if (db == null) {
                // Discard code 3 is the one this class uses for storage failures; pruning reports
                // 0.
                QualityManager.getInstance().onDiscardWithDetail(moduleId, 3, entity.getEventId());
                return -1;
            }
            // The new row's _id, or -1 when the row could not be stored.
            int ret = (int) db.insert(dbHelper.getTableName(moduleId), null, values(entity));
            if (ret > 0) {
                // Kept on the entity so updateList, update and delete can address this row by _id.
                entity.setId(ret);
                PCConnUtil.eventReport(entity.getRid(), 1, null);
                afterInsert(db, moduleId);
            } else {
                LogUtil.e(TAG, "insert single error!!!");
                PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
                QualityManager.getInstance().onDiscardWithDetail(moduleId, 3, entity.getEventId());
            }
            return ret;
        } catch (Exception e) {
            LogUtil.e(TAG, "insert error", e);
            return -1;
        }
    }

    @Override
    public void insertAll(List<SingleDbEntity> entities) {
        if (CollectionUtil.isEmpty(entities)) {
            return;
        }
        // The module, and so the table, is taken from the first entity; every row of the batch
        // goes into that table.
        String moduleId = entities.get(0).getModuleId();
        SQLiteDatabase db = openTable(moduleId);
        if (db == null) {
            QualityManager.getInstance().onDiscardAmount(moduleId, 3, entities.size());
            return;
        }
        String tableName = dbHelper.getTableName(moduleId);
        // Only entities that got an _id; these are the ones reported as stored.
        List<SingleDbEntity> stored = new ArrayList<>(entities.size());
        // One transaction for the batch: an insert returning -1 is just left out, but an exception
        // rolls back every row.
        db.beginTransaction();
        try {
            for (SingleDbEntity entity : entities) {
                int ret = (int) db.insert(tableName, null, values(entity));
                if (ret > 0) {
                    entity.setId(ret);
                    stored.add(entity);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, "insertAll error", e);
            // The transaction is never marked successful, so nothing is kept; clearing makes the
            // whole batch count as discarded below.
            stored.clear();
        } finally {
            db.endTransaction();
        }
        if (stored.size() < entities.size()) {
            LogUtil.e(TAG, "insert single error!!!");
            // E.g. 10 entities with 8 stored: 2 are counted as discarded.
            QualityManager.getInstance().onDiscardAmount(moduleId, 3, entities.size() - stored.size());
        }
        if (!stored.isEmpty()) {
            PCConnUtil.onSuccess(stored, 1, null);
            // Runs once for the whole batch, not once per row.
            afterInsert(db, moduleId);
        }
    }

    /**
     * With the network up, a usable config and the core unlocked and on, an upload starts once
     * the waiting rows reach the upload threshold; otherwise the table is pruned.
     */
    private void afterInsert(SQLiteDatabase db, String moduleId) {
        if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                && ConfigChecker.isConfigValid()
                && !CoreState.getInstance().isLocked() && CoreState.getInstance().isEnabled()) {
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                // Without a module config nothing happens, not even pruning.
                return;
            }
            // Only waiting rows count, not those in flight. E.g. with an upload threshold of 50,
            // 49 waiting rows start nothing and the 50th starts an upload.
            int waiting = dbHelper.getTableCount(db, dbHelper.getTableName(moduleId), "deleted = 0");
            if (waiting >= config.getStrategy().getUploadThreshold()) {
                SingleEventStore.getInstance().uploadModule(moduleId, false);
            }
        } else {
            deleteExpiredData(db, moduleId);
        }
    }

    /**
     * Nothing happens below maxCount rows. Then rows older than 15 days go, and if the table is
     * still full the oldest rows by _id: down to maxCount and a margin of 10% of maxCount, at most
     * 100 rows.
     */
    private void deleteExpiredData(SQLiteDatabase db, String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            return;
        }
        String tableName = dbHelper.getTableName(moduleId);
        int maxCount = moduleConfig.getStrategy().getMaxCount();
        // Counts every row, waiting or in flight.
        int curCount = dbHelper.getTableCount(db, tableName, null);
        // E.g. maxCount 1000 with 999 rows: the table is left as is.
        if (curCount < maxCount) {
            return;
        }
        // Cutoff is now minus 15 days in milliseconds, compared with each row's event_time.
        String[] expired = {String.valueOf(System.currentTimeMillis() - EXPIRE_PERIOD)};
        // Ids are read before the delete so the discard report can name the removed events.
        String[] eventIds = readEventIds(db.query(tableName, new String[]{"event_id"}, "event_time <= ?", expired,
                null, null, null, null));
        int deleted = db.delete(tableName, "event_time <= ?", expired);
        if (deleted > 0) {
            QualityManager.getInstance().onDiscardDetails(moduleId, 0, eventIds);
            curCount -= deleted;
        }
        if (curCount >= maxCount) {
            // E.g. maxCount 1000 with 1030 rows left: 1030 - 1000 + min(100, 100) = 130 rows go,
            // leaving 900; maxCount 200 with 200 rows: 0 + min(20, 100) = 20 go.
            int delCount = curCount - maxCount + Math.min((int) (maxCount * 0.1F), 100);
            // _id grows with each insert (AUTOINCREMENT), so these are the earliest stored rows,
            // waiting or in flight.
            String clause = "_id in (select _id from " + tableName + " order by _id limit ?)";
            String[] limit = {String.valueOf(delCount)};
            eventIds = readEventIds(db.query(tableName, new String[]{"event_id"}, clause, limit, null, null, null, null));
            deleted = db.delete(tableName, clause, limit);
            if (deleted > 0) {
                QualityManager.getInstance().onDiscardDetails(moduleId, 0, eventIds);
            }
        }
    }

    /**
     * Always closes the cursor; empty ids are skipped, so the array can be shorter than the number
     * of rows deleted.
     */
    private String[] readEventIds(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String eventId = cursor.getString(0);
                if (!TextUtils.isEmpty(eventId)) {
                    ids.add(eventId);
                }
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return ids.toArray(new String[0]);
    }

    @Override
    public List<SingleDbEntity> queryByModule(String moduleId) {
        // The type is compared with each row's net_limit below; -1 stops the query with null.
        int netType = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        if (netType == -1) {
            LogUtil.e(TAG, "cur network unavailable!, query return null!");
            return null;
        }
        SQLiteDatabase db = openTable(moduleId);
        if (db == null) {
            return null;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        Cursor cr = null;
        try {
            // A row qualifies when its net_limit is at most the network type, it is waiting, and
            // at least delay_time ms lie between now and its event_time; e.g. event_time 10,000
            // and delay_time 5,000 qualify from now = 15,000 on. Newest first, at most the upload
            // threshold, or 100 rows without a config.
            cr = db.query(dbHelper.getTableName(moduleId), null,
                    "net_limit <= ? and deleted = ? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(netType), "0", String.valueOf(System.currentTimeMillis())},
                    null, null, "event_time desc",
                    String.valueOf(moduleConfig == null ? 100 : moduleConfig.getStrategy().getUploadThreshold()));
            // Empty list when no row qualifies; null only for no network, no database or a failed
            // query.
            List<SingleDbEntity> entities = new ArrayList<>(cr.getCount());
            while (cr.moveToNext()) {
                SingleDbEntity entity = new SingleDbEntity();
                entity.setModuleId(moduleId);
                entity.setId(cr.getInt(cr.getColumnIndex("_id")));
                entity.setContent(cr.getString(cr.getColumnIndex("event_json")));
                entity.setNo(cr.getString(cr.getColumnIndex("no")));
                entity.setMs(cr.getString(cr.getColumnIndex("ms")));
                entity.setEventId(cr.getString(cr.getColumnIndex("event_id")));
                entity.setNetLimit(cr.getInt(cr.getColumnIndex("net_limit")));
                entity.setEventTime(cr.getLong(cr.getColumnIndex("event_time")));
                entity.setSize(cr.getLong(cr.getColumnIndex("size")));
                entity.setRid(cr.getString(cr.getColumnIndex("rid")));
                entity.setVersionInfo(cr.getString(cr.getColumnIndex("versionInfo")));
                entity.setDelayTime(cr.getInt(cr.getColumnIndex("delay_time")));
                entity.setStartTime(cr.getLong(cr.getColumnIndex("st")));
                entities.add(entity);
            }
            return entities;
        } catch (Exception e) {
            LogUtil.e(TAG, "query error", e);
            return null;
        } finally {
            IoUtil.closeQuietly(cr);
        }
    }

    /**
     * Sets the flag on each entity's row by _id in one transaction and returns how many rows
     * changed; an id with no row adds 0. An exception leaves the transaction unmarked, so no
     * change stays, and it reaches the caller.
     */
    private int setDeleted(String moduleId, List<SingleDbEntity> entities, int deleted) {
        SQLiteDatabase db = openTable(moduleId);
        if (db == null || CollectionUtil.isEmpty(entities)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        int count = 0;
        db.beginTransaction();
        try {
            for (SingleDbEntity entity : entities) {
                count += db.update(dbHelper.getTableName(moduleId), values, "_id = ?",
                        new String[]{String.valueOf(entity.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int updateList(String moduleId, List<SingleDbEntity> entities) {
        // The count lets the caller see whether every row was marked in flight.
        return setDeleted(moduleId, entities, 1);
    }

    @Override
    public void update(SingleDbEntity entity) {
        // An id of 0 or less, or one whose row is gone, e.g. after pruning, falls through to
        // insert, which stores the event again as a new waiting row.
        if (entity.getId() > 0 && setDeleted(entity.getModuleId(), Collections.singletonList(entity), 0) > 0) {
            return;
        }
        insert(entity);
    }

    @Override
    public void delete(SingleDbEntity entity) {
        SQLiteDatabase db = openTable(entity.getModuleId());
        if (db != null) {
            // Removes just this row; an entity whose row is gone deletes nothing.
            db.delete(dbHelper.getTableName(entity.getModuleId()), "_id = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
    }

    @Override
    public void deleteByModule(String moduleId) {
        SQLiteDatabase db = openTable(moduleId);
        if (db != null) {
            // A null where clause removes every row of the table, waiting or in flight.
            db.delete(dbHelper.getTableName(moduleId), null, null);
        }
    }

    @Override
    public int countByModule(String moduleId) {
        SQLiteDatabase db = openTable(moduleId);
        return db == null ? 0 : dbHelper.getTableCount(db, dbHelper.getTableName(moduleId), null);
    }

    @Override
    public void purge(String moduleId) {
        SQLiteDatabase db = openTable(moduleId);
        if (db != null) {
            // Only rows in flight go; waiting rows stay.
            db.delete(dbHelper.getTableName(moduleId), "deleted = 1", null);
        }
    }

    @Override
    public void onUploadFailed(String moduleId) {
        SQLiteDatabase db = openTable(moduleId);
        if (db != null) {
            // Pruning only; unlike afterInsert this never starts another upload.
            deleteExpiredData(db, moduleId);
        }
    }
}
