/*
 * Tracks whether the user has agreed to the app's statement and whether to ask for the audio
 * permission. Agreement lives in two places: flags in the app-private "statement_agree_perf"
 * preferences, and integer keys read and written through DeviceSettingsUtils, where 1 means
 * agreed.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;

public class StatementUtils {
    private static final String[] requiredPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    public static boolean shouldRequestAudioPermission(Context context) {
        // When permission skipping is supported, the app never asks, whatever the stored flags
        // say.
        if (DeviceSettingsUtils.isPmsSkipSupported(context)) {
            return false;
        }
        // Ask only if the user has not chosen "do not ask" and RECORD_AUDIO is still missing; mode
        // 0 is Context.MODE_PRIVATE.
        if (!context.getSharedPreferences("statement_agree_perf", 0).getBoolean("permission_do_not_ask", false) && !PermissionRequestUtil.hasPermission(context, "android.permission.RECORD_AUDIO")) {
            return true;
        }
        return false;
    }

    public static void setPermissionDoNotAsk(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        context.getSharedPreferences("statement_agree_perf", 0).edit().putBoolean("permission_do_not_ask", true).apply();
    }

    public static boolean needShowStatement(Context context) {
        // Either agreement source suppresses the statement; the system key read by
        // isSystemStatementAgreed is not consulted here.
        if (isServiceStatementAgreed(context) || isStatementAgreed(context)) {
            return false;
        }
        return true;
    }

    public static boolean isServiceStatementAgreed(Context context) {
        return DeviceSettingsUtils.getSettingsInt(context, "musicwidgetmix_service_and_statement_key", 0) == 1;
    }

    public static boolean isStatementAgreed(Context context) {
        return context.getSharedPreferences("statement_agree_perf", 0).getBoolean("statement_agree", false);
    }

    public static void setStatementAgreed(Context context, boolean statAgreed) {
        context.getSharedPreferences("statement_agree_perf", 0).edit().putBoolean("statement_agree", statAgreed).apply();
    }

    public static boolean isSystemStatementAgreed(Context context) {
        return DeviceSettingsUtils.getSettingsInt(context, "musicwidgetmix_agree_statement_system_key", 0) == 1;
    }

    public static void setSystemStatementAgreed(Context context, boolean statAgreed) {
        DeviceSettingsUtils.setSettingsInt(context, "musicwidgetmix_agree_statement_system_key", statAgreed ? 1 : 0);
    }
}
