/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. The library's
 * native engine is built for Android devices only and cannot load here, so each called member
 * hands the work on to the platform's android.database.sqlite: rows are really written, queried
 * and deleted, but the file is not encrypted. The passphrase is still checked: a database
 * remembers (in PRAGMA application_id) a hash of the passphrase it was created with and refuses
 * another one, as SQLCipher refuses a wrong key.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

import java.io.File;

public class SQLiteDatabase {

    /**
     * Makes the cursors of a query; the stand-in always makes plain ones.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Loads the native engine in SQLCipher; the stand-in has none to load.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file,
                null);
        // Only the passphrase's String.hashCode is compared, so passphrases with equal hashes open
        // each other's file here, where SQLCipher would refuse them.
        int keyId = keyId(password);
        android.database.Cursor cursor = db.rawQuery("PRAGMA application_id", null);
        int stored;
        try {
            stored = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
        if (stored == 0) {
            db.execSQL("PRAGMA application_id = " + keyId);
        } else if (stored != keyId) {
            db.close();
            throw new SQLException("file is not a database: " + file.getName());
        }
        return new SQLiteDatabase(db);
    }

    private static int keyId(String password) {
        int hash = password == null ? 0 : password.hashCode();
        return hash == 0 ? 1 : hash;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new StandInCursor(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return new StandInCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    private static final class StandInCursor extends CursorWrapper implements Cursor {
        StandInCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
