/*
 * Receives one DataInfo item; Transport.sendObject delivers items for a module id through it.
 */
package com.evmerel.cloud.backupsdk.api;

import com.evmerel.cloud.backupsdk.info.DataInfo;

public interface ItemCallback {

    void onItem(DataInfo dataInfo);
}
