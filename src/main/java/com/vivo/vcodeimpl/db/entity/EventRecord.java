package com.vivo.vcodeimpl.db.entity;

/**
 * A stored event as the uploader sends it: content is the JSON text of a SingleEvent.
 */
public interface EventRecord {
    String getContent();

    String getEventId();

    String getNo();

    String getRid();

    String getMs();

    /**
     * Milliseconds since the epoch; the stores compare it with System.currentTimeMillis.
     */
    long getEventTime();

    /**
     * JSON text of the VersionInfo the event was recorded under.
     */
    String getVersionInfo();
}
