/*
 * Records the environment a backup was taken in: data resolve versions, app and library versions,
 * device model, identifiers, region, language, time and extra info. toJson writes each field under
 * its name prefixed with m (openid becomes mOpenid), and fromJson reads the same keys back, so a
 * value survives a round trip. The Builder only sets resolveVersion; the other fields are filled
 * by fromJson alone.
 */
package com.evmerel.cloud.backupsdk.info;

import com.evmerel.cloud.backupsdk.util.JsonUtil2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 备份环境信息.
 */
public class BackupEnvInfo {

    /**
     * 备份数据的Resolve结构版本
     */
    private int resolveVersion;

    /**
     * 备份时所支持数据最小的结构版本
     */
    private int minRsvVerWhenRestore;

    /**
     * 备份时的用户标示
     */
    private String openid;

    /**
     * 备份时程序的版本号
     */
    private int appVerCode;

    /**
     * 备份时程序的版本名称
     */
    private String appVerName;

    /**
     * 备份时lib的版本
     */
    private int ardVersion;

    /**
     * 手机型号
     */
    private String model;

    /**
     * 备份时ROM版本
     */
    private int romVersion;

    /**
     * 手机厂商
     */
    private String deviceType;

    /**
     * 备份时android系统版本
     */
    private String sysVersion;

    /**
     * 备份时的设备ID
     */
    private String imei;

    /**
     * 备份设备的emmc_id
     */
    private String emmcId;

    /**
     * vaid 设备标识符
     */
    private String vaid;

    /**
     * oaid 手机的唯一设备标识符
     */
    private String oaid;

    /**
     * aaid 手机的唯一设备标识符
     */
    private String aaid;

    /**
     * 备份时的区域
     */
    private String region;

    /**
     * 备份时的语言
     */
    private String language;

    /**
     * 备份时间
     */
    private long backupTime;

    /**
     * 扩展信息
     */
    private String extraInfo;

    /**
     * A new instance has every numeric field at 0 and every string field at null until fromJson or
     * setResolveVersion changes it.
     */
    public BackupEnvInfo() {
    }

    public int getResolveVersion() {
        return resolveVersion;
    }

    public void setResolveVersion(int version) {
        resolveVersion = version;
    }

    public int getMinRsvVerWhenRestore() {
        return minRsvVerWhenRestore;
    }

    /**
     * With org.json, putting a null value removes the key, so string fields that are still null do
     * not appear in the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mResolveVersion", resolveVersion);
        json.put("mMinRsvVerWhenRestore", minRsvVerWhenRestore);
        json.put("mOpenid", openid);
        json.put("mAppVerCode", appVerCode);
        json.put("mAppVerName", appVerName);
        json.put("mArdVersion", ardVersion);
        json.put("mModel", model);
        json.put("mRomVersion", romVersion);
        json.put("mDeviceType", deviceType);
        json.put("mSysVersion", sysVersion);
        json.put("mImei", imei);
        json.put("mEmmcId", emmcId);
        json.put("mVaid", vaid);
        json.put("mOaid", oaid);
        json.put("mAaid", aaid);
        json.put("mRegion", region);
        json.put("mLanguage", language);
        json.put("mBackupTime", backupTime);
        json.put("mExtraInfo", extraInfo);
        return json;
    }

    /**
     * A null json returns this unchanged. Otherwise every field is overwritten, with 0 or 0L
     * passed as the fallback for numeric keys. Values absent from the object therefore replace
     * earlier ones rather than keeping them.
     */
    public BackupEnvInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return this;
        }
        resolveVersion = JsonUtil2.getInt("mResolveVersion", json, 0);
        // minRsvVerWhenRestore has no setter, so this read is the only place it gets a value.
        minRsvVerWhenRestore = JsonUtil2.getInt("mMinRsvVerWhenRestore", json, 0);
        openid = JsonUtil2.getString("mOpenid", json);
        appVerCode = JsonUtil2.getInt("mAppVerCode", json, 0);
        appVerName = JsonUtil2.getString("mAppVerName", json);
        ardVersion = JsonUtil2.getInt("mArdVersion", json, 0);
        model = JsonUtil2.getString("mModel", json);
        romVersion = JsonUtil2.getInt("mRomVersion", json, 0);
        deviceType = JsonUtil2.getString("mDeviceType", json);
        sysVersion = JsonUtil2.getString("mSysVersion", json);
        imei = JsonUtil2.getString("mImei", json);
        emmcId = JsonUtil2.getString("mEmmcId", json);
        vaid = JsonUtil2.getString("mVaid", json);
        oaid = JsonUtil2.getString("mOaid", json);
        aaid = JsonUtil2.getString("mAaid", json);
        region = JsonUtil2.getString("mRegion", json);
        language = JsonUtil2.getString("mLanguage", json);
        backupTime = JsonUtil2.getLong("mBackupTime", json, 0L);
        extraInfo = JsonUtil2.getString("mExtraInfo", json);
        return this;
    }

    /**
     * Wraps one BackupEnvInfo created up front; each setter call mutates that same object.
     */
    public static class Builder {
        private final BackupEnvInfo mInfo;

        public Builder() {
            mInfo = new BackupEnvInfo();
        }

        /**
         * Description: 构建BackupEnvInfo 对象方法.
         */
        public BackupEnvInfo build() {
            // Returns the builder's own instance rather than a copy, so builder calls made after
            // build still change the returned object.
            return mInfo;
        }

        /**
         * Description: 构建时设置相关参数方法.
         *
         * @param version 当前版本号
         */
        public Builder resolveVersion(int version) {
            mInfo.setResolveVersion(version);
            return this;
        }
    }
}
