package com.vivo.musicwidgetmix.adapter;

/**
 * A recommended app as the app store's recommendation service lists it: the store's id for the
 * app, its package, and the parameter the store wants back when the app is installed from here.
 */
public class AppInfo {
    private final String id;
    private final String packageName;
    /**
     * Kept as the listing gave it and handed back unchanged when the app is installed from this
     * list.
     */
    private final String thirdParam;

    /**
     * No checks: any argument is stored as given, null included.
     */
    public AppInfo(String id, String packageName, String thirdParam) {
        this.id = id;
        this.packageName = packageName;
        this.thirdParam = thirdParam;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getThirdParam() {
        return thirdParam;
    }
}
