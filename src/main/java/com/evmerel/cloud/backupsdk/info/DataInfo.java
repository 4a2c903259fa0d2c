/*
 * Describes one module's backed-up data: module id, byte size, record count, an attachment flag
 * and a nested BackupEnvInfo. toJson and fromJson use matching m-prefixed keys, nesting the
 * environment under mDataCompatInfo. isValid checks that the record is usable. The Builder fills a
 * single instance through the public setters.
 */
package com.evmerel.cloud.backupsdk.info;

import com.evmerel.cloud.backupsdk.util.JsonUtil2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 模块备份的数据信息.
 */
public class DataInfo {

    /**
     * 模块ID
     */
    private int moduleId;

    /**
     * 数据大小
     */
    private long dataSize;

    /**
     * 备份数据记录总数
     */
    private int dataCount;

    /**
     * 标记该模块是否有附属文件
     */
    private boolean hasAttachment;


    /**
     * 模块的兼容信息
     **/
    private BackupEnvInfo compatInfo;

    public DataInfo() {
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mModuleId", moduleId);
        json.put("mDataSize", dataSize);
        json.put("mDataCount", dataCount);
        json.put("mHasAttachment", hasAttachment);
        // A null compatInfo simply omits mDataCompatInfo instead of writing an empty object.
        if (compatInfo != null) {
            json.put("mDataCompatInfo", compatInfo.toJson());
        }
        return json;
    }

    public DataInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return this;
        }
        moduleId = JsonUtil2.getInt("mModuleId", json, 0);
        dataSize = JsonUtil2.getLong("mDataSize", json, 0L);
        dataCount = JsonUtil2.getInt("mDataCount", json, 0);
        hasAttachment = JsonUtil2.getBoolean("mHasAttachment", json);
        // A new BackupEnvInfo is always assigned. If the lookup yields null, its fromJson returns
        // the blank instance, so compatInfo is non-null but has resolveVersion 0, and isValid then
        // returns false.
        compatInfo = new BackupEnvInfo().fromJson(JsonUtil2.getJsonObject("mDataCompatInfo", json));
        return this;
    }

    /**
     * Every count must be positive. For example, moduleId 3, dataSize 1024 and dataCount 0 gives
     * false. A compatInfo with resolveVersion 0 also fails.
     */
    public boolean isValid() {
        return moduleId > 0 && dataSize > 0 && dataCount > 0 && compatInfo != null
                && compatInfo.getResolveVersion() > 0;
    }

    public void setModuleId(int id) {
        moduleId = id;
    }

    public void setDataSize(long size) {
        dataSize = size;
    }

    public void setDataCount(int count) {
        dataCount = count;
    }

    public void setHasAttachment(boolean has) {
        hasAttachment = has;
    }

    public BackupEnvInfo getCompatInfo() {
        return compatInfo;
    }

    public void setCompatInfo(BackupEnvInfo info) {
        compatInfo = info;
    }

    /**
     * build returns the same DataInfo the setters changed, not a copy.
     */
    public static class Builder {
        private final DataInfo mInfo;

        public Builder() {
            mInfo = new DataInfo();
        }

        public DataInfo build() {
            return mInfo;
        }

        public Builder moduleId(int id) {
            mInfo.setModuleId(id);
            return this;
        }

        public Builder dataSize(long size) {
            mInfo.setDataSize(size);
            return this;
        }

        public Builder dataCount(int count) {
            mInfo.setDataCount(count);
            return this;
        }

        public Builder hasAttachment(boolean has) {
            mInfo.setHasAttachment(has);
            return this;
        }

        public Builder compatInfo(BackupEnvInfo info) {
            mInfo.setCompatInfo(info);
            return this;
        }
    }
}
