/*
 * Process-wide singleton that keeps one BackupConfig and forwards setting and reading the backup
 * Transport to it.
 */
package com.evmerel.cloud.backupsdk;

import com.evmerel.cloud.backupsdk.api.Transport;

public class BackupManager {

    private final BackupConfig config;
    private volatile static BackupManager sInstance;
    private static byte[] LOCK = new byte[0];

    public static BackupManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check under the lock keeps two threads from each creating one.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new BackupManager();
                }
            }
        }
        return sInstance;
    }

    private BackupManager() {
        config = new BackupConfig();
    }

    public void setBackupData(Transport transport) {
        config.setBackupData(transport);
    }

    public Transport getBackupData() {
        return config.getBackupData();
    }
}
