/*
 * Manages an SQLCipher database of trace events that holds one "trace_event_"-prefixed table per
 * app ID, kept at schema version 6. The base helper calls onUpgrade, which runs each needed step
 * in order; each step lists the prefixed tables and appends the columns that version added. New
 * tables take their definitions from columnArgs, and handles are opened through SqlCipherManager.
 */
package com.vivo.vcodeimpl.db.sqlcipher.trace;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherManager;
import com.vivo.vcodeimpl.db.sqlcipher.base.SqlCipherDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

class TraceEventDbHelper extends SqlCipherDbHelper {
    private static final String logTag = RuleUtil.genTag(TraceEventDbHelper.class);
    /**
     * The database name is derived per process from "VCodeTraceEvent.db", and the version 6 set
     * here bounds the upgrade chain.
     */
    TraceEventDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 6);
        LogUtil.d(logTag, "db version = 6");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(logTag, "Creating new TraceDB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(logTag, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Each check is independent, so every step above oldVersion runs in ascending order. For
        // example, oldVersion 3 runs upgradeToVersion4, 5 and 6, and oldVersion 1 calls dropDb and
        // then runs all four steps.
        if (oldVersion < 2) {
            dropDb(db);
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
     * Returns early when no prefixed table exists; each step below does the same.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion3");
        List<String> existTable = getAllTablesName(db, "trace_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            appendColumn(db, table, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion4");
        List<String> existTable = getAllTablesName(db, "trace_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            // Existing rows take the default value 0.
            appendColumn(db, table, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion5");
        List<String> existTable = getAllTablesName(db, "trace_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            appendColumn(db, table, "versionInfo", "TEXT");
            // Both columns are appended to each table before the loop moves on to the next table.
            appendColumn(db, table, "delay_time", "INTEGER", "0");
        }
    }

    /**
     * Appends "st" without checking whether it already exists, unlike the version 7 step in the
     * single-event helper.
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(logTag, "upgradeToVersion6");
        List<String> existTable = getAllTablesName(db, "trace_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            appendColumn(db, table, "st", "LONG", "0");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> existTable = getAllTablesName(db, "trace_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            dropTable(db, table);
        }
        onCreate(db);
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        try {
            return SqlCipherManager.openReadableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherManager.openWritableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected String getTableName(String appID) {
        return "trace_event_" + appID;
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columnInfo = new LinkedHashMap<>(15);
        columnInfo.put("event_id", "TEXT NOT NULL");
        columnInfo.put("tid", "TEXT");
        columnInfo.put("sid", "TEXT");
        columnInfo.put("params", "TEXT");
        columnInfo.put("pierce_params", "TEXT");
        columnInfo.put("pre_params", "TEXT");
        columnInfo.put("net_limit", "INTEGER");
        columnInfo.put("setup", "INTEGER");
        columnInfo.put("size", "LONG");
        columnInfo.put("no", "TEXT");
        columnInfo.put("ms", "TEXT");
        columnInfo.put("event_time", "LONG NOT NULL");
        columnInfo.put("st", "LONG DEFAULT 0");
        columnInfo.put("rid", "TEXT");
        columnInfo.put("deleted", "INTEGER");
        columnInfo.put("versionInfo", "TEXT");
        columnInfo.put("delay_time", "INTEGER DEFAULT 0");
        return columnInfo;
    }

    @Override
    public String getDBName() {
        return "VCodeTraceEvent.db";
    }
}
