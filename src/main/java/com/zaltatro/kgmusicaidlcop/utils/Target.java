package com.zaltatro.kgmusicaidlcop.utils;

/**
 * An open API method and its version, sent as the "method" and "v" form fields.
 */
public class Target {
    private final String method;
    /**
     * Sent as the "v" form field, beside the method name.
     */
    private final int version;

    public Target(String method, int version) {
        this.method = method;
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public int getVersion() {
        return version;
    }
}
