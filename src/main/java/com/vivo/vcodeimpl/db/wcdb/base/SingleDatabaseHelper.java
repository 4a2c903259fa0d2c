/*
 * Keeps one lazily opened SQLiteDatabase handle per helper, obtained through SqlCipherManager, and
 * brings its schema to the version given to the constructor each time a new or reopened handle is
 * produced. Subclasses supply the database name, the column definitions and the upgrade and
 * downgrade steps, while the base class offers table helpers: create, drop, add a column, list,
 * test for existence and count rows. Both getters synchronize on the helper, so all threads share
 * the cached handle. Failed row counts are tallied per table in a shared map, and a table is
 * rebuilt after repeated failures.
 */
package com.vivo.vcodeimpl.db.wcdb.base;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SingleDatabaseHelper {
    private SQLiteDatabase mDatabase;
    private final static String TAG = RuleUtil.genTag(SingleDatabaseHelper.class);
    private final int mNewVersion;
    /**
     * Resolved once by the constructor from the application's database directory and the given
     * name; openers and deleteDatabase work on this same file.
     */
    protected File mDatabaseFile;
    protected Context mContext = TrackerConfigImpl.getInstance().getContext();
    /**
     * Failure tally per table name, shared by both count methods and changed only inside
     * checkErrorCount.
     */
    private Map<String, Integer> mErrorCountMap = new ConcurrentHashMap<>();

    public SingleDatabaseHelper(String pName, int version) {
        mDatabaseFile = mContext.getDatabasePath(pName);
        mNewVersion = version;
    }

    /**
     * Moves the schema to the target version in one transaction. A new database (version 0) calls
     * onCreate, a lower target calls onDowngrade, a higher one calls onUpgrade. Equal versions do
     * nothing.
     */
    private void grade(SQLiteDatabase mDatabase, final int mNewVersion) {
        int version = mDatabase.getVersion();
        if (mNewVersion != version) {
            mDatabase.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(mDatabase);
                } else {
                    if (version > mNewVersion) {
                        onDowngrade(mDatabase, version, mNewVersion);
                    } else {
                        onUpgrade(mDatabase, version, mNewVersion);
                    }
                }
                mDatabase.setVersion(mNewVersion);
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(TAG, " create database error", e);
            } finally {
                if (mDatabase.inTransaction()) {
                    mDatabase.endTransaction();
                }
            }
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            return getDatabaseLocked(true);
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            return getDatabaseLocked(false);
        }
    }

    /**
     * Both getters call this while holding this object's monitor. A cached handle is returned as
     * is when it is open and either read access was asked for or it is already writable; a closed
     * cached handle is discarded and a new one opened.
     */
    public SQLiteDatabase getDatabaseLocked(boolean writable) {
        SQLiteDatabase currentDatabase = this.mDatabase;
        if (currentDatabase != null) {
            if (!currentDatabase.isOpen()) {
                this.mDatabase = null;
            } else if (!writable || !this.mDatabase.isReadOnly()) {
                return this.mDatabase;
            }
        }
        // Here this is either null or an open read-only handle that must be made writable for the
        // caller.
        SQLiteDatabase database = this.mDatabase;
        try {
            if (database == null) {
                database = SqlCipherManager.openOrCreateCipherDatabase(mContext, this.mDatabaseFile, getDBName());
            }
            if (writable && database.isReadOnly()) {
                database.reopenReadWrite();
            }
            // Runs on every handle that reaches this point, so a handle reopened for writing is
            // also brought to the target version.
            grade(database, this.mNewVersion);
            if (database != null) {
                this.mDatabase = database;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " get database lock error", e);
            // On failure the caller gets the handle only if it is the one already cached; a newly
            // opened handle is closed by the finally block and null is returned.
            return database == this.mDatabase ? database : null;
        } finally {
            // a database that was not kept as the current one is closed
            if (database != null && database != this.mDatabase) {
                database.close();
            }
        }
        return database;
    }

    public void onCreate(SQLiteDatabase database) {
        LogUtil.d(TAG, "create new Single DB");
    }

    /**
     * The name's table is dropped first, so any existing data is lost. With no column definitions
     * it returns after the drop and leaves no table. With columns {name: TEXT, delay_time:
     * INTEGER} the statement becomes "CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY
     * AUTOINCREMENT,name TEXT,delay_time INTEGER);".
     */
    protected void createTable(SQLiteDatabase database, String userId) {
        LogUtil.d(TAG, "createTable: " + userId);
        database.execSQL("DROP TABLE IF EXISTS " + userId);
        LinkedHashMap<String, String> columnArgs = columnArgs();
        if (columnArgs.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, String>> it = columnArgs.entrySet().iterator();
        StringBuilder sb = getDefaultSqlBuilder(userId);
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            sb.append(",");
            sb.append(next.getKey());
            sb.append(" ");
            sb.append(next.getValue());
        }
        sb.append(");");
        database.execSQL(sb.toString());
    }

    /**
     * Column name to SQL type, in the order the columns are created; the insertion order of the
     * LinkedHashMap fixes that order.
     */
    protected abstract LinkedHashMap<String, String> columnArgs();

    private StringBuilder getDefaultSqlBuilder(String tableName) {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(")
                .append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    public abstract String getDBName();

    protected abstract String getTableName(String name);

    public abstract void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    /**
     * Opening the writable database may create and migrate the file before it is closed. The
     * cached field still points to the closed handle, which the next getter call discards because
     * it is no longer open. Both steps swallow their errors.
     */
    public void deleteDatabase() {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (writableDatabase != null && writableDatabase.isOpen()) {
                writableDatabase.close();
            }
        } catch (Exception e) {
        }
        try {
            this.mDatabaseFile.delete();
        } catch (Exception e) {
        }
    }

    public void dropTable(SQLiteDatabase database, String tableName) {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
            LogUtil.d(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * A failing ALTER, for example when the column already exists, is logged and not rethrown, so
     * the calling upgrade step goes on.
     */
    protected void appendColumn(SQLiteDatabase database, String tableName, String columnName, String columnType) {
        try {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    protected void appendColumn(SQLiteDatabase database, String tableName, String columnName, String columnType,
            String defaultValue) {
        try {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType
                    + " DEFAULT " + defaultValue);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * Returns null, not an empty list, when the database is null, when sqlite_master has no tables
     * or when the query fails. It returns an empty list when tables exist but none start with the
     * prefix.
     */
    public List<String> getAllTablesName(SQLiteDatabase database, String tablePrefix) {
        if (database == null) {
            return null;
        }
        List<String> list = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select name from sqlite_master where type ='table'", null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    if (tableName.startsWith(tablePrefix)) {
                        list.add(tableName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return list;
    }

    public boolean isTableExist(SQLiteDatabase database, String tableName) {
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        boolean exists = false;
        if (database == null) {
            return false;
        }
        try {
            // The trimmed name is bound as a parameter, so " events " matches a table named
            // "events".
            cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ?",
                    new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                exists = cursor.getInt(0) > 0;
            }
            return exists;
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
            return false;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * sqlite_sequence is skipped because SQLite keeps it for AUTOINCREMENT tables. Each dropTable
     * call catches its own errors, but a failure of the listing query is not caught here.
     */
    protected void dropDb(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "dropDb " + getClass().getName());
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dropTable(database, cursor.getString(0));
                }
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Returns 0 when the database is null, when the table is empty and when the query fails, so
     * callers cannot tell these cases apart. Each failure also counts toward rebuilding the table
     * in checkErrorCount.
     */
    protected int getTableCount(SQLiteDatabase database, String tableName) {
        int i = 0;
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
            checkErrorCount(database, tableName);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return i;
    }

    // recreates the table after the third failed query on it
    private synchronized void checkErrorCount(SQLiteDatabase database, String tableName) {
        // Being synchronized makes the read, increment and put one step, so concurrent failures on
        // the same table are not lost.
        try {
            if (this.mErrorCountMap == null) {
                this.mErrorCountMap = new ConcurrentHashMap<>();
            }
            Integer errorCount = this.mErrorCountMap.get(tableName);
            if (errorCount == null) {
                errorCount = 1;
            } else {
                errorCount++;
            }
            // Tracing three failures on one table: the tally goes 1, then 2, then reaches 3, and
            // the table is dropped and recreated from columnArgs with its rows gone. The tally is
            // then stored as 0, so three more failures are needed before the next rebuild.
            if (errorCount.intValue() >= 3) {
                LogUtil.e(TAG, "delete and create table");
                dropTable(database, tableName);
                createTable(database, tableName);
                errorCount = 0;
            }
            this.mErrorCountMap.put(tableName, errorCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "checkError failed ", e);
        }
    }

    /**
     * Counts only rows whose delay_time is positive. A table without that column makes the query
     * fail, which returns 0 and adds to the same failure tally as getTableCount.
     */
    protected int getTableReguCount(SQLiteDatabase database, String tableName) {
        int i = 0;
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + "delay_time" + " > 0", null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get reguCount error from " + tableName + ", " + e.getMessage());
            checkErrorCount(database, tableName);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return i;
    }

    /**
     * Returns true when the file does not exist yet. Otherwise the free space on the file's volume
     * is compared with the file's current size: a 10 MB file with 8 MB usable gives false.
     */
    public boolean belowMemThreshold() {
        return this.mDatabaseFile.exists() ? this.mDatabaseFile.getUsableSpace() >= this.mDatabaseFile.length() : true;
    }
}
