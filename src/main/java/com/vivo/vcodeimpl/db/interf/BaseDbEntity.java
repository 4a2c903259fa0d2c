/*
 * Base for rows stored in the event databases. Each entity carries an id, event and module ids, an
 * event time, a delay and a rid, mapped to fixed JSON keys through fastjson annotations, and each
 * subclass names its own type through getType. Callers run checkValid to reject entities that have
 * an empty event or module id.
 */
package com.vivo.vcodeimpl.db.interf;

import android.text.TextUtils;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

public abstract class BaseDbEntity {
    @JSONField(name = "_id")
    protected int id;

    @JSONField(name = "eventId")
    protected String eventId;

    @JSONField(name = "moduleId")
    protected String moduleId;

    @JSONField(name = "eventTime")
    protected long eventTime;

    @JSONField(name = "delayTime")
    protected int delayTime;

    @JSONField(name = "rid")
    protected String rid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public abstract String getType();

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Widens the stored int delay to long; the setter takes only int, so values stay within int
     * range.
     */
    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String value) {
        this.rid = value;
    }

    /**
     * Never returns false: a null or empty eventId or moduleId is logged and then thrown as a
     * NullPointerException, and otherwise the result is true.
     */
    public final boolean checkValid() {
        if (TextUtils.isEmpty(this.eventId) || TextUtils.isEmpty(this.moduleId)) {
            LogUtil.e(RuleUtil.genTag(this.getClass()), "db entity invalid!!!");
            throw new NullPointerException("db entity, moduleId or eventId should not be null!");
        }
        return true;
    }
}
