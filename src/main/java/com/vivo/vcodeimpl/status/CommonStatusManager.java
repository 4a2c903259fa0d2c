package com.vivo.vcodeimpl.status;

import android.content.Context;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.PowerStateMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * The device state every event carries (as "_vcode_common_status"): charging, screen on, battery
 * level and network type at the moment it is recorded. The monitor starts with the first event.
 */
public final class CommonStatusManager {
    private PowerStateMonitor monitor;

    private static class Holder {
        private static final CommonStatusManager INSTANCE = new CommonStatusManager();
    }

    private CommonStatusManager() {
    }

    public static CommonStatusManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized so that only one PowerStateMonitor is ever made, and only once a context
     * exists. Until then every call tries again.
     */
    private synchronized PowerStateMonitor monitor() {
        if (monitor == null && TrackerConfigImpl.getInstance().getContext() != null) {
            monitor = new PowerStateMonitor();
        }
        return monitor;
    }

    /**
     * Null before the SDK has a context.
     */
    public Map<String, String> getCommonStatus(String moduleId, String eventId) {
        // A snapshot taken per event. The values are read at this moment and not cached in the
        // map.
        PowerStateMonitor state = monitor();
        if (state == null) {
            return null;
        }
        Context context = TrackerConfigImpl.getInstance().getContext();
        Map<String, String> status = new HashMap<>();
        status.put("charging", state.charging ? "1" : "0");
        status.put("screen", state.screenOn ? "1" : "0");
        status.put("battery", String.valueOf(state.batteryLevel));
        // The network type is looked up fresh on each call, not taken from the monitor.
        status.put("net", String.valueOf(NetworkUtils.getNetWorkType(context)));
        return status;
    }
}
