package com.vivo.vcodeimpl.event.quality.bean;

/**
 * One dropped parameter and how often it was dropped: the event, the SDK version, the app
 * version (absent in the three-part form) and the parameter's key.
 */
public class ParamFailureDetailInfo {
    private final String event;
    private final String sdk;
    private final String appVersion;
    private final String key;
    private final long count;

    /**
     * The three-part form, where appVersion stays null.
     */
    public ParamFailureDetailInfo(String event, String sdk, String key, long count) {
        this(event, sdk, null, key, count);
    }

    /**
     * count is taken as given; nothing here sums it.
     */
    public ParamFailureDetailInfo(String event, String sdk, String appVersion, String key, long count) {
        this.event = event;
        this.sdk = sdk;
        this.appVersion = appVersion;
        this.key = key;
        this.count = count;
    }
}
