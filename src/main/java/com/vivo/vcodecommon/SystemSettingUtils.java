/*
 * Wraps reads of Settings.Global so that any runtime error from the resolver is logged and turned
 * into the caller's default. getString has no default and falls back to null instead.
 */
package com.vivo.vcodecommon;

import android.content.ContentResolver;
import android.provider.Settings;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Reads of the device's global settings; a missing or unreadable value gives the default.
 */
public final class SystemSettingUtils {
    private static final String TAG = RuleUtil.genTag(SystemSettingUtils.class);

    private SystemSettingUtils() {
    }

    public static int getInt(ContentResolver resolver, String name, int defaultValue) {
        try {
            // The default already covers a setting that is missing or not a valid number; the
            // catch covers errors the resolver itself throws.
            return Settings.Global.getInt(resolver, name, defaultValue);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getInt " + name + " error: " + e.getMessage());
            return defaultValue;
        }
    }

    public static long getLong(ContentResolver resolver, String name, long defaultValue) {
        try {
            return Settings.Global.getLong(resolver, name, defaultValue);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getLong " + name + " error: " + e.getMessage());
            return defaultValue;
        }
    }

    public static String getString(ContentResolver resolver, String name) {
        try {
            // Null here can mean the setting is absent or the read failed; callers cannot tell
            // which.
            return Settings.Global.getString(resolver, name);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getString " + name + " error: " + e.getMessage());
            return null;
        }
    }
}
