package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Counts the bytes of a request against its module, on the network in use.
 */
public final class QualityReporter {
    private QualityReporter() {
    }

    public static void reportTraffic(String moduleId, long bytes, int type) {
        // Only network type 1 is booked as wifi; every other type counts against the other
        // network.
        boolean wifi = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext()) == 1;
        QualityManager.getInstance().onTrafficUsedForModule(moduleId, bytes, type, wifi);
    }
}
