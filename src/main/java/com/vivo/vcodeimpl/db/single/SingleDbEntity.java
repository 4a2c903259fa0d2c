/*
 * Carries one single event between the single-event DAO and the uploader: the DAO writes its
 * fields to a table row and builds it back from one in queries. The JSONField names give the keys
 * used when fastjson serializes it.
 */
package com.vivo.vcodeimpl.db.single;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.db.entity.EventRecord;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

/**
 * A single event as a row of its module's "single_event_" table; content is the event's JSON.
 */
public class SingleDbEntity extends BaseDbEntity implements EventRecord {
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "no")
    private String no;
    @JSONField(name = "ms")
    private String ms;
    /**
     * 0: sent on any network; 1: only on Wi-Fi.
     */
    @JSONField(name = "netLimit")
    private int netLimit;
    /**
     * Stored in and read back from the size column as given; nothing here computes it.
     */
    @JSONField(name = "size")
    private long size;
    @JSONField(name = "versionInfo")
    private String versionInfo;
    /**
     * Kept in the row's st column, the same as its JSON key.
     */
    @JSONField(name = "st")
    private long startTime;

    @Override
    public String getType() {
        // Fixed type tag for every entity of this class.
        return "single";
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    @Override
    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
