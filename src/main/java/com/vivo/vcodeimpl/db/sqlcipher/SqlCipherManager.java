/*
 * Supplies the key for the encrypted event databases and opens them through SQLCipher or WCDB.
 * init loads the SQLCipher native libraries and sets up the database key once. The key is held in
 * the static cachedKey and is rebuilt lazily whenever it is null. On API 23 and later the key is
 * stored wrapped by an AES-GCM key in the Android keystore, with the wrapped value and IV kept
 * through IdentifierStore; below that it is stored there unwrapped. Unexpected open failures are
 * counted per database name, and the third one deletes that database, either through the helper or
 * directly.
 */
package com.vivo.vcodeimpl.db.sqlcipher;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.support.Log;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.data.store.IdentifierStore;
import com.vivo.vcodeimpl.db.sqlcipher.base.SqlCipherDbHelper;
import com.vivo.vcodeimpl.util.DbPathProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherManager {
    private static final String TAG = RuleUtil.genTag(SqlCipherManager.class);
    /**
     * Counts failed initKey attempts; it is never reset, so the retries are spent once per
     * process.
     */
    private static final AtomicInteger initRetryCount = new AtomicInteger(0);

    /**
     * Base64 database key with line breaks removed; null until initKey succeeds, and shared by all
     * open methods.
     */
    private static String cachedKey = null;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Falls back to initKey when no key is cached, which also covers callers that skipped init; it
     * can still return null when key setup fails.
     */
    private static String getCachedKey(Context context) {
        if (cachedKey == null) {
            initKey(context);
        }
        return cachedKey;
    }

    private SqlCipherManager() {

    }

    /**
     * Runs the library load and key setup at most once per process; later calls return at once,
     * whatever the first call's outcome.
     */
    public static synchronized void init(Context context) {
        if (!initialized.getAndSet(true)) {
            loadLibraries(context);
            initKey(context);
            LogUtil.d(TAG, "SqlCipherUtils init");
        }
    }

    private static boolean loadLibraries(Context context) {

        LogUtil.i(TAG, "load sqlCipher so ");

        try {
            SQLiteDatabase.loadLibs(context);
            return true;
        } catch (UnsatisfiedLinkError e) {
            // A link error saying the library is already opened by a ClassLoader means the .so is
            // already loaded, so it counts as success. Any other link error, or one with no
            // message, is a failure.
            if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("already opened by ClassLoader")) {
                LogUtil.e(TAG, "load sqlCipher so error", e);
                return false;
            }

            LogUtil.i(TAG, "load sqlCipher so already loaded", e);
            return true;
        }
    }

    /**
     * Returns null when init has not run, when no key is available, or when opening throws. An
     * IllegalStateException is only logged, while any other exception counts toward deleting this
     * database through handleDbError.
     */
    public static SQLiteDatabase openWritableDatabase(Context context, SqlCipherDbHelper dbHelper) {

        if (!initialized.get()) {
            return null;
        }

        SQLiteDatabase db = null;
        String cachedKey = getCachedKey(context);

        if (cachedKey == null) {
            return null;
        }

        try {
            db = dbHelper.getWritableDatabase(cachedKey);

        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "getWritableDatabase error  ", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "getWritableDatabase Unexpected error  ", e);
            handleDbError(dbHelper);
        }

        return db;
    }

    /**
     * Same rules as openWritableDatabase, but goes through getReadableDatabase and shares the same
     * per-database error counters.
     */
    public static SQLiteDatabase openReadableDatabase(Context context, SqlCipherDbHelper dbHelper) {

        if (!initialized.get()) {
            return null;
        }

        SQLiteDatabase db = null;

        String cachedKey = getCachedKey(context);

        if (cachedKey == null) {
            return null;
        }

        try {
            db = dbHelper.getReadableDatabase(cachedKey);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "getReadableDatabase error  ", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "getReadableDatabase Unexpected error  ", e);
            handleDbError(dbHelper);
        }

        return db;
    }

    private static synchronized void initKey(Context context) {

        String keyId = "sqlCipher-" + context.getPackageName().toUpperCase();

        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SecretKey key = (SecretKey) ks.getKey(keyId, null);

                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

                String ksKey = IdentifierStore.instance.getKey();
                String ksIv = IdentifierStore.instance.getIv();

                // Keystore 中的密钥与本地保存的密文/IV 不一致时，清理后重新生成
                boolean useExistingKey = key != null;
                // The keystore key and the stored key/IV pair must both exist or both be absent.
                // If both exist, the key is reused. If both are absent, a new key is generated
                // without a reset. Any mix means the stored data cannot be unwrapped, so the
                // database files and the key directory are wiped before a new key is made.
                if (useExistingKey != (!TextUtils.isEmpty(ksKey) && !TextUtils.isEmpty(ksIv))) {
                    useExistingKey = false;
                    resetKeyAndDatabases(context);
                }

                if (useExistingKey) {
                    // The stored IV, with a 128-bit tag length, prepares decryption of the stored
                    // wrapped key at the shared step below.
                    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.decode(ksIv, 0)));
                } else {
                    LogUtil.d(TAG, "create key");
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                    keyGenerator.init(256);

                    key = keyGenerator.generateKey();
                    ks.setEntry(keyId, new KeyStore.SecretKeyEntry(key),
                            new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                    .build());

                    // Encrypt mode without parameters lets the provider pick a fresh IV, which
                    // getCipherParameters then reads back.
                    cipher.init(Cipher.ENCRYPT_MODE, key);

                    AlgorithmParameters params = getCipherParameters(cipher, KeyProperties.KEY_ALGORITHM_AES
                            + '/' + KeyProperties.BLOCK_MODE_GCM + '/' + KeyProperties.ENCRYPTION_PADDING_NONE);

                    // Returning here leaves cachedKey unset, so the open methods return null and
                    // the next getCachedKey tries again.
                    if (params == null) {
                        return;
                    }
                    AlgorithmParameterSpec spec = params.getParameterSpec(GCMParameterSpec.class);
                    ksIv = Base64.encodeToString(((GCMParameterSpec) spec).getIV(), 0);

                    // Wraps the generated key's encoded form and stores the ciphertext and IV as
                    // Base64 text, so a later run can unwrap it with the keystore key.
                    ksKey = Base64.encodeToString(cipher.doFinal(key.getEncoded()), 0);
                    IdentifierStore.instance.setKey(ksKey);
                    IdentifierStore.instance.setIv(ksIv);

                    // Switches the same cipher to decryption with the IV just used, so the shared
                    // step below decrypts the value just stored, as the reuse path does.
                    cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
                }

                // Both paths meet here: the stored ciphertext is decrypted, and the plaintext
                // bytes are re-encoded as Base64 text to serve as the database key.
                ksKey = new String(Base64.encode(cipher.doFinal(Base64.decode(ksKey, 0)), 0), StandardCharsets.UTF_8
                );
                cachedKey = ksKey;
            } else {
                // Below API 23 there is no keystore wrapping: the Base64 text of a random 256-bit
                // AES key is stored and used as is. A missing key wipes the old databases first,
                // since they could not be opened with a new one.
                String ksKey = IdentifierStore.instance.getKey();

                if (TextUtils.isEmpty(ksKey)) {
                    resetKeyAndDatabases(context);
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                    keyGenerator.init(256);
                    ksKey = new String(Base64.encode(keyGenerator.generateKey().getEncoded(), 0), StandardCharsets.UTF_8
                    );
                    IdentifierStore.instance.setKey(ksKey);
                }

                cachedKey = ksKey;
            }

            // Android Base64 with default flags breaks lines with newline characters, so stripping
            // them and trimming keeps the key text the same between runs.
            cachedKey = cachedKey.replaceAll("\n", "");
            cachedKey = cachedKey.trim();
        } catch (Exception e) {
            LogUtil.e(TAG, "initKey error ", e);
            if (initRetryCount.get() < 3) {
                initRetryCount.getAndIncrement();
                initKey(context);
            } else {
                IdentifierStore.instance.setIv("");
                IdentifierStore.instance.setKey("");
            }
        }
    }

    /**
     * Called before a new key is generated, since files encrypted under the old key could not be
     * opened with the new one.
     */
    private static void resetKeyAndDatabases(Context context) {
        deleteDatabaseFiles(context);
        clearKeyDirectory();
    }

    /**
     * Deletes only files directly inside the key directory; a missing directory or a failed
     * listing that returns null leaves nothing to do.
     */
    private static void clearKeyDirectory() {
        String keyDirectory = DbPathProvider.getKeyDirectory();
        File keyDirFile = new File(keyDirectory);
        if (!keyDirFile.exists()) {
            return;
        }
        File[] keyFiles = keyDirFile.listFiles();
        if (keyFiles == null) {
            return;
        }
        for (File file : keyFiles) {
            file.delete();
        }
    }

    /**
     * Removes each of the three event databases under its plain name and under the per-process
     * name from SystemUtil.getProcessDBName. An exception skips the rest of its own group but not
     * the other group.
     */
    private static void deleteDatabaseFiles(Context context) {
        LogUtil.i(TAG, "sqlCipher key not match delete db");

        File singleEventDBFile = context.getDatabasePath("VCodeSingleEvent.db");
        File traceEventDBFile = context.getDatabasePath("VCodeTraceEvent.db");
        File fileEventDBFile = context.getDatabasePath("VCodeFileEvent.db");

        try {
            singleEventDBFile.delete();
            traceEventDBFile.delete();
            fileEventDBFile.delete();
        } catch (Exception e) {
            LogUtil.i(TAG, "delete db error" + e);
        }

        File oldSingleEventDBFile = context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeSingleEvent.db"));
        File oldTraceEventDBFile = context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeTraceEvent.db"));
        File oldFileEventDBFile = context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeFileEvent.db"));

        try {
            oldSingleEventDBFile.delete();
            oldTraceEventDBFile.delete();
            oldFileEventDBFile.delete();
        } catch (Exception e) {
            LogUtil.i(TAG, "delete db error" + e);
        }
    }

    /**
     * On API 23 and below, when the transformation is AES/GCM/NoPadding but the cipher's
     * parameters are not named GCM, builds GCM parameters from the cipher's IV with a 128-bit tag,
     * so the caller can read them as a GCMParameterSpec.
     */
    private static AlgorithmParameters getCipherParameters(Cipher cipher, String transformation) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        if (cipher == null) {
            return null;
        } else {
            AlgorithmParameters result = cipher.getParameters();
            boolean gcm = (KeyProperties.KEY_ALGORITHM_AES + '/' + KeyProperties.BLOCK_MODE_GCM + '/'
                    + KeyProperties.ENCRYPTION_PADDING_NONE).equalsIgnoreCase(transformation)
                    && !"GCM".equalsIgnoreCase(result.getAlgorithm());
            if (Build.VERSION.SDK_INT <= 23 && gcm) {
                result = AlgorithmParameters.getInstance("GCM");
                result.init(new GCMParameterSpec(128, cipher.getIV()));
            }

            return result;
        }
    }

    /**
     * Per-database failure counters shared by both error handlers and never reset, so once one
     * reaches 3, every later failure also deletes that database.
     */
    private static final AtomicInteger singleEventErrorCount = new AtomicInteger();
    private static final AtomicInteger traceEventErrorCount = new AtomicInteger();
    private static final AtomicInteger fileEventErrorCount = new AtomicInteger();

    /**
     * Opens through WCDB with SQLCipher version 3 settings and 1024-byte pages. Unlike the other
     * open methods it does not require init, because the key is set up lazily. Any exception
     * returns null and counts toward deleting the file.
     */
    public static com.tencent.wcdb.database.SQLiteDatabase openOrCreateCipherDatabase(Context context, File dbFile, String dbName) {
        String cachedKey = getCachedKey(context);
        com.tencent.wcdb.database.SQLiteDatabase db = null;

        if (null == cachedKey) {
            return null;
        }

        try {
            db = com.tencent.wcdb.database.SQLiteDatabase.openOrCreateDatabase(
                    dbFile, getCachedKey(context).getBytes(), new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3), null, null);
            if (!TestUtil.isInnerTestMode()) {
                Log.setLogger(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " get database error", e);
            handleOpenError(dbFile, dbName);

        }

        return db;
    }

    /**
     * 打开数据库异常计数，达到上限后删除数据库
     *
     * @param dbHelper db
     */
    private static void handleDbError(SqlCipherDbHelper dbHelper) {
        // Worked case: the third unexpected error for VCodeTraceEvent.db raises its counter to 3
        // and deletes that database through the helper; names outside the three known databases
        // are ignored.
        switch (dbHelper.getDBName()) {
            case "VCodeSingleEvent.db":
                if (singleEventErrorCount.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    dbHelper.deleteDatabase();
                }
                break;

            case "VCodeTraceEvent.db":
                if (traceEventErrorCount.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    dbHelper.deleteDatabase();
                }
                break;

            case "VCodeFileEvent.db":
                if (fileEventErrorCount.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    dbHelper.deleteDatabase();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Counts the same way as handleDbError, but deletes the file directly because no helper is
     * available; a failed delete is ignored.
     */
    private static void handleOpenError(File dbFile, String dbName) {
        switch (dbName) {
            case "VCodeSingleEvent.db":
                if (singleEventErrorCount.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (dbFile != null) {
                        try {
                            if (dbFile.exists()) {
                                dbFile.delete();
                            }
                        } catch (Exception innerException) {

                        }
                    }
                }
                break;

            case "VCodeTraceEvent.db":
                if (traceEventErrorCount.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (dbFile != null) {
                        try {
                            if (dbFile.exists()) {
                                dbFile.delete();
                            }
                        } catch (Exception innerException) {

                        }
                    }
                }
                break;

            case "VCodeFileEvent.db":
                if (fileEventErrorCount.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (dbFile != null) {
                        try {
                            if (dbFile.exists()) {
                                dbFile.delete();
                            }
                        } catch (Exception innerException) {

                        }
                    }
                }
                break;

            default:
                break;
        }
    }
}
