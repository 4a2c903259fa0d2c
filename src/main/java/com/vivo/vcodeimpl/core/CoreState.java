package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserManager;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state the SDK's work depends on: tracking on, the user unlocked, the device not saving
 * power.
 */
public final class CoreState {
    /**
     * Keyed by module id. Times come from elapsedRealtime, which counts through deep sleep and
     * ignores wall-clock changes.
     */
    private final Map<String, Long> lastActive = new ConcurrentHashMap<>();

    private static class Holder {
        private static final CoreState INSTANCE = new CoreState();
    }

    private CoreState() {
    }

    public static CoreState getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The user's choice: tracking on.
     */
    public boolean isEnabled() {
        return TrackerConfigImpl.getInstance().isTrackerEnabled();
    }

    /**
     * True before the user first unlocks the device (direct boot), when credential-protected
     * storage cannot be used.
     */
    public boolean isLocked() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        UserManager um = context == null ? null : (UserManager) context.getSystemService(Context.USER_SERVICE);
        // With no context or no service, the user counts as unlocked.
        return um != null && !um.isUserUnlocked();
    }

    /**
     * True while the system's battery saver is on.
     */
    public boolean isPowerSaving() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With no context or no service, battery saver counts as off.
        return pm != null && pm.isPowerSaveMode();
    }

    /**
     * Scheduled uploads wait while tracking is off or the device saves power.
     */
    public boolean isReportSuspended() {
        // A locked user does not suspend uploads through this check.
        return !isEnabled() || isPowerSaving();
    }

    /**
     * Notes that this process just worked for the module (it flushed the module's events).
     */
    public void updateProcessState(String moduleId) {
        // A later call for the same module overwrites the earlier time.
        lastActive.put(moduleId, SystemClock.elapsedRealtime());
    }
}
