/*
 * Helpers for runtime permission state: whether permissions are granted, whether request results
 * are all granted, whether a rationale should be shown, whether the Activity behind a Context is
 * still usable, and launching PermissionAuthActivity. The grant checks consult the system only on
 * API 23 and above, and treat older releases and any exception as granted.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vivo.musicwidgetmix.activity.PermissionAuthActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestUtil {
    private static final String TAG = "PermissionRequestUtil";
    /**
     * Read once when the class loads; true only when the system property equals 1, with 0 as the
     * default when it is unset or unreadable.
     */
    public static final boolean isStrictAuthorityMode = 1 == SystemPropertiesUtils.getIntProperty("vendor.vivo.strict.authority.mode", 0);

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        try {
            LogUtils.d(TAG, "judgePms: ");
            // An empty request is trivially satisfied.
            if (permissions == null || permissions.length == 0) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> requestList = new ArrayList<>();
                for (String permission : permissions) {
                    // 0 is PackageManager.PERMISSION_GRANTED; each permission not granted is
                    // collected, and the result is true only if none were.
                    if (context.checkSelfPermission(permission) != 0) {
                        requestList.add(permission);
                    }
                }
                boolean hasAllPms = requestList.size() == 0;
                return hasAllPms;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "judgePms error:", e);
        }
        // Reached below API 23, where permissions are granted at install time, and after an
        // exception.
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            LogUtils.d(TAG, "judgePms: ");
            // A null or empty permission name counts as granted.
            if (StringUtils.isEmpty(permission)) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                boolean isGranted = context.checkSelfPermission(permission) == 0;
                return isGranted;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "judgePms permission error:", e);
        }
        return true;
    }

    public static boolean allGranted(int... grantResults) {
        // A missing or empty array counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // Any non-zero entry, such as PERMISSION_DENIED (-1), fails the whole set.
            if (result != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // With no permissions there is nothing to explain; otherwise a single permission needing a
        // rationale is enough.
        if (CollectionUtils.isArrayEmpty(permissions)) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityAlive(Context context) {
        boolean alive = false;
        if (context == null) {
            return false;
        }
        Activity activity = getActivityFromContext(context);
        // Alive means an Activity was found and it is neither finishing nor destroyed.
        if (!(activity == null || activity.isFinishing() || activity.isDestroyed())) {
            alive = true;
        }
        return alive;
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is reached, so a theme wrapper
     * around an Activity yields that Activity. A base context that is neither wrapper nor Activity
     * gives null. The Object parameter also lets either fragment type supply its host Activity.
     */
    private static Activity getActivityFromContext(Object context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        if (context instanceof Fragment) {
            return ((Fragment) context).getActivity();
        }
        if (!(context instanceof android.app.Fragment)) {
            return null;
        }
        return ((android.app.Fragment) context).getActivity();
    }

    public static void startPermissionAuthActivity(Context context) {
        Intent intent = new Intent(context, PermissionAuthActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as a
        // service or the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
