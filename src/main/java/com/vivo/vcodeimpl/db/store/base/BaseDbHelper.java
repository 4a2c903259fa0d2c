/*
 * Gives each module its own SQLite table, named by the subclass's tableName and built from the
 * subclass's getColumns behind a leading autoincrement _id. createTable, dropTable and addColumn
 * are the schema steps a subclass runs. The last two log their errors instead of throwing.
 * getCount checks sqlite_master through isTableExist first, so counting a module that never stored
 * anything returns 0 without creating its table.
 */
package com.vivo.vcodeimpl.db.store.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain SQLite database with one table per module, all of the same columns (getColumns), each
 * with an "_id" key counting up.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    private static final String TAG = RuleUtil.genTag(BaseDbHelper.class);

    protected BaseDbHelper(String name, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), name, null, version);
    }

    /**
     * Every table lookup here and in the DAO goes through this, so it has to give the same name
     * for the same module id each time.
     */
    protected abstract String tableName(String moduleId);

    /**
     * Column name to type, in table order.
     */
    protected abstract LinkedHashMap<String, String> getColumns();

    protected void createTable(SQLiteDatabase db, String tableName) {
        // For columns {a: TEXT, b: INTEGER} and table t this builds CREATE TABLE IF NOT EXISTS
        // t(_id INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT,b INTEGER). A table that already exists
        // keeps its old columns, so new ones must come through addColumn.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : getColumns().entrySet()) {
            sb.append(',').append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sb.append(')').toString());
    }

    protected void dropTable(SQLiteDatabase db, String tableName) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    protected void addColumn(SQLiteDatabase db, String tableName, String column, String type) {
        try {
            // SQLite refuses to add a column that is already there, and that error is only logged,
            // so an upgrade step can run on a table that already has the column.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + type);
        } catch (Exception e) {
            LogUtil.e(TAG, "addColumn error!! ", e);
        }
    }

    protected void addColumn(SQLiteDatabase db, String tableName, String column, String type, String defaultValue) {
        // For type INTEGER and default 0 the statement ends ADD COLUMN c INTEGER DEFAULT 0. The
        // default goes in as raw SQL, so a text default must bring its own quotes.
        addColumn(db, tableName, column, type + " DEFAULT " + defaultValue);
    }

    /**
     * Tables whose name starts with the prefix; null when the query fails.
     */
    protected List<String> getTableNames(SQLiteDatabase db, String prefix) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            List<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // The prefix is matched in Java with startsWith, not with LIKE, so an underscore
                // in it matches only itself. No match gives an empty list, not null.
                if (name != null && name.startsWith(prefix)) {
                    names.add(name);
                }
            }
            return names;
        } catch (Exception e) {
            LogUtil.e(TAG, "getTableNames error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    protected boolean isTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
            return false;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Rows stored for the module; 0 when it has no table or the database cannot be opened.
     */
    public int getCount(String moduleId) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return 0;
        }
        String tableName = tableName(moduleId);
        // Without this check, the SELECT on a missing table would fail and log an error; here a
        // module with no table simply reads 0.
        if (!isTableExist(db, tableName)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "getCount error " + e.getMessage());
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }
}
