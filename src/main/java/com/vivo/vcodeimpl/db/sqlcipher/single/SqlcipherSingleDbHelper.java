/*
 * Manages an SQLCipher database of single events that holds one table per app ID, all sharing the
 * prefix "single_event_", and brings existing tables up to schema version 7. The base helper
 * drives the lifecycle callbacks: onUpgrade chains one step per version, and each step lists the
 * prefixed tables and appends the columns that version added. Column definitions for new tables
 * come from columnArgs, and database handles are opened through SqlCipherManager.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherManager;
import com.vivo.vcodeimpl.db.sqlcipher.base.SqlCipherDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

@Keep
class SqlcipherSingleDbHelper extends SqlCipherDbHelper {
    private static final String TAG = RuleUtil.genTag(SqlcipherSingleDbHelper.class);
    /**
     * Uses getDBName's base name, passed through SystemUtil.getProcessDBName, with schema version
     * 7; that number decides which upgrade steps run.
     */
    SqlcipherSingleDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeSingleEvent.db"), 7);
        LogUtil.d(TAG, "db version = 7");
    }

    /**
     * Takes an explicit path, cursor factory and version instead of the defaults.
     */
    SqlcipherSingleDbHelper(String path, SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(path, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new Single DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :",
                oldVersion, ", newVersion: " + newVersion));
        // The cases fall through on purpose, so every step from oldVersion onward runs in order.
        // For example, oldVersion 4 runs upgradeToVersion5, 6 and 7, and oldVersion 1 calls dropDb
        // and then runs every step.
        switch (oldVersion) {
            case 1:
                dropDb(db);
            case 2:
                upgradeToVersion3(db);
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
            case 6:
                upgradeToVersion7(db);
            default:
                break;
        }
    }

    /**
     * Each upgrade step returns early when no prefixed table exists, so a fresh or emptied
     * database passes through unchanged.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> existTable = getAllTablesName(db, "single_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            appendColumn(db, table, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> existTable = getAllTablesName(db, "single_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            // The trailing "0" is the default value for rows that already exist.
            appendColumn(db, table, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> existTable = getAllTablesName(db, "single_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            appendColumn(db, table, "versionInfo", "TEXT");
            appendColumn(db, table, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> existTable = getAllTablesName(db, "single_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            appendColumn(db, table, "st", "LONG", "0");
        }
    }

    /**
     * Adds "st" only where it is absent, because databases that passed through upgradeToVersion6
     * already have it and appending it twice would fail.
     */
    private void upgradeToVersion7(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");
        List<String> existTable = getAllTablesName(db, "single_event_");
        if (existTable == null || existTable.size() == 0) {
            return;
        }
        for (String table : existTable) {
            if (!checkColumnExists(db, table, "st")) {
                appendColumn(db, table, "st", "LONG", "0");
            }
        }
    }

    /**
     * Searches sqlite_master for the table's row and returns true when colName appears anywhere in
     * its stored CREATE text. It returns false when there is no match or when the query throws,
     * after logging the error.
     */
    private boolean checkColumnExists(SQLiteDatabase sqLiteDatabase, String tblName, String colName) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(
                    "select * from sqlite_master where name = ? and sql like ?",
                    new String[] { tblName, "%" +colName + "%" });

            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumn error!! ", e);
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exist;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> existTable = getAllTablesName(db, "single_event_");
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
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherManager.openWritableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected String getTableName(String appID) {
        return "single_event_" + appID;
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columnInfo = new LinkedHashMap<>(11);
        columnInfo.put("event_json", "TEXT");
        columnInfo.put("no", "TEXT");
        columnInfo.put("ms", "TEXT");
        columnInfo.put("event_id", "TEXT");
        columnInfo.put("net_limit", "INTEGER");
        columnInfo.put("event_time", "LONG");
        columnInfo.put("size", "LONG");
        columnInfo.put("rid", "TEXT");
        columnInfo.put("deleted", "INTEGER");
        columnInfo.put("versionInfo", "TEXT");
        columnInfo.put("delay_time", "INTEGER DEFAULT 0");
        columnInfo.put("st", "LONG DEFAULT 0");
        return columnInfo;
    }

    @Override
    public String getDBName() {
        return "VCodeSingleEvent.db";
    }
}
