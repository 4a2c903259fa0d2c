/*
 * Moves event storage, immediate reporting and per-module uploads for single, trace and file
 * events off the caller's thread by submitting them to VCodeThreadPool. Delay events are only
 * stored, through storeDelayEvent or, for file events, addEvent with false. Immediate events go to
 * the stores' report methods. For single and trace immediate events the submit is skipped when the
 * current thread's name starts with "VCodeThreadPool", and the report then runs inline.
 * reportModule checks network availability on the calling thread, then queues uploads of the
 * single, file and trace stores in that order.
 */
package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.file.FileReportManager;
import com.vivo.vcodeimpl.log.DebugLog;
import com.vivo.vcodeimpl.upload.SingleEventStore;
import com.vivo.vcodeimpl.upload.TraceEventStore;

public final class EventDispatcher {

    private final static String TAG = RuleUtil.genTag(EventDispatcher.class);

    /**
     * Holder class: the JVM initializes it, and so builds the one instance, on the first
     * getInstance call, with no explicit locking.
     */
    private static class InstanceHolder {
        private static final EventDispatcher INSTANCE = new EventDispatcher();
    }

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * reportModule may return early when there is no network, but the trace store's uploadReports
     * call below still runs for the same current module id, synchronously on the calling thread.
     */
    void uploadReports() {
        String moduleId;
        moduleId = ModuleRegistry.getCurrentModuleId();
        reportModule(moduleId);
        TraceEventStore.getInstance().uploadReports(moduleId);
    }

    void reportModule(final String moduleId) {
        // The network check happens at submit time only; the queued task does not check again
        // before uploading.
        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            LogUtil.i(TAG, "network unavailable! do not upload!");
            return;
        }
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "start report " + moduleId);
                SingleEventStore.getInstance().uploadModule(moduleId, true);
                FileReportManager.getInstance().uploadModule(moduleId, true);
                TraceEventStore.getInstance().uploadModule(moduleId, true);
            }
        });
    }

    void onSingleDelayEvent(final SingleEvent event) {
        DebugLog.debug(TAG, "doSingleDelayEvent: moduleId = " + event.getModuleId() + "-" + event.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                SingleEventStore.getInstance().storeDelayEvent(event);
            }
        });
    }

    void onSingleImmediateEvent(final SingleEvent event) {
        DebugLog.debug(TAG, "onSingleImmediateEvent: moduleId = " + event.getModuleId() + ", " + event.getEventId() +
                "------" + Thread.currentThread().getName());
        // A caller already on a pool worker reports directly instead of queueing another task; any
        // other thread, including the main thread, hands the work to the pool.
        if (!Thread.currentThread().getName().startsWith("VCodeThreadPool")) {
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    SingleEventStore.getInstance().reportImmediateEvent(event);
                }
            });
        } else {
            SingleEventStore.getInstance().reportImmediateEvent(event);
        }
    }

    void onTraceDelayEvent(final TraceDbEntity entity) {
        DebugLog.debug(TAG, "onTraceDelayEvent eventId: " + entity.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                TraceEventStore.getInstance().storeDelayEvent(entity);
            }
        });
    }

    void onTraceImmediateEvent(final TraceDbEntity entity) {
        DebugLog.debug(TAG, "onTraceImmediateEvent eventId: " + entity.getEventId());
        if (!Thread.currentThread().getName().startsWith("VCodeThreadPool")) {
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    TraceEventStore.getInstance().reportImmediateEvent(entity);
                }
            });
        } else {
            TraceEventStore.getInstance().reportImmediateEvent(entity);
        }
    }

    void onFileDelayEvent(final DataEvent event) {
        DebugLog.debug(TAG, "onFileDelayEvent: eventId = " + event.getModuleId() + "-" + event.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                FileReportManager.getInstance().addEvent(event, false);
            }
        });
    }

    /**
     * Unlike the single and trace immediate paths, this always submits, even when called from a
     * pool thread.
     */
    void onFileImmediateEvent(final DataEvent event) {
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                FileReportManager.getInstance().reportEvent(event);
            }
        });
    }
}
