package com.vivo.vcodeimpl.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How the SDK treats one module's events. A module starts with the defaults below; event
 * configs (upload flag, parameter list, automatic trigger, pages) exist only for the events a
 * module's settings name, so by default no event has one.
 */
public class ModuleConfig {
    private final String moduleId;
    private final String version;
    private final boolean reportDisabled;
    private final WorkingRules strategy = new WorkingRules();
    private final ReportConfig reportConfig = new ReportConfig();
    /**
     * Read from the app's threads and the core thread. Nothing in this class adds to it, so every
     * lookup gives null and callers fall back to their defaults.
     */
    private final Map<String, EventConfig> eventConfigs = new ConcurrentHashMap<>();

    public ModuleConfig(String moduleId) {
        this.moduleId = moduleId;
        // Every config starts at version "0" with reports on. Both are final, so they stay that
        // way for the config's life.
        this.version = "0";
        this.reportDisabled = false;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * The version of the settings the module works by; "0" for the defaults.
     */
    public String getVersion() {
        return version;
    }

    public boolean isReportDisabled() {
        return reportDisabled;
    }

    public WorkingRules getStrategy() {
        return strategy;
    }

    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    public EventConfig getEventConfig(String eventId) {
        // A null id gives null here, because ConcurrentHashMap.get throws on a null key.
        return eventId == null ? null : eventConfigs.get(eventId);
    }

    /**
     * Storage and upload limits.
     */
    public static class WorkingRules {
        /**
         * Past this many rows a table is pruned (see the DAOs).
         */
        private final int maxCount = 500;
        /**
         * An upload starts once this many rows wait; it is also the batch size.
         */
        private final int uploadThreshold = 50;
        /**
         * Minutes between the report job's runs.
         */
        private final int reportInterval = 30;
        /**
         * How long a stored event waits before it may be sent, in milliseconds.
         */
        private final long delayUploadTime = 0L;
        /**
         * Daily bytes the module may use on mobile data and on Wi-Fi, in total and for files;
         * past them the module is cut off for the day.
         */
        private final long dataThreshold = 5L * 1024 * 1024;
        /**
         * 50 MiB = 52,428,800 bytes on Wi-Fi in total.
         */
        private final long wifiThreshold = 50L * 1024 * 1024;
        /**
         * 2 MiB = 2,097,152 bytes of files on mobile data.
         */
        private final long fileDataThreshold = 2L * 1024 * 1024;
        /**
         * 20 MiB = 20,971,520 bytes of files on Wi-Fi.
         */
        private final long fileWifiThreshold = 20L * 1024 * 1024;

        public int getMaxCount() {
            return maxCount;
        }

        public int getUploadThreshold() {
            return uploadThreshold;
        }

        public int getReportInterval() {
            return reportInterval;
        }

        public long getDelayUploadTime() {
            return delayUploadTime;
        }

        public long getDataThreshold() {
            return dataThreshold;
        }

        public long getWifiThreshold() {
            return wifiThreshold;
        }

        public long getFileDataThreshold() {
            return fileDataThreshold;
        }

        public long getFileWifiThreshold() {
            return fileWifiThreshold;
        }
    }

    /**
     * Busy hours in which uploads are sampled at a rate (percent). A window whose start equals
     * its end covers the whole day; at rate 100 every upload goes out.
     */
    public static class ReportConfig {
        /**
         * With every start and end at hour 0, both windows cover the whole day. Both rates are
         * 100, so no upload is held back.
         */
        private final int screenOnBusyStartHour = 0;
        private final int screenOnBusyEndHour = 0;
        private final int chargingBusyStartHour = 0;
        private final int chargingBusyEndHour = 0;
        private final int screenOnReportRate = 100;
        private final int chargingReportRate = 100;

        public int getScreenOnBusyStartHour() {
            return screenOnBusyStartHour;
        }

        public int getScreenOnBusyEndHour() {
            return screenOnBusyEndHour;
        }

        public int getChargingBusyStartHour() {
            return chargingBusyStartHour;
        }

        public int getChargingBusyEndHour() {
            return chargingBusyEndHour;
        }

        public int getScreenOnReportRate() {
            return screenOnReportRate;
        }

        public int getChargingReportRate() {
            return chargingReportRate;
        }
    }

    /**
     * The settings of one event.
     */
    public static class EventConfig {
        /**
         * An event with a config is sent unless this is false.
         */
        private boolean enabled = true;
        /**
         * 0: an insert may start an upload; above 0 the event waits for the report job.
         */
        private int uploadFlag;
        private boolean paramCheckEnabled;
        private List<String> paramKeys = new ArrayList<>();
        /**
         * Parameters whose values are hashed before they are stored.
         */
        private List<String> desenKeys = new ArrayList<>();
        /**
         * "1" for an event the SDK sends by itself (launch, exit, exposure).
         */
        private String triggerType;
        /**
         * Each list starts empty, never null.
         */
        private List<PageConfig> pageConfigs = new ArrayList<>();

        public boolean isEnabled() {
            return enabled;
        }

        public int getUploadFlag() {
            return uploadFlag;
        }

        public boolean isParamCheckEnabled() {
            return paramCheckEnabled;
        }

        public List<String> getParamKeys() {
            return paramKeys;
        }

        public List<String> getDesenKeys() {
            return desenKeys;
        }

        public String getTriggerType() {
            return triggerType;
        }

        public List<PageConfig> getPageConfigs() {
            return pageConfigs;
        }
    }

    /**
     * A page whose exposure is reported: "0" on resume, "1" on pause with its duration.
     */
    public static class PageConfig {
        /**
         * Both fields stay null unless set.
         */
        private String pageName;
        private String exposureType;

        public String getPageName() {
            return pageName;
        }

        public String getExposureType() {
            return exposureType;
        }
    }
}
