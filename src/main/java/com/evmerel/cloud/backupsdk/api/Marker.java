package com.evmerel.cloud.backupsdk.api;

/**
 * Marker type passed to sendAck; it declares no methods.
 */
public interface Marker {
}
