package com.vivo.vcode.interf;

/**
 * What the public TrackerConfig hands its calls to.
 */
public interface ITrackerConfig {
    boolean isTrackerEnabled();

    /**
     * TrackerConfig calls this at init and each time the choice changes.
     */
    void setTrackerEnabled(boolean enabled);

    /**
     * True while the app's module is cut off (its data use passed the day's limit).
     */
    boolean isFused();
}
