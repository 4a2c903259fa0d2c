package com.vivo.vcodecommon.module;

/**
 * Ids of the events the SDK itself sends for a module: its own quality and discard reports and
 * the automatic launch, exit and page-exposure events. Each is the module id, "|" and a name.
 */
public final class CommonEventUtil {
    private CommonEventUtil() {
    }

    /**
     * The id is plain concatenation. Module "m1" gives "m1|_quality", and a null id gives
     * "null|_quality", so callers pass a legal module id.
     */
    public static String getQualityEventId(String moduleId) {
        return moduleId + "|_quality";
    }

    public static String getDiscardEventId(String moduleId) {
        return moduleId + "|_discard";
    }

    public static String getLaunchEventId(String moduleId) {
        return moduleId + "|_launch";
    }

    public static String getPubFirstLaunchEventId(String moduleId) {
        return moduleId + "|_first_launch";
    }

    public static String getExitEventId(String moduleId) {
        return moduleId + "|_exit";
    }

    public static String getExposureEventId(String moduleId) {
        return moduleId + "|_exposure";
    }
}
