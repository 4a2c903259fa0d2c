package com.vivo.vcode.interf.net;

/**
 * Told of the bytes the SDK sends and receives.
 */
public interface INetworkTraffic {
    /**
     * Reported for each transfer. isWifi tells which network carried it.
     */
    void onTrafficUsed(long bytes, int type, boolean isWifi);
}
