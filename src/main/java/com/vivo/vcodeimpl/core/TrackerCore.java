package com.vivo.vcodeimpl.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcode.impl.exposure.PageExposureTracker;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.desen.DesenManager;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.upload.TraceEventStore;
import com.vivo.vcodeimpl.util.EventParamHelper;
import com.vivo.vcodeimpl.util.MapUtils;

import java.util.Map;

/**
 * Routes accepted events on its own "TrackerCore" thread, so the app's thread only hands them
 * over. Parameters are cleaned and the common ones added; then an event marked
 * operation_type 1 is sent at once, one marked 2 is stored at once, and any other goes to the
 * batches of EventManager. It also starts the report job.
 */
public final class TrackerCore {
    private static final String TAG = RuleUtil.genTag(TrackerCore.class);
    private final Handler handler;
    private Job reportJob;

    private static class Holder {
        private static final TrackerCore INSTANCE = new TrackerCore();
    }

    private TrackerCore() {
        // One thread runs the events in the order they were posted. It is never quit, so it lives
        // as long as the process.
        HandlerThread thread = new HandlerThread("TrackerCore");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TrackerCore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Starts the report job, which uploads the modules' stored events every report interval; on a
     * second call the job keeps (or takes up again) its schedule.
     */
    public synchronized void start() {
        if (reportJob != null) {
            reportJob.start();
            return;
        }
        // Read once, when the job is made, and later changes do not move it. With the defaults
        // this is 30 × 60,000 = 1,800,000 ms. Before any module registers, the id is null and the
        // defaults apply.
        long intervalMs = ConfigChecker.getFrequent(ModuleRegistry.getAppModuleId()) * 60_000L;
        reportJob = new Job("report", intervalMs, new ReportJob());
        reportJob.start();
    }

    /**
     * The app's module registered with its first event: its pages are watched for the automatic
     * events, and what earlier runs left stored is uploaded.
     */
    public void onAppModuleRegistered(final String moduleId) {
        // Runs on the caller's thread inside TrackerImpl.accept; only the upload of stored events
        // goes to the core thread.
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Pages are watched only when the application context is an Application. Otherwise nothing
        // is registered for the module.
        if (context != null && context.getApplicationContext() instanceof Application) {
            PageExposureTracker.getInstance().register((Application) context.getApplicationContext(), moduleId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.getInstance().uploadReports();
            }
        });
    }

    /**
     * Runs the work on the core thread; an error in it is logged and handed to the SDK's
     * exception handler, and the thread goes on.
     */
    private void post(final Runnable work) {
        // Catching Throwable, errors included, keeps the looper thread alive. The events queued
        // behind the failing one still run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Throwable t) {
                    LogUtil.e(TAG, "event error", t);
                    ExceptionHandlerUtil.handle(Thread.currentThread(), t);
                }
            }
        });
    }

    private static Map<String, String> cleanParams(String moduleId, String eventId, Map<String, String> params) {
        // Null params stay null; only a present map is sanitized.
        return params == null ? null : MapUtils.sanitizeParams(moduleId, eventId, params);
    }

    public void onTraceEvent(final TraceEvent event) {
        // The event is read later on the core thread, so the caller must not change it after
        // handing it over.
        post(new Runnable() {
            @Override
            public void run() {
                // Cleaning comes before the common parameters are added, so they are not put
                // through sanitizing. The PC report sees the final set.
                event.setParams(cleanParams(event.getModuleId(), event.getEventId(), event.getParams()));
                EventParamHelper.addCommonParams(event);
                PCConnUtil.traceReport(event, 0, null);
                EventManager manager = EventManager.getInstance();
                Map<String, String> params = event.getParams();
                if (manager.isSyncOperation(params)) {
                    boolean immediate = manager.isImmediateOperation(params);
                    // operation_type is read, then removed, so it is neither stored nor sent with
                    // the event.
                    params.remove("operation_type");
                    TraceDbEntity entity = TraceEventStore.getInstance().createEntity(event);
                    if (immediate) {
                        EventDispatcher.getInstance().onTraceImmediateEvent(entity);
                    } else {
                        EventDispatcher.getInstance().onTraceDelayEvent(entity);
                    }
                } else {
                    manager.addTrace(event);
                }
            }
        });
    }

    public void onSingleEvent(final SingleEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                event.setParams(cleanParams(event.getModuleId(), event.getEventId(), event.getParams()));
                EventParamHelper.addCommonParams(event);
                PCConnUtil.singleReport(event, 0, null);
                EventManager manager = EventManager.getInstance();
                Map<String, String> params = event.getParams();
                if (manager.isSyncOperation(params)) {
                    boolean immediate = manager.isImmediateOperation(params);
                    params.remove("operation_type");
                    // Desensitizing happens here only on the direct path, after operation_type is
                    // removed and before dispatch. Batched single events go to EventManager
                    // unchanged.
                    DesenManager.getInstance().deSensitization(event);
                    if (immediate) {
                        EventDispatcher.getInstance().onSingleImmediateEvent(event);
                    } else {
                        EventDispatcher.getInstance().onSingleDelayEvent(event);
                    }
                } else {
                    manager.addSingleEvent(event);
                }
            }
        });
    }

    public void onDataEvent(final DataEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                // Data events skip cleaning, common parameters and operation_type. Each is added
                // to the batches and also handed to the file upload.
                PCConnUtil.dataReport(event, 0, null);
                EventManager.getInstance().addDataEvent(event);
                EventDispatcher.getInstance().onFileDelayEvent(event);
            }
        });
    }
}
