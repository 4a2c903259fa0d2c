package com.evmerel.cloud.backupsdk.api;

/**
 * Passed to sendList; the transport calls onDone once it has handled the list.
 */
public interface Done {
    void onDone();
}
