/*
 * Takes the app's trace, single, public and data events, filters them and hands the ones it
 * accepts to TrackerCore. Every event passes accept, which checks in turn the tracking switch, the
 * ids, module registration and the event's setting, and then counts the event for quality reports.
 * start reads the context stored earlier through TrackerConfigImpl.getInstance(Context) and sets
 * up storage, identifiers and the jobs.
 */
package com.vivo.vcodeimpl;

import android.content.Context;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.core.TrackerCore;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherManager;
import com.vivo.vcodeimpl.event.exception.VCodeUncaughtExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.identifier.IdentifierManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes the app's events: while tracking is off (the user's choice) every event is dropped here,
 * before anything is counted or stored. Accepted events go on to the core's thread.
 */
public class TrackerImpl implements ITracker {
    private static final String TAG = RuleUtil.genTag(TrackerImpl.class);
    /**
     * Set to true by the first start; getAndSet lets exactly one of several concurrent first calls
     * do the setup.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Holder idiom: the instance is built on the first getInstance, and class initialisation makes
     * that thread-safe without a lock.
     */
    private static class Holder {
        private static final TrackerImpl INSTANCE = new TrackerImpl();
    }

    private TrackerImpl() {
    }

    public static TrackerImpl getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Sets up storage, identifiers, quality counters and the jobs, once per process; a later call
     * only makes sure the jobs are still scheduled.
     */
    public void start() {
        // Later calls only restart the report job, which keeps or resumes its schedule.
        if (started.getAndSet(true)) {
            TrackerCore.getInstance().start();
            return;
        }
        Context context = TrackerConfigImpl.getInstance().getContext();
        SystemUtil.checkProcess(context);
        SqlCipherManager.init(context);
        IdentifierManager.getInstance().init(context);
        DateChangeManager.getInstance().start(context);
        QualityManager.getInstance().init();
        try {
            // A RuntimeException here is caught so that TrackerCore below still starts.
            VCodeUncaughtExceptionHandler.getInstance().init();
        } catch (RuntimeException e) {
            // it needs the platform's default handler to hand other crashes on to
            LogUtil.e(TAG, "crash handler not installed: " + e);
        }
        TrackerCore.getInstance().start();
    }

    /**
     * The tracking check comes first, so a disabled tracker registers nothing. Registration comes
     * before the settings check because ConfigManager has settings only for registered modules.
     * Only events that will be passed on are counted for quality.
     */
    private boolean accept(String kind, String moduleId, String eventId) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            LogUtil.d(TAG, kind + " dropped, tracking off: " + eventId);
            return false;
        }
        if (!RuleUtil.isLegalModuleId(moduleId) || !RuleUtil.isLegalEventId(eventId)) {
            LogUtil.e(TAG, kind + " dropped, invalid ids: " + moduleId + ", " + eventId);
            return false;
        }
        // register returns true only for the first module in the process, so the app-module setup
        // runs once.
        if (ModuleRegistry.register(moduleId)) {
            TrackerCore.getInstance().onAppModuleRegistered(moduleId);
        }
        if (!ConfigManager.getInstance().isEventEnabled(moduleId, eventId, true)) {
            LogUtil.d(TAG, kind + " dropped, turned off by settings: " + eventId);
            return false;
        }
        QualityManager.getInstance().onEventTrigger(moduleId, eventId);
        return true;
    }

    @Override
    public void onTraceEvent(TraceEvent event) {
        if (event != null && accept("trace", event.getModuleId(), event.getEventId())) {
            TrackerCore.getInstance().onTraceEvent(event);
        }
    }

    @Override
    public void onSingleEvent(SingleEvent event) {
        if (event != null && accept("single", event.getModuleId(), event.getEventId())) {
            TrackerCore.getInstance().onSingleEvent(event);
        }
    }

    @Override
    public void onPublicEvent(PublicEvent event) {
        if (event != null) {
            // A public event is converted and then takes the single-event path, including its
            // accept checks.
            onSingleEvent(event.toSingleEvent());
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        if (event != null && accept("data", event.getModuleId(), event.getEventId())) {
            TrackerCore.getInstance().onDataEvent(event);
        }
    }

    @Override
    public boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnabled) {
        // Unlike accept, this only reads state: it neither registers the module nor counts the
        // event.
        return TrackerConfigImpl.getInstance().isTrackerEnabled()
                && ConfigManager.getInstance().isEventEnabled(moduleId, eventId, defaultEnabled);
    }
}
