/*
 * Carries one trace step: its session and trace ids, network limit, three parameter maps, size,
 * start time and a few record fields, each under the JSON key its JSONField gives. It takes module
 * id, event id, rid and row id from BaseDbEntity. It reports the fixed type "trace" and builds its
 * upload content in getContent from only part of these fields.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodeimpl.db.entity.EventRecord;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

import java.util.Map;

/**
 * A trace event as a row of its module's "trace_event_" table.
 */
public class TraceDbEntity extends BaseDbEntity implements EventRecord {
    @JSONField(name = "sid")
    private String sessionId;
    @JSONField(name = "tid")
    private String traceId;
    @JSONField(name = "setup")
    private boolean setup;
    /**
     * 0: sent on any network; 1: only on Wi-Fi.
     */
    @JSONField(name = "netLimit")
    private int netLimit;
    /**
     * Nothing here checks it for null; getContent hands it to the uploaded event as it stands.
     */
    @JSONField(name = "params")
    private Map<String, String> params;
    @JSONField(name = "pierceParams")
    private Map<String, String> pierceParams;
    @JSONField(name = "preParams")
    private Map<String, String> preParams;
    @JSONField(name = "size")
    private long size;
    @JSONField(name = "ms")
    private String ms;
    @JSONField(name = "no")
    private String no;
    @JSONField(name = "versionInfo")
    private String versionInfo;
    /**
     * This is the time getContent gives the event; its setter is named setstartTime.
     */
    @JSONField(name = "st")
    private long startTime;

    @Override
    public String getType() {
        // Fixed for every instance, whatever its module or event.
        return "trace";
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean isSetup() {
        return setup;
    }

    public void setSetup(boolean setup) {
        this.setup = setup;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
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

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public Map<String, String> getPreParams() {
        return preParams;
    }

    public void setPreParams(Map<String, String> preParams) {
        this.preParams = preParams;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    @Override
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    @Override
    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setstartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The trace step as the single event the uploader sends: its start time and parameters, no
     * duration.
     */
    @Override
    public String getContent() {
        // Only the module id, event id, start time, params and rid reach the JSON. Session and
        // trace ids, network limit, size and the pierce and pre params are left out. The string is
        // built anew on each call, so later changes to the fields show in the next call.
        SingleEvent event = new SingleEvent(moduleId, eventId, startTime, 0L, params);
        event.setRid(rid);
        return FastJsonUtils.toJsonString(event);
    }
}
