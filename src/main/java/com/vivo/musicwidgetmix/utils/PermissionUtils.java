/*
 * Two ways to test a permission for this app: the standard runtime grant check, and an
 * AppOpsManager lookup for this process's uid and package. The app-ops check assumes allowed
 * whenever it cannot get an answer.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.AppOpsManager;
import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * The permissions needed for audio capture.
     */
    public static final String[] AUDIO_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public static boolean checkPermissionByAppOps(Context context, String permission) {
        try {
            int mode;
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService("appops");
            if (appOpsMgr == null) {
                LogUtils.d(TAG, "checkPermissionByAppOps: appOpsMgr is null ");
                return true;
            }
            // checkOpNoThrow returns a mode rather than throwing for a denied op. Mode 0 is
            // AppOpsManager.MODE_ALLOWED, and every other mode is reported as not allowed.
            mode = appOpsMgr.checkOpNoThrow(permission, android.os.Process.myUid(), context.getPackageName());
            LogUtils.d(TAG, "checkPermissionByAppOps: " + permission + " mode = " + (mode == 0));
            if (mode == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(TAG, "checkPermissionByAppOps 1: " + e.toString());
        }
        // Reached only after an exception, which is treated as allowed.
        LogUtils.d(TAG, "checkPermissionByAppOps ,  " + permission + " : Exception , return true");
        return true;
    }
}
