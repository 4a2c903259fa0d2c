/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteCipherSpec (WCDB ships native code for
 * Android devices only): the cipher settings a database is opened with. The stand-in database
 * (see SQLiteDatabase here) keeps them but does not encrypt.
 */
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    private int pageSize = 1024;
    private int sqlCipherVersion;

    public SQLiteCipherSpec setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        this.sqlCipherVersion = version;
        return this;
    }

    @Override
    public String toString() {
        return "page size " + pageSize + ", SQLCipher " + sqlCipherVersion;
    }
}
