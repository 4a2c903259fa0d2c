/*
 * Holds the SDK's service implementations in static fields that init fills and the getters read;
 * FuseUtil, for one, reads the tracker config and treats null as fused.
 */
package com.vivo.vcode.impl.services;

import android.content.Context;

import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityManager;

public class ServiceRegistry {

    private static final String tag = RuleUtil.genTag(ServiceRegistry.class);

    private static ITracker trackerInstance;
    private static ITrackerConfig trackerConfigInstance;
    private static INetworkTraffic networkTrafficInstance;
    private static IModuleConfig moduleConfigInstance;
    private static IExceptionHandler exceptionHandlerInstance;

    /**
     * The tracker, its config and the exception handler are the SDK's singletons, so a second init
     * keeps them (and only gives the config the new context). All getters return null until this
     * has run.
     */
    public static void init(Context context) {
        // Each field is reassigned on every init call, so the getters return whatever the latest
        // call stored.
        trackerInstance = TrackerImpl.getInstance();
        // Only this service receives the context passed in.
        trackerConfigInstance = TrackerConfigImpl.getInstance(context);
        networkTrafficInstance = QualityManager.getInstance();
        // Unlike the others this is built with new, so each init call stores a fresh
        // ModuleConfigManager.
        moduleConfigInstance = new ModuleConfigManager();
        exceptionHandlerInstance = JavaExceptionHandler.getInstance();
    }

    public static ITracker getTracker() {
        return trackerInstance;
    }

    /**
     * FuseUtil.isFused reads this from a TaskExecutor thread and waits at most two seconds for it.
     */
    public static ITrackerConfig getTrackerConfig() {
        return trackerConfigInstance;
    }

    public static INetworkTraffic getNetworkTraffic() {
        return networkTrafficInstance;
    }

    public static IExceptionHandler getExceptionHandler() {
        return exceptionHandlerInstance;
    }
}
