package com.vivo.vcode.interf.config;

/**
 * The module settings the SDK works by.
 */
public interface IModuleConfig {
    /**
     * The same question as ITracker.isEventEnabled, answered from the module settings.
     */
    boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnabled);
}
