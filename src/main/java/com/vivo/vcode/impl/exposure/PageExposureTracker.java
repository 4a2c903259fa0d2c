/*
 * Turns activity lifecycle callbacks into public tracker events for one app id. It sends a launch
 * event when the first activity starts, an exit event when the last one stops, and page exposure
 * events on resume and pause for pages listed in the event config. The callbacks only update
 * counters and maps, while config lookups and Tracker calls run as TaskExecutor tasks. These tasks
 * share startCount, taskStartTimes, currentPage and the static appId, so register must run first
 * to set appId and hook the callbacks in.
 */
package com.vivo.vcode.impl.exposure;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.thread.TaskExecutor;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PageExposureTracker {

    private static final PageExposureTracker instance = new PageExposureTracker();
    private static final String tag = RuleUtil.genTag(PageExposureTracker.class);
    /**
     * Counts activities that have started but not yet stopped, and its steps from 0 to 1 and from
     * 1 to 0 mark app launch and exit.
     */
    private final AtomicInteger startCount = new AtomicInteger();
    /**
     * Holds the resume time in milliseconds for each task id, written on resume and taken out on
     * pause to compute the exposure duration.
     */
    private final Map<Integer, Long> taskStartTimes = new ConcurrentHashMap<>();
    private boolean registered;
    /**
     * Local class name of the last resumed activity; tasks read it when they run, so it may
     * already name a later page, or be null if nothing has resumed yet.
     */
    private String currentPage;
    /**
     * Static and overwritten by every register call, so all tasks use the latest id.
     */
    private static String appId;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onActivityStarted(final Activity activity) {
            LogUtil.d(tag, " start : " + activity.getLocalClassName() + " and count = " + startCount.get());
            // getAndIncrement returns the old value, so only the start that moves the count from 0
            // to 1 posts a launch event, and a second activity starting on top sees 1 and posts
            // nothing.
            if (startCount.getAndIncrement() == 0) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String eventId;
                        // A first launch gets its own event id, and every other launch uses the
                        // plain launch id.
                        if (SystemUtil.isFirstLaunch(appId)) {
                            eventId = CommonEventUtil.getPubFirstLaunchEventId(appId);
                        } else {
                            eventId = CommonEventUtil.getLaunchEventId(appId);
                        }
                                // The event is sent only when its config exists and is marked
                                // auto-triggered.
                                if (isAutoEvent(eventId)) {
                                    Map<String, String> params = new HashMap<>();
                                    PublicEvent event = new PublicEvent(appId, eventId, params);
                                    params.put("page", currentPage);
                                    Tracker.onPublicEvent(event);
                                }

                    }
                });
            }
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onActivityResumed(final Activity activity) {
            LogUtil.d(tag, " resume : " + activity.getLocalClassName());
            currentPage = activity.getLocalClassName();

            // Keyed by task id, so two activities in one task share a slot and a later resume
            // overwrites the earlier time.
            taskStartTimes.put(activity.getTaskId(), System.currentTimeMillis());
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                        String exposureEventId = CommonEventUtil.getExposureEventId(appId);
                        ModuleConfig.PageConfig config = findPageConfig(activity, exposureEventId);
                        if (config != null) {
                            String eventId;
                            Map<String, String> params;
                            // Exposure type "1" is sent on pause instead, while type "0" and any
                            // other value are sent here at resume.
                            if ("1".equals(config.getExposureType())) {
                                LogUtil.d(tag, " exposure is after , can not excute ");
                                return;
                            }
                            eventId = exposureEventId;
                            params = new HashMap<>();
                            params.put("page", currentPage);
                            Tracker.onPublicEvent(new PublicEvent(appId, eventId, params));
                        }
                }
            });

        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onActivityPaused(final Activity activity) {
            LogUtil.d(tag, " pause : " + activity.getLocalClassName());
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                        String eventId = CommonEventUtil.getExposureEventId(appId);
                        ModuleConfig.PageConfig config = findPageConfig(activity, eventId);
                        if (config != null) {
                            Map<String, String> params;
                            // Type "0" was already sent at resume, and any value other than "0"
                            // and "1" is sent both at resume and here.
                            if ("0".equals(config.getExposureType())) {
                                LogUtil.d(tag, " exposure is before , can not excute ");
                                return;
                            }
                            // remove makes each resume time count once, so a second pause in the
                            // same task without a new resume finds null and sends nothing.
                            Long time = taskStartTimes.remove(activity.getTaskId());
                            if (time == null) {
                                LogUtil.d(tag, " exposure have not start time , can not excute ");
                                return;
                            } else {
                                params = new HashMap<>();
                                params.put("page", activity.getLocalClassName());
                                // For example, a resume stored at 1000 and a pause at 4500 give a
                                // duration of "3500" milliseconds.
                                params.put("duration", String.valueOf(System.currentTimeMillis() - time));

                                Tracker.onPublicEvent(new PublicEvent(appId, eventId, params));
                            }
                        }}
            });
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onActivityStopped(final Activity activity) {
            LogUtil.d(tag, " stop : " + activity.getLocalClassName() + " and count = " + startCount.get());
            // Only the stop that brings the started count back to 0 posts the exit event, naming
            // the last resumed page.
            if (startCount.decrementAndGet() == 0) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                                String eventId = CommonEventUtil.getExitEventId(appId);
                                if (isAutoEvent(eventId)) {
                                    Map<String, String> params = new HashMap<>();
                                    PublicEvent event = new PublicEvent(appId, eventId, params);
                                    params.put("page", currentPage);
                                    Tracker.onPublicEvent(event);
                                }

                    }
                });
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    private PageExposureTracker() {
    }

    public static PageExposureTracker getInstance() {
        return instance;
    }

    /**
     * Sets appId on every call, even when already registered or given a null application, but adds
     * the lifecycle callbacks at most once; synchronized keeps two callers from both registering.
     */
    public synchronized void register(Application application, String id) {
        appId = id;
        if (registered || application == null) {
            return;
        }
        LogUtil.i(tag, "start activity observer");
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        registered = true;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * True only when the event config exists and its trigger type is "1"; a missing config or any
     * other type returns false with a warning.
     */
    private boolean isAutoEvent(String eventId) {
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(appId, eventId);
        if (eventConfig == null) {
            LogUtil.w(tag, " eventConfig is null , eventId = " + eventId);
            return false;
        } else {
            if (!"1".equals(eventConfig.getTriggerType())) {
                LogUtil.w(tag, " eventConfig is not auto , eventId = " + eventId);
                return false;
            }
            return true;
        }

    }

    /**
     * Returns the page config whose name equals the activity's local class name, or null when
     * tracking is disabled, the event is missing or not auto-triggered, it lists no pages, or no
     * page matches.
     */
    private ModuleConfig.PageConfig findPageConfig(Activity activity, String eventId) {
        final boolean isEnable = TrackerConfig.isTrackerEnabled();
        if (!isEnable) {
            return null;
        }

        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(appId, eventId);
        if (eventConfig == null) {
            LogUtil.w(tag, " eventConfig is null , eventId = " + eventId);
            return null;
        } else {
            if (!"1".equals(eventConfig.getTriggerType())) {
                LogUtil.w(tag, " eventConfig is not auto , eventId = " + eventId);
                return null;
            }
        }

        List<ModuleConfig.PageConfig> pageConfigs = eventConfig.getPageConfigs();
        if (pageConfigs == null || pageConfigs.size() == 0) {
            LogUtil.w(tag, " pageConfigs is null , eventId = " + eventId);
            return null;
        }
        String localClassName = activity.getLocalClassName();
        for (ModuleConfig.PageConfig pageConfig : pageConfigs) {
            // The first exact, case-sensitive match wins if names repeat.
            if (localClassName.equals(pageConfig.getPageName())) {
                return pageConfig;
            }
        }
        LogUtil.w(tag, " pageConfigs is not exit , eventId = " + eventId);
        return null;
    }
}
