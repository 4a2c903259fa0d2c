/*
 * Receives a list of ModuleInfo; Transport.setListener takes an implementation of it.
 */
package com.evmerel.cloud.backupsdk.api;

import java.util.List;

import com.evmerel.cloud.backupsdk.module.ModuleInfo;

public interface ListCallback {

    void onItems(List<ModuleInfo> moduleInfos);
}
