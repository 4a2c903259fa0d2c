package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.easytransfer.binder.EasyTransferBinder;

/**
 * The service a transfer client binds to; a module's service extends it and names its
 * DataBackupRestore class in the "easyshare_transfer_key" meta-data.
 */
public class EasyTransferService extends Service {
    private EasyTransferBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, which runs before any onBind, so every bind returns this one binder
        // with its service already set.
        binder = new EasyTransferBinder();
        binder.setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
