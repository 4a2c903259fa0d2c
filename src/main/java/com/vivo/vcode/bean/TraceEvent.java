package com.vivo.vcode.bean;

import java.util.Map;

/**
 * A step of a user's path through a module (eventId) with its parameters; its start time is the
 * moment it is made.
 */
public class TraceEvent {
    private final String moduleId;
    private final String eventId;
    private final long startTime;
    private Map<String, String> params;
    /**
     * Parameters carried on to the next steps of the same trace.
     */
    private Map<String, String> pierceParams;
    private String rid;

    /**
     * params is kept as given, not copied, so later changes to the caller's map show in the event.
     */
    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params;
        // Taken at construction, so each step is timed from when it is made.
        this.startTime = System.currentTimeMillis();
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    @Override
    public String toString() {
        // pierceParams and rid are not part of this text.
        return "TraceEvent{" + moduleId + ", " + eventId + ", st=" + startTime + ", " + params + '}';
    }
}
