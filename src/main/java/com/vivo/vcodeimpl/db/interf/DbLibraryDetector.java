/*
 * Checks at run time which encrypted database library the app can use, for subclasses that choose
 * a storage backend. The SQLCipher answer is worked out once and cached in static flags, while the
 * WCDB check runs again on every call.
 */
package com.vivo.vcodeimpl.db.interf;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DbLibraryDetector {
    private static final String TAG = RuleUtil.genTag(DbLibraryDetector.class);
    private static AtomicBoolean sqlcipherChecked = new AtomicBoolean(false);
    private static AtomicBoolean sqlcipherAvailable = new AtomicBoolean(false);
    private static AtomicBoolean wcdbAvailable = new AtomicBoolean(false);

    /**
     * Only the first caller runs the probe, because getAndSet flips the checked flag. Both the
     * SQLCipher class and libsqlcipher.so in the app's native library directory must be present,
     * so a class that loads without the .so file still yields false.
     */
    protected static boolean isSqlCipherAvailable() {
        if (!sqlcipherChecked.getAndSet(true)) {
            try {
                // 需【同时】存在sqlcipher类【和】libsqlcipher.so才认为使用了sqlcipher
                boolean isFound = false;
                Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
                isFound = true;
                String soPath = TrackerConfigImpl.getInstance().getContext().getApplicationInfo().nativeLibraryDir;
                File sqlcipherLibFile = new File(soPath + "/libsqlcipher.so");
                isFound = isFound && sqlcipherLibFile.exists();
                sqlcipherAvailable.set(isFound);
            } catch (Exception e) {
                LogUtil.e(TAG, "sqlcipher class not found");
            }
        }
        return sqlcipherAvailable.get();
    }

    /**
     * True only when the WCDB class loads and SystemUtil.isMemoryOptimization reports true; when
     * the class is missing, the flag keeps its last value, which starts as false.
     */
    protected static boolean isWcdbAvailable() {
        try {
            Class.forName("com.tencent.wcdb.database.SQLiteOpenHelper");
            wcdbAvailable.set(SystemUtil.isMemoryOptimization(TrackerConfigImpl.getInstance().getContext()));
        } catch (Exception e) {
            LogUtil.e(TAG, "wcdb class not found");
        }
        return wcdbAvailable.get();
    }
}
