package com.vivo.musicwidgetmix.event;

/**
 * Carries the name of an uninstalled package.
 */
public class PackageRemoveEvent extends BaseEvent {
    /**
     * Stored as given, with no check for null or empty.
     */
    private String packageName;

    public PackageRemoveEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
