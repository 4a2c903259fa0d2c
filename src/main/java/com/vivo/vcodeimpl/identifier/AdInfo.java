package com.vivo.vcodeimpl.identifier;

/**
 * The Google advertising id and whether the user limits ad tracking.
 */
public class AdInfo {
    /**
     * Kept even when tracking is limited; only getGaid withholds it.
     */
    private final String gaid;
    private final boolean limitAdTracking;

    public AdInfo(String gaid, boolean limitAdTracking) {
        this.gaid = gaid;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Null when the user limits ad tracking.
     */
    public String getGaid() {
        return limitAdTracking ? null : gaid;
    }
}
