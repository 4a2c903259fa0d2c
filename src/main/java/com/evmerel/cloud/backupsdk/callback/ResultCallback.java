/*
 * Receives a result Bundle together with a BackupCallBackAidlToClient object.
 */
package com.evmerel.cloud.backupsdk.callback;

import android.os.Bundle;

import com.evmerel.cloud.backupsdk.aidl.BackupCallBackAidlToClient;

public interface ResultCallback {
    void onResult(Bundle bundle, BackupCallBackAidlToClient backupCallBackAidlToClient);
}
