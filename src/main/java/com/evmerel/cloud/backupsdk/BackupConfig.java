/*
 * Holds the Transport used for backup data.
 */
package com.evmerel.cloud.backupsdk;

import com.evmerel.cloud.backupsdk.api.Transport;

public class BackupConfig {

    private Transport backupData;

    public void setBackupData(Transport transport) {
        // Null is ignored, so a transport once set can only be replaced.
        if (transport == null) {
            return;
        }
        backupData = transport;
    }

    public Transport getBackupData() {
        return backupData;
    }
}
