/*
 * Holds one module event as the bean that FastJsonUtils turns into the JSON text kept in the store
 * and JsonUtil reads back. Each field carries an explicit JSONField name, so the stored keys stay
 * fixed even if a Java field is renamed.
 */
package com.vivo.vcode.bean;

import com.vivo.vcode.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * One event of a module: what happened (eventId), when it started, how long it took and its
 * parameters. Kept as JSON text in the store, under the names below.
 */
public class SingleEvent {
    @JSONField(name = "moduleId")
    private String moduleId;
    @JSONField(name = "eventId")
    private String eventId;
    @JSONField(name = "startTime")
    private long startTime;
    @JSONField(name = "duration")
    private long duration;
    @JSONField(name = "params")
    private Map<String, String> params;
    /**
     * The constructor never sets this, so it stays null until setRid is called; FastJsonUtils
     * leaves null fields out, so the stored text then has no "rid" key.
     */
    @JSONField(name = "rid")
    private String rid;

    public SingleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        // Keeps the caller's map itself, not a copy, so later changes to that map show in this
        // event.
        this.params = params;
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

    public long getDuration() {
        return duration;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    @Override
    public String toString() {
        // rid is not printed.
        return "SingleEvent{" + moduleId + ", " + eventId + ", st=" + startTime + ", d=" + duration + ", " + params + '}';
    }
}
