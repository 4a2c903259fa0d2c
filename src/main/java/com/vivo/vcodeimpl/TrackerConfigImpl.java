package com.vivo.vcodeimpl;

import android.content.Context;

import com.vivo.vcode.fbe.DirectBootCompat;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.CoreState;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.event.alert.FuseManager;

/**
 * The SDK's context and the user's choice whether it records and sends events (on until turned
 * off).
 */
public class TrackerConfigImpl implements ITrackerConfig {
    private static final String TAG = RuleUtil.genTag(TrackerConfigImpl.class);
    /**
     * Volatile is needed for double-checked locking. Without it another thread could see the
     * reference before the constructor's writes.
     */
    private static volatile TrackerConfigImpl instance;

    private volatile Context context;
    /**
     * Starts true, so events are accepted from the first call until the user turns tracking off.
     */
    private volatile boolean trackerEnabled = true;
    private volatile String appId;

    private TrackerConfigImpl() {
    }

    public static TrackerConfigImpl getInstance() {
        if (instance == null) {
            synchronized (TrackerConfigImpl.class) {
                if (instance == null) {
                    instance = new TrackerConfigImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The instance, now working with the context: in direct boot its device-protected form (see
     * DirectBootCompat).
     */
    public static TrackerConfigImpl getInstance(Context context) {
        TrackerConfigImpl config = getInstance();
        // The global context is read after appInit. If it is still null, the caller's context is
        // kept. Every call replaces the stored context.
        DirectBootCompat.appInit(context);
        Context global = DirectBootCompat.getGlobalContext();
        config.context = global != null ? global : context;
        return config;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    @Override
    public void setTrackerEnabled(boolean enabled) {
        // Only a change is logged. The value is written either way.
        if (trackerEnabled != enabled) {
            LogUtil.i(TAG, "tracker enabled: " + enabled);
        }
        trackerEnabled = enabled;
    }

    /**
     * True while the system's battery saver is on; quality reports then wait for charging.
     */
    public boolean isPowerSavingEnabled() {
        return CoreState.getInstance().isPowerSaving();
    }

    @Override
    public boolean isFused() {
        // Gives false until some module has registered, since fusing is checked per module.
        String moduleId = ModuleRegistry.getAppModuleId();
        return moduleId != null && FuseManager.getInstance().isFusing(moduleId);
    }

    /**
     * The app id the app gave with its identifier flags (TrackerConfig.setIdentifier).
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
