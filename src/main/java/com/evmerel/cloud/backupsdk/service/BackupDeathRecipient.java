package com.evmerel.cloud.backupsdk.service;

import android.os.IBinder;

/**
 * binderDied does nothing, so linking this recipient only registers interest and never reacts to
 * death.
 */
public class BackupDeathRecipient implements IBinder.DeathRecipient {
    @Override
    public void binderDied() {
        // nothing to do when the remote side dies
    }
}
