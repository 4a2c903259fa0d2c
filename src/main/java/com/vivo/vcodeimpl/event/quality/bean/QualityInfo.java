/*
 * Holds one module's quality record for a day: plain fields for the settings it was counted under,
 * single counters that only grow by one, and nested tallies. The nested tallies are six CountInfo
 * objects and two NetworkUsedInfo byte tallies, one for Wi-Fi and one for mobile data. The getters
 * hand out the live nested objects, so callers add to them in place rather than replacing them.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A module's quality counters of one day, with the settings they were counted under. Kept in the
 * day's cache file and sent as the module's quality event on a later day.
 */
public class QualityInfo {
    private String moduleId;
    private String appModuleId;
    private long currentStorageSum;
    private long delayUploadTime;
    private int triggerUploadSize;
    private int saveNumThreshold;
    private int frequent;
    private long dataThreshold;
    private long wifiThreshold;
    private long fileDataThreshold;
    private long fileWifiThreshold;
    /**
     * Starts at -1 until setAlertReason is called; any later call replaces the value.
     */
    private int alertReason = -1;
    /**
     * Grows only through onEventTriggerIncrease, one per call. uploadSuccessSum has only a setter,
     * so whatever sets it decides its value.
     */
    private long eventTriggerSum;
    private long uploadSuccessSum;
    /**
     * Events sent or stored at once (operation types), in total and recorded today.
     */
    private long fsCum;
    private long fsTd;
    private long threadCount;
    private CountInfo discardInfo = new CountInfo();
    private CountInfo uploadFailureInfo = new CountInfo();
    private CountInfo paramFailureInfo = new CountInfo();
    private CountInfo cryptFailureInfo = new CountInfo();
    private CountInfo configFailureInfo = new CountInfo();
    private CountInfo moduleFailureInfo = new CountInfo();
    private NetworkUsedInfo wifiUsed = new NetworkUsedInfo();
    private NetworkUsedInfo dataUsed = new NetworkUsedInfo();

    /**
     * Counts by type.
     */
    public static class CountInfo {
        private long total;
        private Map<String, Long> types = new HashMap<>();

        /**
         * False when nothing was added (amount below 1).
         */
        public boolean onIncrease(int type, long amount) {
            // Zero and negative amounts are refused, so neither total nor any type's sum ever
            // shrinks. For example, onIncrease(3, 0) returns false and leaves both total and the
            // "3" entry as they were.
            if (amount <= 0) {
                return false;
            }
            total += amount;
            String key = String.valueOf(type);
            Long sum = types.get(key);
            // Example: onIncrease(3, 2) and then onIncrease(3, 5) leave types {"3": 7} and total
            // 7. A later onIncrease(4, 1) adds "4": 1 and raises total to 8.
            types.put(key, sum == null ? amount : sum + amount);
            return true;
        }

        public long getTotal() {
            return total;
        }
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setAppModuleId(String appModuleId) {
        this.appModuleId = appModuleId;
    }

    public void setCurrentStorageSum(long currentStorageSum) {
        this.currentStorageSum = currentStorageSum;
    }

    public void setDelayUploadTime(long delayUploadTime) {
        this.delayUploadTime = delayUploadTime;
    }

    public void setTriggerUploadSize(int triggerUploadSize) {
        this.triggerUploadSize = triggerUploadSize;
    }

    public void setSaveNumThreshold(int saveNumThreshold) {
        this.saveNumThreshold = saveNumThreshold;
    }

    public void setFrequent(int frequent) {
        this.frequent = frequent;
    }

    public void setDataThreshold(long dataThreshold) {
        this.dataThreshold = dataThreshold;
    }

    public void setWifiThreshold(long wifiThreshold) {
        this.wifiThreshold = wifiThreshold;
    }

    public void setFileDataThreshold(long fileDataThreshold) {
        this.fileDataThreshold = fileDataThreshold;
    }

    public void setFileWifiThreshold(long fileWifiThreshold) {
        this.fileWifiThreshold = fileWifiThreshold;
    }

    public int getAlertReason() {
        return alertReason;
    }

    public void setAlertReason(int alertReason) {
        this.alertReason = alertReason;
    }

    /**
     * Each call adds exactly one. A long counter cannot overflow at any realistic event rate.
     */
    public void onEventTriggerIncrease() {
        eventTriggerSum++;
    }

    public long getUploadSuccessSum() {
        return uploadSuccessSum;
    }

    /**
     * Overwrites rather than adds, unlike the counters that only grow by one per call.
     */
    public void setUploadSuccessSum(long uploadSuccessSum) {
        this.uploadSuccessSum = uploadSuccessSum;
    }

    public void onFsCum() {
        fsCum++;
    }

    public void onFsTd() {
        fsTd++;
    }

    public void onThreadCountIncrease() {
        threadCount++;
    }

    /**
     * Returns the record's own tally, not a copy, so onIncrease on the result changes this record.
     * The other five failure getters below work the same way.
     */
    public CountInfo getDiscardInfo() {
        return discardInfo;
    }

    public CountInfo getUploadFailureInfo() {
        return uploadFailureInfo;
    }

    public CountInfo getParamFailureInfo() {
        return paramFailureInfo;
    }

    public CountInfo getCryptFailureInfo() {
        return cryptFailureInfo;
    }

    public CountInfo getConfigFailureInfo() {
        return configFailureInfo;
    }

    public CountInfo getModuleFailureInfo() {
        return moduleFailureInfo;
    }

    /**
     * Wi-Fi bytes and mobile-data bytes are kept in separate tallies. A caller chooses one by
     * network type before adding.
     */
    public NetworkUsedInfo getWifiUsed() {
        return wifiUsed;
    }

    public NetworkUsedInfo getDataUsed() {
        return dataUsed;
    }
}
