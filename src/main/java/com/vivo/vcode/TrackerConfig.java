package com.vivo.vcode;

import android.content.Context;

import com.vivo.vcode.impl.services.ServiceRegistry;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the SDK up and holds the user's choice whether events are recorded and sent. Tracking is
 * on until setTrackerEnable(false); the choice may be set before init and holds from then on.
 */
public final class TrackerConfig {
    /**
     * Every app id's stop flags so far. The whole map is copied to SystemUtil on each change, so a
     * call for a new app id keeps the flags set for earlier ones.
     */
    private static final Map<String, Integer> identifiers = new HashMap<>();
    private static volatile boolean trackerEnabled = true;

    private TrackerConfig() {
    }

    /**
     * Starts the SDK. debug turns on the SDK's debug logging, which also logs event contents.
     */
    public static synchronized void init(Context context, boolean debug) {
        if (debug) {
            TestUtil.setLogDebug();
        }
        // The application context is used when there is one, because it lives as long as the
        // process. Otherwise the given context is used as it is.
        ServiceRegistry.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        // Carries over a choice made with setTrackerEnable before init. Without this, an early
        // opt-out would be lost.
        ServiceRegistry.getTrackerConfig().setTrackerEnabled(trackerEnabled);
        TrackerImpl.getInstance().start();
    }

    /**
     * Which device identifiers an app id must not send: each set bit stops one (bit 0 IMEI, 1
     * eMMC id, 2 VAID, 3 OAID, 4 AAID, 5 GUID, 6 Android info, 7 SN).
     */
    public static synchronized void setIdentifier(String appId, int stopFlags) {
        identifiers.put(appId, stopFlags);
        SystemUtil.setIdentifier(new HashMap<>(identifiers));
        TrackerConfigImpl.getInstance().setAppId(appId);
    }

    public static void setTrackerEnable(boolean enabled) {
        trackerEnabled = enabled;
        ITrackerConfig config = ServiceRegistry.getTrackerConfig();
        if (config != null) {
            config.setTrackerEnabled(enabled);
        }
    }

    public static boolean isTrackerEnabled() {
        ITrackerConfig config = ServiceRegistry.getTrackerConfig();
        // Before init, the remembered choice answers. After init, the registered config answers.
        return config == null ? trackerEnabled : config.isTrackerEnabled();
    }
}
