package com.evmerel.cloud.backupsdk.api;

/**
 * Completion type passed to sendList; it declares no methods.
 */
public interface Done {
}
