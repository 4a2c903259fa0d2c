package com.vivo.vcodeimpl.config;

import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.alert.FuseManager;

/**
 * The values of a module's settings that checks and quality reports read; a module without
 * settings gets the defaults of ModuleConfig.
 */
public final class ConfigChecker {
    /**
     * Its fields are final, so one instance serves every unregistered module.
     */
    private static final ModuleConfig.WorkingRules DEFAULT_RULES = new ModuleConfig.WorkingRules();

    private ConfigChecker() {
    }

    /**
     * Never null: a null or unregistered module id gets the defaults.
     */
    private static ModuleConfig.WorkingRules rules(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        return config == null ? DEFAULT_RULES : config.getStrategy();
    }

    public static boolean isConfigValid() {
        return ConfigManager.getInstance().isValid();
    }

    /**
     * A module may send only while tracking is on (the user's choice), it is registered, its
     * reports are not turned off and it is not cut off for the day.
     */
    public static boolean isModuleEnabled(String moduleId) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return false;
        }
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // An unregistered module has no config and so is never enabled.
        return config != null && !config.isReportDisabled() && !FuseManager.getInstance().isFusing(moduleId);
    }

    /**
     * The version of the settings an event was checked against.
     */
    public static String getSct(String moduleId, String eventId) {
        // The eventId is not read. An unregistered module gives "0", the same as the default
        // settings' version.
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        return config == null ? "0" : config.getVersion();
    }

    public static long getDelayUploadTime(String moduleId) {
        return rules(moduleId).getDelayUploadTime();
    }

    public static int getTriggerUploadSize(String moduleId) {
        return rules(moduleId).getUploadThreshold();
    }

    public static int getSaveNumThreshold(String moduleId) {
        return rules(moduleId).getMaxCount();
    }

    public static int getFrequent(String moduleId) {
        // In minutes; TrackerCore multiplies by 60,000 for the job interval.
        return rules(moduleId).getReportInterval();
    }

    public static long getDataThreshold(String moduleId) {
        // Bytes per day; past these limits the module is cut off for the day.
        return rules(moduleId).getDataThreshold();
    }

    public static long getWifiThreshold(String moduleId) {
        return rules(moduleId).getWifiThreshold();
    }

    public static long getFileDataThreshold(String moduleId) {
        return rules(moduleId).getFileDataThreshold();
    }

    public static long getFileWifiThreshold(String moduleId) {
        return rules(moduleId).getFileWifiThreshold();
    }
}
