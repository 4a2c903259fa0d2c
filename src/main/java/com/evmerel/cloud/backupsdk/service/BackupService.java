/*
 * Runs the backup SDK's bound service: on creation it registers itself with SdkContext and builds
 * one BackupServiceImpl, and each bind wraps that same implementation in a new BackupServiceBinder
 * watched by a BackupDeathRecipient. Unbind unlinks the recipient, and destroy drops all three
 * references.
 */
package com.evmerel.cloud.backupsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evmerel.cloud.backupsdk.binder.BackupServiceBinder;
import com.evmerel.cloud.backupsdk.binder.BackupServiceImpl;
import com.evmerel.cloud.backupsdk.callback.ResultCallback;
import com.evmerel.cloud.backupsdk.api.SdkContext;
import com.evmerel.cloud.backupsdk.util.Logger;

public class BackupService extends Service {
    private ResultCallback manager;
    private BackupServiceBinder binder;
    private BackupDeathRecipient deathRecipient;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册context
        SdkContext.getInstance().register(this);
        manager = new BackupServiceImpl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public synchronized IBinder onBind(Intent t) {
        // Each bind overwrites the stored binder and recipient, so a later onUnbind only unlinks
        // the most recent pair.
        deathRecipient = new BackupDeathRecipient();
        binder = new BackupServiceBinder(this, manager);
        try {
            binder.linkToDeath(deathRecipient, 0);
        } catch (Exception e) {
            Logger.error("BackupService", "linkToDeath exception, " + e);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Both fields are null if unbind arrives without a prior bind or after onDestroy has
        // cleared them.
        if (binder != null && deathRecipient != null) {
            try {
                binder.unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                Logger.error("BackupService", "unlinkToDeath exception, " + e);
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放资源
        manager = null;
        deathRecipient = null;
        binder = null;
    }
}
