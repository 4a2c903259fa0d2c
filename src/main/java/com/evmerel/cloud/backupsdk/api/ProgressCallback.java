/*
 * Receives an int progress value; Transport registers these callbacks per module id.
 */
package com.evmerel.cloud.backupsdk.api;

public interface ProgressCallback {

    void onProgress(int progress);
}
