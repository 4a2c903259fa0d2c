package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A named block of bytes a module reports (a file event); its start time is the moment it is
 * made.
 */
public class DataEvent {
    private final String moduleId;
    private final String eventId;
    private final String dataName;
    private final byte[] data;
    private final long startTime;
    private String rid;

    /**
     * The data array is kept as given, not copied, so later changes to it show in the event.
     */
    public DataEvent(String moduleId, String eventId, String dataName, byte[] data) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.dataName = dataName;
        this.data = data;
        // Taken at construction, so the time is when the event was made, not when it is stored or
        // sent.
        this.startTime = System.currentTimeMillis();
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDataName() {
        return dataName;
    }

    public byte[] getData() {
        return data;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The data's name and size, as the parameters its reports carry.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("name", dataName);
        // A null payload reports a size of 0 instead of failing.
        params.put("size", String.valueOf(data == null ? 0 : data.length));
        return params;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
