/*
 * Opens the per-process trace event database, built from the base name "VCodeTraceEvent.db", at
 * schema version 6, and hands out one shared instance through a lazy holder. Tables are named
 * "trace_event_" plus a module id. The table name and the column set are passed to the base class
 * through the tableName and getColumns overrides. onUpgrade runs every migration step above the
 * stored version, in ascending order. A downgrade drops every trace table. The database getters
 * log an SQLException and return null instead of throwing it.
 */
package com.vivo.vcodeimpl.db.trace.store;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.store.base.BaseDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class TraceDbHelper extends BaseDbHelper {

    private static final String TAG = RuleUtil.genTag(TraceDbHelper.class);

    /**
     * The holder class is only initialized on the first getInstance call, and the JVM initializes
     * it once, so concurrent first callers all receive the same helper.
     */
    private static class InstanceHolder {
        private static final TraceDbHelper INSTANCE = new TraceDbHelper();
    }

    /**
     * The one helper of the trace database, shared by the DAO and the quality counts.
     */
    public static TraceDbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    TraceDbHelper() {
        // The file name is derived per process from the shared base name. Version 6 must equal the
        // highest upgradeToVersion step, or the newest step never runs on existing databases.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"),
                6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table is created here, so a new database starts with no tables and only the log line
        // runs.
        LogUtil.d(TAG, "Creating new TraceDB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", " + "newVersion: " + newVersion));
        // These are separate checks rather than a switch, so the steps add up. For example, an
        // oldVersion of 3 runs steps 4, 5 and 6 in that order, and each step assumes the columns
        // added by the earlier ones.
        if (oldVersion < 2) {
            upgradeToVersion2(db);
        }
        if (oldVersion < 3) {
            upgradeToVersion3(db);
        }
        if (oldVersion < 4) {
            upgradeToVersion4(db);
        }
        if (oldVersion < 5) {
            upgradeToVersion5(db);
        }
        if (oldVersion < 6) {
            upgradeToVersion6(db);
        }
    }

    /**
     * Tables from before version 2 are dropped, as in the SQLCipher twin; the later steps then
     * find no tables.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion2");
        List<String> tables = getTableNames(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            dropTable(db, tableName);
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> tables = getTableNames(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            // "rid" is added as TEXT with no default, so rows that already exist read it as null.
            addColumn(db, tableName, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> tables = getTableNames(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            // Existing rows get deleted = 0, which lets them pass the "deleted = 0" filter in
            // TraceEventDao.queryEntities.
            addColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> tables = getTableNames(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            addColumn(db, tableName, "versionInfo", "TEXT");
            // A default of 0 for delay_time makes the query's delay test, abs(now - event_time) >=
            // delay_time, true for every migrated row.
            addColumn(db, tableName, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> tables = getTableNames(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            // The declared type "LONG" matches the "st" entry in getColumns.
            addColumn(db, tableName, "st", "LONG", "0");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When no trace table exists, this returns before onCreate. Either way onCreate only logs,
        // so after a downgrade the database holds no trace tables.
        List<String> tables = getTableNames(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            dropTable(db, tableName);
        }
        // 重建库
        onCreate(db);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Callers must check for null, as onUploadFailed does, because a failed open is swallowed
        // here.
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
        }
        return null;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
        }
        return null;
    }

    @Override
    protected String tableName(String moduleId) {
        // For example, module "m1" maps to "trace_event_m1". This prefix is also what every
        // upgrade step passes to getTableNames.
        return "trace_event_" + moduleId;
    }

    @Override
    protected LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps the columns in the order they are put. The initial capacity of 15 is
        // below the 17 entries, so the map grows as they are added.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(15);
        columns.put("event_id", "TEXT NOT NULL");
        columns.put("tid", "TEXT");
        columns.put("sid", "TEXT");
        columns.put("params", "TEXT");
        columns.put("pierce_params", "TEXT");
        columns.put("pre_params", "TEXT");
        columns.put("net_limit", "INTEGER");
        columns.put("setup", "INTEGER");
        columns.put("size", "LONG");
        columns.put("no", "TEXT");
        columns.put("ms", "TEXT");
        columns.put("event_time","LONG NOT NULL");
        columns.put("st", "LONG DEFAULT 0");
        columns.put("rid", "TEXT");

        // "deleted" has no DEFAULT here, unlike the upgrade step that gives 0. Both insert paths
        // in TraceEventDao write 0 explicitly.
        columns.put("deleted", "INTEGER");
        columns.put("versionInfo", "TEXT");
        columns.put("delay_time","INTEGER DEFAULT 0");
        return columns;
    }

}
