package com.evmerel.cloud.backupsdk.api;

/**
 * Passed to sendAck; the transport calls onAck once it has handled the request.
 */
public interface Marker {
    void onAck();
}
