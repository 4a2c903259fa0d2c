package com.vivo.vcode.bean;

import java.util.Map;

/**
 * An event the SDK sends on the app's behalf (launch, exit, page exposure); it is stored and sent
 * as a single event starting when it is made.
 */
public class PublicEvent {
    private final String moduleId;
    private final String eventId;
    private final Map<String, String> params;
    private final long startTime;

    public PublicEvent(String moduleId, String eventId, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params;
        this.startTime = System.currentTimeMillis();
    }

    public SingleEvent toSingleEvent() {
        // The duration is always 0, and the start time is when this event was made, not when it is
        // converted.
        return new SingleEvent(moduleId, eventId, startTime, 0L, params);
    }
}
