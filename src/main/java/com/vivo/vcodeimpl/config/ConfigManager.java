package com.vivo.vcodeimpl.config;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.ModuleRegistry;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of each registered module and where uploads go.
 */
public class ConfigManager {
    private static final String TAG = RuleUtil.genTag(ConfigManager.class);

    /**
     * The system property that gives the collector's address; without it uploads go to the
     * placeholder below, which reaches no server.
     */
    public static final String PROP_UPLOAD_URL = "vcode.upload.url";
    /**
     * Used only while the system property is unset.
     */
    private static final String DEFAULT_UPLOAD_URL = "https://vcode-collector.example/upload";
    /**
     * Collectors that take the fixed protocol version (ver=101) whatever the body's encryption.
     */
    private static final String FIXED_VERSION_URL = "https://vcode-collector-v1.example";
    /**
     * Same rule as FIXED_VERSION_URL above.
     */
    private static final String SECOND_FIXED_VERSION_URL = "https://vcode-collector-v1b.example";
    /**
     * Events are not stored while less than this is free where the databases live.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private final ConcurrentHashMap<String, ModuleConfig> configs = new ConcurrentHashMap<>();

    private static class Holder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public static String getFixedVersionUrl() {
        return FIXED_VERSION_URL;
    }

    public static String getSecondFixedVersionUrl() {
        return SECOND_FIXED_VERSION_URL;
    }

    public String getUploadUrl() {
        // Read on each call, so a changed property applies to the next upload.
        return SystemUtil.getSystemProperties(PROP_UPLOAD_URL, DEFAULT_UPLOAD_URL);
    }

    /**
     * The module's settings, or null for a module not registered in this process.
     */
    public ModuleConfig getModuleConfig(String moduleId) {
        // A config is made only for a registered module, so unknown ids never add map entries.
        if (moduleId == null || ModuleRegistry.getModule(moduleId) == null) {
            return null;
        }
        ModuleConfig config = configs.get(moduleId);
        if (config == null) {
            config = new ModuleConfig(moduleId);
            // putIfAbsent keeps a single config per module when two threads create one at once.
            // The losing thread uses the stored one and drops its own.
            ModuleConfig earlier = configs.putIfAbsent(moduleId, config);
            if (earlier != null) {
                config = earlier;
            }
        }
        return config;
    }

    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        ModuleConfig config = getModuleConfig(moduleId);
        return config == null ? null : config.getEventConfig(eventId);
    }

    /**
     * An event is sent unless its settings turn it off; defaultEnabled when it has none.
     */
    public boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnabled) {
        ModuleConfig.EventConfig config = getEventConfig(moduleId, eventId);
        return config == null ? defaultEnabled : config.isEnabled();
    }

    /**
     * Whether settings are in force: true once a module is registered.
     */
    public boolean isValid() {
        return ModuleRegistry.getAppModuleId() != null;
    }

    public boolean isStorageSufficient() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Without a context nothing counts as enough space, so no events are stored before
        // TrackerConfigImpl.getInstance(Context).
        if (context == null) {
            return false;
        }
        // Measured on the volume of the app's files directory.
        long free = context.getFilesDir().getUsableSpace();
        if (free < MIN_FREE_BYTES) {
            LogUtil.w(TAG, "free space " + free + " below " + MIN_FREE_BYTES);
            return false;
        }
        return true;
    }
}
