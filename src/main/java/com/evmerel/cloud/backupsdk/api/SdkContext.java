/*
 * Holds the process-wide SDK setup in a lazily created singleton, guarded by double-checked
 * locking on a volatile field. It keeps the application Context and passes a Transport on to
 * BackupManager. getContext returns null until init or register(Context) has run.
 */
package com.evmerel.cloud.backupsdk.api;

import android.content.Context;

import com.evmerel.cloud.backupsdk.BackupManager;

public class SdkContext {
    private static volatile SdkContext instance;
    private static final byte[] lock = new byte[0];
    private Context context;

    public static SdkContext getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    /**
     * 已经废除，用register
     */
    @Deprecated
    public void init(Context context) {
        if (null == context) {
            throw new RuntimeException("init context is null!");
        }
        // Keeping the application context rather than the one passed in avoids holding on to a
        // short-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    public void register(Transport mTransport) {
        BackupManager.getInstance().setBackupData(mTransport);
    }

    /**
     * Takes the place of init: keeps the application context that getContext returns.
     */
    public void register(Context context) {
        init(context);
    }

    public Context getContext() {
        return context;
    }
}
