/*
 * Runs every operation on a module's trace table through openTable. On this instance's first use
 * of a table, openTable creates it, sets all its rows back to waiting and calls onTableEvent.
 * Inserts drop the module's cached count in TraceCountCache before afterInsert or afterBatchInsert
 * runs, so a count taken there queries the table again. For uploads, updateList marks rows in
 * flight, purge deletes every row so marked, and update sets a row back to waiting or stores it
 * again if its row is gone.
 */
package com.vivo.vcodeimpl.db.store.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.store.TraceCountCache;
import com.vivo.vcodeimpl.util.CollectionUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The storage steps of the plain-SQLite trace store; the subclass writes and reads the rows and
 * decides what follows an insert (prune or upload). The "deleted" column marks a row in flight
 * (1) or waiting (0).
 */
public abstract class BaseEventDao {
    protected final String TAG = RuleUtil.genTag(getClass());

    protected final BaseDbHelper dbHelper;

    /**
     * Names of the tables this instance has already set up. It is per instance, so the reset of
     * in-flight rows happens once per DAO object, not once per call.
     */
    private final Set<String> openedTables = ConcurrentHashMap.newKeySet();

    protected BaseEventDao() {
        // createHelper runs from this constructor, before the subclass's own field initializers,
        // so it cannot rely on the subclass's fields.
        dbHelper = createHelper();
    }

    protected abstract BaseDbHelper createHelper();

    /**
     * Stores an entity that had no row yet (see update).
     */
    protected abstract int insertEntry(SQLiteDatabase db, String tableName, BaseDbEntity entity) throws Exception;

    /**
     * Stores one new entity; returns its row id, or a value below 1 on failure.
     */
    protected abstract int insertEntity(SQLiteDatabase db, String tableName, BaseDbEntity entity) throws Exception;

    /**
     * Called from insert and from update with the row id or a failure value below 1, so an
     * override has to handle both.
     */
    protected abstract void afterInsert(SQLiteDatabase db, BaseDbEntity entity, int insertRet) throws Exception;

    /**
     * Stores the entities; returns how many were stored.
     */
    protected abstract int insertRows(SQLiteDatabase db, String tableName, List entities) throws Exception;

    /**
     * Follows a batch insert of the module's entities (the subclass names the module id
     * tableName, and uses it as the module id throughout).
     */
    protected abstract void afterBatchInsert(SQLiteDatabase db, String moduleId, int insertCount, List entities)
            throws Exception;

    protected abstract List<TraceDbEntity> queryEntities(SQLiteDatabase db, String tableName, String moduleId)
            throws Exception;

    protected abstract void triggerUpload(String moduleId, boolean isForce);

    /**
     * Called only by insert, after afterInsert; update and insertAll do not call it.
     */
    protected abstract void onInsertFinished(int result) throws Exception;

    /**
     * which: 0 when the table was opened (created if missing).
     */
    protected abstract void onTableEvent(String tableName, int which) throws Exception;

    public abstract void onUploadFailed(String moduleId);

    public void onTableChanged(String tableName) {
        try {
            // A failing subclass hook is logged here, so it does not stop openTable from returning
            // the database.
            onTableEvent(tableName, 0);
        } catch (Exception e) {
            LogUtil.e(TAG, "onTableEvent error " + e.getMessage());
        }
    }

    /**
     * The writable database with the module's table in place, or null.
     */
    protected SQLiteDatabase openTable(String moduleId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        String tableName = dbHelper.tableName(moduleId);
        // The table must exist before the update. The name is recorded only after the reset
        // succeeded, so if createTable or the update throws, the next call retries the whole
        // setup.
        if (!openedTables.contains(tableName)) {
            dbHelper.createTable(db, tableName);
            ContentValues waiting = new ContentValues();
            waiting.put("deleted", 0);
            // no upload is in flight when a process first opens the table
            db.update(tableName, waiting, "deleted != 0 OR deleted IS NULL", null);
            openedTables.add(tableName);
            onTableChanged(tableName);
        }
        return db;
    }

    public void initDelegate(String moduleId) {
        openTable(moduleId);
    }

    public int insert(TraceDbEntity entity) {
        try {
            entity.checkValid();
            SQLiteDatabase db = openTable(entity.getModuleId());
            if (db == null) {
                return -1;
            }
            int ret = insertEntity(db, dbHelper.tableName(entity.getModuleId()), entity);
            // The cached count is dropped even when the insert failed, and before afterInsert, so
            // a count read in afterInsert comes from the table.
            TraceCountCache.remove(entity.getModuleId());
            if (ret > 0) {
                // Gives the entity its row id, which setDeleted, update and delete later match
                // against _id.
                onRowInserted(ret, entity);
            }
            afterInsert(db, entity, ret);
            onInsertFinished(ret);
            return ret;
        } catch (Exception e) {
            LogUtil.e(TAG, "insert error", e);
            return -1;
        }
    }

    public void insertAll(List<TraceDbEntity> entities) {
        if (CollectionUtil.isEmpty(entities)) {
            return;
        }
        // Only the first entity's module id is read; every entity of the list goes into that
        // module's table.
        String moduleId = entities.get(0).getModuleId();
        try {
            SQLiteDatabase db = openTable(moduleId);
            if (db == null) {
                return;
            }
            String tableName = dbHelper.tableName(moduleId);
            int count;
            // If insertRows throws, endTransaction runs without setTransactionSuccessful, so none
            // of the rows are kept and afterBatchInsert is skipped.
            db.beginTransaction();
            try {
                count = insertRows(db, tableName, entities);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            TraceCountCache.remove(moduleId);
            afterBatchInsert(db, moduleId, count, entities);
        } catch (Exception e) {
            LogUtil.e(TAG, "insertAll error", e);
        }
    }

    protected void onRowInserted(int rowId, BaseDbEntity entity) {
        entity.setId(rowId);
    }

    public List<TraceDbEntity> queryByModule(String moduleId) {
        try {
            SQLiteDatabase db = openTable(moduleId);
            return db == null ? null : queryEntities(db, dbHelper.tableName(moduleId), moduleId);
        } catch (Exception e) {
            LogUtil.e(TAG, "query error", e);
            return null;
        }
    }

    public int updateList(String moduleId, List<TraceDbEntity> entities) {
        return setDeleted(moduleId, entities, 1);
    }

    /**
     * Each entity is matched by its _id inside one transaction, and the changed rows are summed.
     * For three entities where one row no longer exists, the result is 2. An id of 0 or below
     * matches no row, since autoincrement ids start at 1.
     */
    private int setDeleted(String moduleId, List<TraceDbEntity> entities, int deleted) {
        if (CollectionUtil.isEmpty(entities)) {
            return 0;
        }
        SQLiteDatabase db = openTable(moduleId);
        if (db == null) {
            return 0;
        }
        String tableName = dbHelper.tableName(moduleId);
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        int count = 0;
        db.beginTransaction();
        try {
            for (TraceDbEntity entity : entities) {
                count += db.update(tableName, values, "_id = ?", new String[]{String.valueOf(entity.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public void update(TraceDbEntity entity) {
        try {
            entity.checkValid();
            String moduleId = entity.getModuleId();
            SQLiteDatabase db = openTable(moduleId);
            if (db == null) {
                return;
            }
            // A row id above 0 whose row still exists is just set back to waiting. With no id, or
            // when the row is gone (say id 7 after row 7 was purged), setDeleted returns 0 and the
            // entity is stored again through insertEntry under a new id.
            if (entity.getId() > 0 && setDeleted(moduleId, java.util.Collections.singletonList(entity), 0) > 0) {
                return;
            }
            int ret = insertEntry(db, dbHelper.tableName(moduleId), entity);
            TraceCountCache.remove(moduleId);
            if (ret > 0) {
                onRowInserted(ret, entity);
            }
            afterInsert(db, entity, ret);
        } catch (Exception e) {
            LogUtil.e(TAG, "update error", e);
        }
    }

    public void delete(TraceDbEntity entity) {
        SQLiteDatabase db = openTable(entity.getModuleId());
        if (db == null) {
            return;
        }
        db.delete(dbHelper.tableName(entity.getModuleId()), "_id = ?", new String[]{String.valueOf(entity.getId())});
        TraceCountCache.remove(entity.getModuleId());
    }

    public void deleteByModule(String moduleId) {
        SQLiteDatabase db = openTable(moduleId);
        if (db != null) {
            db.delete(dbHelper.tableName(moduleId), null, null);
            TraceCountCache.remove(moduleId);
        }
    }

    public void purge(String moduleId) {
        SQLiteDatabase db = openTable(moduleId);
        if (db != null) {
            db.delete(dbHelper.tableName(moduleId), "deleted = 1", null);
            TraceCountCache.remove(moduleId);
        }
    }

    public int countByModule(String moduleId) {
        return getRecordCount(moduleId);
    }

    protected int getRecordCount(String moduleId) {
        // A hit returns without a query. On a miss, the full count is queried and kept until the
        // next insert or delete drops it. setDeleted changes no row count and leaves the entry
        // alone.
        Integer cached = TraceCountCache.get(moduleId);
        if (cached != null) {
            return cached;
        }
        int count = count(moduleId, null);
        TraceCountCache.put(moduleId, count);
        return count;
    }

    /**
     * Rows in flight (their upload started and has not ended).
     */
    protected int getUploadedCount(String moduleId) {
        // Not cached, since setDeleted changes the flags without dropping the cache entry.
        return count(moduleId, "deleted = 1");
    }

    private int count(String moduleId, String where) {
        SQLiteDatabase db = openTable(moduleId);
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + dbHelper.tableName(moduleId)
                    + (where == null ? "" : " WHERE " + where), null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "count error " + e.getMessage());
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Tells the PC tool the status of each entity.
     */
    protected void reportEntities(List entities, int status, String reason) {
        PCConnUtil.onSuccess(entities, status, reason);
    }
}
