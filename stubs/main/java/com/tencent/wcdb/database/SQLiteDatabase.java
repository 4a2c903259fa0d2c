/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase. WCDB's native engine is built for
 * Android devices only and cannot load here, so each called member hands the work on to the
 * platform's android.database.sqlite: rows are really written and read, but the file is not
 * encrypted. The password is still checked: a database remembers (in PRAGMA application_id) a
 * hash of the password it was created with and refuses another one, as WCDB refuses a wrong key.
 */
package com.tencent.wcdb.database;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;

import com.tencent.wcdb.support.Log;

import java.io.File;
import java.util.Arrays;

public class SQLiteDatabase {

    /**
     * Makes the cursors of a query; the stand-in always makes plain ones.
     */
    public interface CursorFactory {
    }

    private final File file;
    private android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(File file, android.database.sqlite.SQLiteDatabase db) {
        this.file = file;
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, byte[] password, SQLiteCipherSpec cipher,
                                                      CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        // factory and errorHandler are ignored here, unlike WCDB.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file,
                null);
        // Only the password's Arrays.hashCode is compared, so passwords with equal hashes open
        // each other's file here, where WCDB would refuse them.
        int keyId = password == null || Arrays.hashCode(password) == 0 ? 1 : Arrays.hashCode(password);
        Cursor cursor = db.rawQuery("PRAGMA application_id", null);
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
            throw new android.database.sqlite.SQLiteException("file is not a database: " + file.getName());
        }
        Log.i("WCDB.SQLiteDatabase", "opened " + file.getName() + (cipher == null ? "" : ", " + cipher));
        return new SQLiteDatabase(file, db);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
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

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    /**
     * Opens the file again for writing, replacing a read-only handle.
     */
    public void reopenReadWrite() {
        if (db.isReadOnly()) {
            android.database.sqlite.SQLiteDatabase writable = android.database.sqlite.SQLiteDatabase.openDatabase(
                    file.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            db.close();
            db = writable;
        }
    }

    public void close() {
        db.close();
    }
}
