package com.vivo.musicwidgetmix.utils;

import android.app.ActivityManager;
import android.os.UserHandle;

/**
 * Android user ids: the owner (system user), the user in the foreground, and the user a uid runs
 * as.
 */
public class UserUtils {

    public static int getOwnerUserId() {
        // Always the system user, not necessarily the user in the foreground.
        return UserHandle.USER_SYSTEM;
    }

    public static int getCurrentUserId() {
        return ActivityManager.getCurrentUser();
    }

    /**
     * The user a uid belongs to. A cloned (dual) app runs as user 999, which callers check for.
     */
    public static int getUserType(int uid) {
        // Each user owns a block of 100000 uids, so uid 99910123 gives 999.
        return UserHandle.getUserId(uid);
    }
}
