/*
 * Reads the host app's version code and name from its own PackageInfo. Both getters use one lookup
 * that logs a failure and returns null; they turn that into -1 or null.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * The host app's own version.
 */
public final class PackageUtil {
    private static final String TAG = RuleUtil.genTag(PackageUtil.class);

    private PackageUtil() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogUtil.e(TAG, "get package info error: " + e.getMessage());
            return null;
        }
    }

    /**
     * -1 when the package cannot be read.
     */
    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return -1;
        }
        // getLongVersionCode exists only from P (API 28) and also holds versionCodeMajor in its
        // upper 32 bits. Older releases offer just the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }
}
