/*
 * Static entry point that hands four kinds of events to the ITracker registered in
 * ServiceRegistry. Each call looks the tracker up again, so a tracker registered later is used
 * from then on. When no tracker is registered, the event methods log a warning and drop the event,
 * while isEventEnabled quietly returns the caller's default.
 */
package com.vivo.vcode;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.impl.services.ServiceRegistry;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * The app's entry for reporting events. Calls before TrackerConfig.init are dropped, and so is
 * every call while tracking is off (TrackerConfig.setTrackerEnable(false)).
 */
public final class Tracker {
    private static final String TAG = RuleUtil.genTag(Tracker.class);

    private Tracker() {
    }

    /**
     * Logs a warning on every dropped call, so callers only need to check for null.
     */
    private static ITracker tracker() {
        ITracker tracker = ServiceRegistry.getTracker();
        if (tracker == null) {
            LogUtil.w(TAG, "TrackerConfig.init not called, event dropped");
        }
        return tracker;
    }

    public static void onTraceEvent(TraceEvent event) {
        ITracker tracker = tracker();
        if (tracker != null) {
            tracker.onTraceEvent(event);
        }
    }

    public static void onSingleEvent(SingleEvent event) {
        ITracker tracker = tracker();
        if (tracker != null) {
            tracker.onSingleEvent(event);
        }
    }

    public static void onPublicEvent(PublicEvent event) {
        ITracker tracker = tracker();
        if (tracker != null) {
            tracker.onPublicEvent(event);
        }
    }

    public static void onDataEvent(DataEvent event) {
        ITracker tracker = tracker();
        if (tracker != null) {
            tracker.onDataEvent(event);
        }
    }

    /**
     * Whether the module's settings let the event be sent; the default when they say nothing.
     */
    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnabled) {
        // Unlike tracker(), a missing tracker is not logged here; the caller's default is returned
        // instead.
        ITracker tracker = ServiceRegistry.getTracker();
        return tracker == null ? defaultEnabled : tracker.isEventEnabled(moduleId, eventId, defaultEnabled);
    }
}
