/*
 * Builds the controller for an integer music type and also lists three fixed subsets of those
 * types. create handles every type from 0 to 21: 0 and 3 share one class, several types share
 * MediaSessionController, and type 16 picks its class from an installed app's version. Any other
 * value yields null, so callers must check the result. create does not read the three arrays.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.Context;

import com.vivo.musicwidgetmix.utils.AppUtils;

public class MusicControllerFactory {

    /**
     * 20 entries: 0 to 21 without 2 and 7.
     */
    public static final int[] SUPPORTED_TYPES = {
            0, 1, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    /**
     * 19 entries, listed in their own order (5, 1, 6, 4, 0 first); unlike SUPPORTED_TYPES it has
     * no 3.
     */
    public static final int[] COOPERATION_TYPES = {
            5, 1, 6, 4, 0, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    /**
     * An 8-entry subset of COOPERATION_TYPES, in the same leading order.
     */
    public static final int[] LOCK_COOPERATION_TYPES = {
            5, 1, 6, 4, 0, 8, 19, 16
    };

    /**
     * packageName is passed on only for types 2, 9 to 21; the other controllers set their own
     * package.
     */
    public static MusicController2 create(Context context, int musicType,
            String packageName, MusicController2.ControllerCallback callback) {
        switch (musicType) {
            case 0:
            case 3:
                return new MusicController(context, callback);
            case 1:
                return new QQMusicController(context, callback);
            case 2:
                return new SessionMusicController(context, packageName, callback);
            case 4:
                return new XmSpeechController(context, callback);
            case 5:
                return new KugouMusicController(context, callback);
            case 6:
                return new NeteaseMusicController(context, callback);
            case 7:
                return new NewsReaderController(context, callback);
            case 8:
                return new MediaBrowserController(context, callback);
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 21:
                return new MediaSessionController(context, packageName, callback);
            case 16:
                // When the installed version name of the named package is at least 6.0.0, type 16
                // gets a CooperateController. Otherwise it falls through to a
                // MediaSessionController for the given package.
                if (AppUtils.isVersionAtLeast(AppUtils.getPackageVersionName(context,
                        "com.luna.music"), "6.0.0")) {
                    return new CooperateController(context, packageName, callback);
                }
                return new MediaSessionController(context, packageName, callback);
            case 19:
            case 20:
                return new CooperateController(context, packageName, callback);
        }
        // Reached only for types outside 0 to 21, such as -1 or 22.
        return null;
    }
}
