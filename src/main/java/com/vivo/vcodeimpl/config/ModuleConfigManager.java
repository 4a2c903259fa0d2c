package com.vivo.vcodeimpl.config;

import com.vivo.vcode.interf.config.IModuleConfig;

/**
 * The module settings as the service registry offers them.
 */
public class ModuleConfigManager implements IModuleConfig {
    @Override
    public boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnabled) {
        // Hands on to ConfigManager without TrackerImpl's tracking check. It answers the same
        // whether tracking is on or off.
        return ConfigManager.getInstance().isEventEnabled(moduleId, eventId, defaultEnabled);
    }
}
