package com.vivo.easytransfer.binder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import vivo.util.VLog;

/**
 * Decides whether a caller may use the transfer service: only apps installed with the system image
 * (the transfer app is one) get through.
 */
public class PermissionChecker {
    private static final String LOG_TAG = "PermissionChecker";

    /**
     * The caller's package info, or null when the package is unknown.
     */
    public static PackageInfo getCallerInfo(String packageName, Context context) {
        // An empty name or a missing context gives null without asking the package manager, the
        // same answer as for an unknown package.
        if (TextUtils.isEmpty(packageName) || context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(LOG_TAG, "caller not found: " + packageName);
            return null;
        }
    }

    public static boolean checkPermission(String packageName, PackageInfo callerInfo) {
        // The info must describe the package the caller named; info fetched under a different name
        // is refused the same way as missing info.
        if (callerInfo == null || callerInfo.applicationInfo == null
                || !TextUtils.equals(packageName, callerInfo.packageName)) {
            VLog.e(LOG_TAG, "checkPermission: no caller info for " + packageName);
            return false;
        }
        // Either flag lets the caller through, so a system app that has had an update installed
        // over it keeps access.
        boolean system = (callerInfo.applicationInfo.flags
                & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        VLog.i(LOG_TAG, "checkPermission: " + packageName + " system=" + system);
        return system;
    }
}
