/*
 * Receives a RestoreModuleInfo; Transport.requestInfo reports its result through this handler.
 */
package com.evmerel.cloud.backupsdk.api;

import com.evmerel.cloud.backupsdk.module.RestoreModuleInfo;

public interface ResultHandler {

    void onResult(RestoreModuleInfo moduleInfo);
}
