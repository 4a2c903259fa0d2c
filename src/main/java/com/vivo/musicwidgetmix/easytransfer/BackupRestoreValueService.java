/*
 * Service entry point whose onCreate only defers to EasyTransferService.
 */
package com.vivo.musicwidgetmix.easytransfer;

import com.vivo.easytransfer.service.EasyTransferService;

public class BackupRestoreValueService extends  EasyTransferService {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
