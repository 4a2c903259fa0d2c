package com.vivo.vcodeimpl.db.sqlcipher.base;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * An encrypted (SQLCipher) database with one table per module, all of the same columns
 * (columnArgs). It is opened with the passphrase SqlCipherManager keeps; on open its schema is
 * brought to the helper's version through onCreate, onUpgrade or onDowngrade, in one transaction.
 */
public abstract class SqlCipherDbHelper {
    private static final String TAG = RuleUtil.genTag(SqlCipherDbHelper.class);

    /**
     * Read when the helper is built. If the SDK has no context yet, a relative path makes the
     * constructor throw NullPointerException.
     */
    protected final Context mContext = TrackerConfigImpl.getInstance().getContext();
    private final File mDatabaseFile;
    private final int mNewVersion;
    private SQLiteDatabase mDatabase;

    protected SqlCipherDbHelper(String name, int version) {
        this(name, null, version);
    }

    /**
     * path is a database name in the app's database directory, or an absolute file path.
     */
    protected SqlCipherDbHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
        // A path starting with the separator is used as is. Any other path is a name in the app's
        // database directory.
        mDatabaseFile = path.startsWith(File.separator) ? new File(path) : mContext.getDatabasePath(path);
        mNewVersion = version;
    }

    public abstract String getDBName();

    protected abstract String getTableName(String moduleId);

    /**
     * Column name to type, in table order.
     */
    protected abstract LinkedHashMap<String, String> columnArgs();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * The database opened with the manager's passphrase, or null (see SqlCipherManager).
     */
    protected abstract SQLiteDatabase getReadableDatabase();

    protected abstract SQLiteDatabase getWritableDatabase();

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        // Once the database is open, the handle is reused and password is ignored. A different
        // passphrase has no effect until the handle is closed.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        // An empty passphrase is refused, and nothing is opened or created.
        if (TextUtils.isEmpty(password)) {
            throw new IllegalStateException("no passphrase for " + getDBName());
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDatabaseFile, password, null);
        try {
            int version = db.getVersion();
            // Version 0 is the value a newly created file reports, so it selects onCreate.
            if (version != mNewVersion) {
                // The schema change and setVersion happen in one transaction. If a callback
                // throws, both are rolled back, and the next open tries again from the old
                // version.
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else if (version > mNewVersion) {
                        onDowngrade(db, version, mNewVersion);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Runs on every open, after the schema is current.
            onOpen(db);
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        mDatabase = db;
        return db;
    }

    /**
     * The same handle as getWritableDatabase: the database is always opened for writing.
     */
    public SQLiteDatabase getReadableDatabase(String password) {
        // Not synchronized itself; the lock is taken inside getWritableDatabase.
        return getWritableDatabase(password);
    }

    /**
     * Closes the database and deletes its file; errors are ignored.
     */
    public synchronized void deleteDatabase() {
        try {
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        } catch (Exception ignored) {
            // deleting anyway
        }
        // Cleared even when close failed, so the next open opens the file anew.
        mDatabase = null;
        try {
            mDatabaseFile.delete();
            new File(mDatabaseFile.getPath() + "-journal").delete();
        } catch (Exception ignored) {
            // nothing more to do
        }
    }

    public void createTable(SQLiteDatabase db, String tableName) {
        // AUTOINCREMENT never reuses an _id, so ordering by _id gives insertion order;
        // deleteExpiredData relies on that.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // Columns are added in the iteration order of the LinkedHashMap.
        for (Map.Entry<String, String> column : columnArgs().entrySet()) {
            sb.append(',').append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sb.append(')').toString());
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        try {
            // The table name goes into the SQL verbatim, so it must be a plain identifier such as
            // one from getTableName.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Drops every table but SQLite's own sequence table.
     */
    protected void dropDb(SQLiteDatabase db) {
        // The empty prefix matches every table.
        List<String> tables = getAllTablesName(db, "");
        if (tables != null) {
            for (String table : tables) {
                // SQLite refuses to drop sqlite_sequence, which holds the AUTOINCREMENT counters.
                if (!"sqlite_sequence".equals(table)) {
                    dropTable(db, table);
                }
            }
        }
    }

    protected void appendColumn(SQLiteDatabase db, String tableName, String column, String type) {
        try {
            // SQLite fails when the column already exists. The error is only logged, so an upgrade
            // step that runs again does no harm.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + type);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    protected void appendColumn(SQLiteDatabase db, String tableName, String column, String type, String defaultValue) {
        // defaultValue is pasted in verbatim, so text needs its own quotes: "'a'" gives DEFAULT
        // 'a', while "0" gives DEFAULT 0.
        appendColumn(db, tableName, column, type + " DEFAULT " + defaultValue);
    }

    /**
     * Tables whose name starts with the prefix; null when the query fails.
     */
    public List<String> getAllTablesName(SQLiteDatabase db, String prefix) {
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // sqlite_master also lists sqlite_sequence once any table uses AUTOINCREMENT.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            List<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && name.startsWith(prefix)) {
                    names.add(name);
                }
            }
            return names;
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Rows of the table matching where (all rows for null); 0 when the query fails.
     */
    public int getTableCount(SQLiteDatabase db, String tableName, String where) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // where is raw SQL: "deleted = 0" gives "SELECT COUNT(*) FROM t WHERE deleted = 0".
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName + (where == null ? "" : " WHERE " + where), null);
            // An empty table and a failed query both give 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }
}
