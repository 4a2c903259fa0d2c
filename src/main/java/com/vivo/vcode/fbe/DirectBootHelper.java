/*
 * Answers the direct boot questions the SDK needs: whether the OS supports it, whether the user
 * has unlocked, and whether the app declares any directBootAware component. It also gives a
 * context over device-protected storage. isUseDirectBoot reads the app's own PackageInfo and
 * checks each kind of component in turn.
 */
package com.vivo.vcode.fbe;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Direct boot (file-based encryption) facts for DirectBootCompat.
 */
public final class DirectBootHelper {
    private static final String TAG = RuleUtil.genTag("DirectBootHelper");

    private DirectBootHelper() {
    }

    public static boolean isSupported() {
        // N (API 24) is the release that added direct boot and device-protected storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isUserUnlocked(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // A missing UserManager counts as unlocked.
        return um == null || um.isUserUnlocked();
    }

    /**
     * True when a component of the app is marked directBootAware, so the app runs before the
     * user unlocks and must keep its data in device-protected storage.
     */
    public static boolean isUseDirectBoot(Context context) {
        try {
            // Both MATCH_DIRECT_BOOT flags are set so that every component is listed whatever its
            // awareness. Without them the list would depend on whether the user has unlocked yet.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_PROVIDERS | PackageManager.MATCH_DIRECT_BOOT_AWARE
                            | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
            return anyAware(info.activities) || anyAware(info.services) || anyAware(info.receivers)
                    || anyAware(info.providers);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogUtil.e(TAG, "isUseDirectBoot error: " + e.getMessage());
            // A failed lookup counts as not using direct boot.
            return false;
        }
    }

    private static boolean anyAware(ComponentInfo[] components) {
        // The array is null when the app declares no component of that kind.
        if (components != null) {
            for (ComponentInfo component : components) {
                if (component.directBootAware) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Context getDeviceProtectedContext(Context context) {
        // createDeviceProtectedStorageContext exists only from API 24, so callers check
        // isSupported first.
        return context.createDeviceProtectedStorageContext();
    }
}
