/*
 * Builds analytics events for the music widget and panel and hands them to the Tracker library,
 * plus a few helpers that send plain broadcasts with the same context values. Each report method
 * first checks the static MainApplication.trackerEnabled flag, returns after a log line when it is
 * off, and otherwise fills a fresh string map and submits it as a TraceEvent or SingleEvent.
 * Shared private helpers turn raw inputs into report values: control type codes become
 * package-name strings, play states and style codes become short labels. Screen types are resolved
 * to a card source through the application's current card state, then folded into a coarse
 * exposure source. Apart from the log tag the class keeps no state, so its static methods can be
 * called in any order; isFirstLaunchToday alone persists a value, in shared preferences.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only utility; the only field is the log tag, and every event carries the same fixed
 * module string as its first TraceEvent or SingleEvent argument.
 */
public class DataCollectUtils {
    private static final String TAG = "DataCollectUtils";

    /**
     * Reports a widget control click; the package name and play-state label come from the lookup
     * helpers below, so unknown codes still produce a value rather than failing.
     */
    public static void reportClickViewEvent (int controlType, String button, int playStatus, String from) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "clickViewEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Desktop type is read from the application instance, not a passed context: "0" when
        // isDesktopTypeOne is true, "1" otherwise.
        map.put("os_type", DeviceSettingsUtils.isDesktopTypeOne(MainApplication.getInstance()) ? "0" : "1");
        map.put("apk_name", getApkPackageName(controlType));
        map.put("button", button);
        map.put("comp_type", from);
        map.put("status", getPlayStateName(playStatus));
        // exp_source is added only for the two panel buttons; for those, from must be non-null,
        // because mapExposureSource switches on it and a Java string switch on null throws
        // NullPointerException.
        if ("panel_corner".equals(button) || "panel_text".equals(button)) {
            map.put("exp_source", mapExposureSource(from));
        }
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|1|1|10", map));
    }

    /**
     * Reports a source change; unlike reportClickViewEvent, the desktop check uses the caller's
     * context.
     */
    public static void reportSourceChangeEvent (Context context, boolean isMoreSource, String from, int oldControlType, int newControlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "sourceChangeEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("os_type", DeviceSettingsUtils.isDesktopTypeOne(context) ? "0" : "1");
        // change_type is "2" for the more-source path and "1" otherwise, and comp_type is only
        // sent on the "1" path, so more-source events carry no component type.
        map.put("change_type", isMoreSource ? "2" : "1");
        if (!isMoreSource) {
            map.put("comp_type", from);
        }
        // Both old and new codes go through getApkPackageName, so a switch between two unmapped
        // codes reports "third_party" for both.
        map.put("pre_apk_name", getApkPackageName(oldControlType));
        map.put("new_apk_name", getApkPackageName(newControlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|1|2|10", map));
    }

    public static void reportSourceManageExposureEvent (String from, int controlType, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "sourceManageExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("comp_type", from);
        map.put("exp_type", type);
        map.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|2|1|7", map));
    }

    /**
     * Sent as a SingleEvent stamped with the current millisecond time and a fixed 1000L value, not
     * as a TraceEvent; both lists must be non-null since toString is called on them.
     */
    public static void reportSourceOrderEvent (int controlType, List<String> sortList, List<String> noSortList, String compactSortList) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "sourceOrderEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("apk_name", getApkPackageName(controlType));
        // List.toString gives the bracketed, comma-separated form, e.g. a list holding a and b
        // becomes "[a, b]"; compactSortList is stored as given.
        map.put("sequence", sortList.toString());
        map.put("seq_other", noSortList.toString());
        map.put("ls_stauts", compactSortList);
        Tracker.onSingleEvent(new SingleEvent("A520", "A520|10002", System.currentTimeMillis(), 1000L, map));
    }

    /**
     * Same list encoding as reportSourceOrderEvent, but with no package name and sent as a
     * TraceEvent tagged with the component source.
     */
    public static void reportSourceOrderChangeEvent (List<String> sortList, List<String> noSortList, String from) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "sourceOrderChangeEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sequence", sortList.toString());
        map.put("seq_other", noSortList.toString());
        map.put("comp_type", from);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|2|2|10", map));
    }

    public static void reportAuthDialogExposureEvent (int controlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "authDialogExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|3|1|7", map));
    }

    public static void reportLockAuthExposureEvent (int controlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "lockAuthExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|4|1|7", map));
    }

    public static void reportLockAuthClickEvent (int controlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "lockAuthClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|4|1|10", map));
    }

    /**
     * auth_result is the literal "success" or "fail" chosen by the boolean.
     */
    public static void reportAuthResultEvent (int controlType, boolean isSuccess) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "authResultEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("apk_name", getApkPackageName(controlType));
        map.put("auth_result", isSuccess ? "success" : "fail");
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|10003", map));
    }

    /**
     * click_type is "1" when the user authorised and "0" otherwise.
     */
    public static void reportAuthDialogClickEvent (int controlType, boolean isAuth) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "authDialogClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("apk_name", getApkPackageName(controlType));
        map.put("click_type", isAuth ? "1" : "0");
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|3|1|10", map));
    }

    /**
     * from must be non-null because mapExposureSource switches on it; the params map is logged
     * before submission.
     */
    public static void reportMusicPanelExposureEvent (String from, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(from));
        params.put("screen_type", type);
        LogUtils.log(TAG, "musicPannelExposureEvent params:" + params.toString());
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|1|7", params));
    }

    /**
     * duration is turned into text by string concatenation, e.g. 1500 becomes "1500"; its unit is
     * whatever the caller measured, nothing here converts it.
     */
    public static void reportMusicPanelExposureDurationEvent (long duration, int controlType, String from, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelExposureDurationEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(from));
        params.put("screen_type", type);
        params.put("duration", "" + duration);
        params.put("apk_name", getApkPackageName(controlType));
        LogUtils.log(TAG, "musicPannelExposureDurationEvent params:" + params.toString());
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|1|3334", params));
    }

    /**
     * The caller builds the whole map, and the same map object is logged and handed to the
     * tracker; params must be non-null because toString is called on it for the log.
     */
    public static void reportSlideMusicPanelEvent (Map<String, String> params) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelExposureDurationEvent isUEIPOpen false");
            return;
        }
        LogUtils.log(TAG, "slideMusicPanelEvent params:" + params.toString());
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|10012", params));
    }

    /**
     * No lookup is done here: the time argument is stored under comp_type and from under apk_name
     * exactly as passed.
     */
    public static void reportMusicSlowExposureStartEvent (String time, String from) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "startMusicSlowExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("comp_type", time);
        map.put("apk_name", from);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|1|4|7", map));
    }

    /**
     * Width and height are joined with "=", e.g. w 1080 and h 2400 give "1080=2400"; from is
     * stored under screen_sw.
     */
    public static void reportReverseWidthAndHeightEvent (String from, int w, int h) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "reverseWidthAndHeight isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("screen_wh", w + "=" + h);
        params.put("screen_sw", from);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|10014", params));
    }

    /**
     * exp_source comes from two steps: resolveScreenFrom turns the screen type into a card source,
     * then mapExposureSource folds that into a coarse bucket, so "flip" yields "flip_desk_card"
     * and then "desk".
     */
    public static void reportMusicPanelSettingExposureEvent (String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelSettingExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|6|1|7", params));
    }

    /**
     * newStyle must be non-null since its getters are called directly; a null oldStyle is allowed
     * and makes is_change an empty string.
     */
    public static void reportMusicPanelSettingExitEvent (SteepMusicStyleData.StyleData oldStyle, SteepMusicStyleData.StyleData newStyle, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelSettingExitEvent isUEIPOpen false");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("is_change", buildStyleChangeSummary(oldStyle, newStyle));
        // background is "black" for dark mode and "white" otherwise, and the color string is built
        // for the same mode.
        map.put("background", newStyle.isDarkMode() ? "black" : "white");
        map.put("color", buildColorString(newStyle.isDarkMode(), newStyle.getCustomColor()));
        map.put("button_style", getButtonStyleName(newStyle.getButtonStyle()));
        map.put("button_size", getButtonSizeName(newStyle.getButtonSize()));
        map.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        map.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|6|1|226", map));
    }

    /**
     * lyric_show is always the four-letter text "null", not a Java null, and click_mod takes the
     * play status string unchanged.
     */
    public static void reportMusicPanelAnimationViewClickEvent (int controlType, String playStatus, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelAnimationViewClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        params.put("click_mod", playStatus);
        params.put("lyric_show", "null");
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|2|10", params));
    }

    /**
     * pl_type is only added when playMode is neither null nor empty, so those events lack the key
     * entirely.
     */
    public static void reportMusicPanelMusicInfoViewClickEvent (int controlType, String status, String playMode, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelMusicInfoViewClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("apk_name", getApkPackageName(controlType));
        params.put("click_mod", status);
        if (!TextUtils.isEmpty(playMode)) {
            params.put("pl_type", playMode);
        }
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|3|10", params));
    }

    public static void reportPlayProgressExposureEvent (String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelPlayProgressExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|7|1|7", params));
    }

    /**
     * adjust is "yes" or "no"; the before and after times are passed through as strings without
     * parsing.
     */
    public static void reportPlayProgressExitEvent (boolean isAdjust, String oldTime, String newTime, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelPlayProgressExitEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("adjust", isAdjust ? "yes" : "no");
        params.put("before_adj_time", oldTime);
        params.put("after_adj_time", newTime);
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|7|1|226", params));
    }

    /**
     * list_name comes from getOperationName, so playMode codes other than 1 to 3 report "null";
     * screenType goes to pf while type drives screen_type and the source lookup.
     */
    public static void reportMusicPanelListExposureEvent (int controlType, int playMode, boolean hasSongs, String screenType, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelListExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        params.put("list_name", getOperationName(playMode));
        // is_song is "suc" when the list has songs and "fail" otherwise.
        params.put("is_song", hasSongs ? "suc" : "fail");
        params.put("pf", screenType);
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|8|1|7", params));
    }

    /**
     * Shares the list_name and source derivation with the list exposure event, adding the click
     * mode as given.
     */
    public static void reportMusicPanelListContentClickEvent (int controlType, int playMode, String status, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelListContentClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        params.put("list_name", getOperationName(playMode));
        params.put("click_mod", status);
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|8|2|10", params));
    }

    /**
     * Submitted with null params, so the event carries no attributes.
     */
    public static void reportMusicPanelBluetoothResultEvent () {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelBluetoothResultEvent isUEIPOpen false");
            return;
        }
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|4|3360", null));
    }

    /**
     * Like and status values are stored as given, with no mapping.
     */
    public static void reportMusicPanelFavoriteResultEvent (String name, String status) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPanelFavoriteResultEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("like_type", name);
        params.put("like_status", status);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|10006", params));
    }

    /**
     * Logs all inputs, then sends them; error_code is the int as text, e.g. -1 becomes "-1".
     */
    public static void reportMusicActionResultEvent (String apkName, String actionPaused, int actionFailed, String apkVersionName) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicActionResult isUEIPOpen false");
            return;
        }
        LogUtils.log(TAG, "packageName" + apkName + ", action:" + actionPaused + ", errorCode:" + actionFailed + ", versionName:" + apkVersionName);
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", apkName);
        params.put("action", actionPaused);
        params.put("error_code", "" + actionFailed);
        params.put("apk_version", apkVersionName);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|10010", params));
    }

    /**
     * The raw control type is logged before it is mapped to a package name.
     */
    public static void reportMusicPannelVipClickEvent (int controlType, String status) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPannelVipClickEvent isUEIPOpen false");
            return;
        }
        LogUtils.log(TAG, "playControlType:" + controlType + ", clickMode:" + status);
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        params.put("click_mod", status);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|5|10", params));
    }

    /**
     * Unlike the click variant, the status string is stored under status, not click_mod.
     */
    public static void reportMusicPannelVipExposureEvent (int controlType, String status) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicPannelVipExposureEvent isUEIPOpen false");
            return;
        }
        LogUtils.log(TAG, "playControlType:" + controlType);
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        params.put("status", status);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|5|7", params));
    }

    public static void reportRecommendClickEvent (String apkName) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "recommendClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", apkName);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|2|3|10", params));
    }

    /**
     * Sent as a SingleEvent with the current time and the fixed 1000L value, like the source order
     * event.
     */
    public static void reportInstallSuccessEvent (String apkName) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "installSuccessEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", apkName);
        Tracker.onSingleEvent(new SingleEvent("A520", "A520|10005", System.currentTimeMillis(), 1000L, params));
    }

    public static void reportRecommendListExposureEvent (String apkName) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "recommendListExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", apkName);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|2|3|7", params));
    }

    /**
     * Logs the raw control type, then reports it as a package name.
     */
    public static void reportLockClassicDeleteEvent (int controlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "lockClassicDeleteEvent isUEIPOpen false");
            return;
        }
        LogUtils.log(TAG, "lockClassicDeleteEvent playControlType:" + controlType);
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|4|2|3371", params));
    }

    public static void reportLockClassicExposureEvent (int controlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "lockClassicExposureEvent isUEIPOpen false");
            return;
        }
        LogUtils.log(TAG, "lockClassicExposureEvent playControlType:" + controlType);
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|4|2|7", params));
    }

    /**
     * Package name and error code are both passed through as strings.
     */
    public static void reportAppInstallFailEvent (String apkName, String code) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "appInstallFailEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", apkName);
        params.put("error_code", code);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|10015", params));
    }

    /**
     * None of the broadcast helpers check trackerEnabled; they send their intent whenever called,
     * with the raw control type and play state as int extras.
     */
    public static void sendOpenSelectViewBroadcast(Context context, String type, int controlType, int playStatus) {
        Intent intent = new Intent("bbk.intent.action.OPEN_SELECT_VIEW");
        intent.putExtra("compType", type);
        intent.putExtra("controlType", controlType);
        intent.putExtra("playState", playStatus);
        context.sendBroadcast(intent);
    }

    /**
     * The extra argument becomes compType and the type argument becomes buttonView, so callers
     * must pass them in this order.
     */
    public static void sendEnterActivityBroadcast(Context context, String extra, String type, int controlType, String controlPackage, int playStatus) {
        Intent intent = new Intent("bbk.intent.action.ENTER_ACTIVITY");
        intent.putExtra("compType", extra);
        intent.putExtra("buttonView", type);
        intent.putExtra("controlType", controlType);
        intent.putExtra("controlPkg", controlPackage);
        intent.putExtra("playState", playStatus);
        context.sendBroadcast(intent);
    }

    /**
     * Carries only the component type.
     */
    public static void sendAttachDeskBroadcast(Context context, String type) {
        Intent intent = new Intent("vivo.intent.action.ACTION_ATTACH_DESK");
        intent.putExtra("compType", type);
        context.sendBroadcast(intent);
    }

    /**
     * These three lock-screen helpers differ only in their action string and each carries just the
     * raw control type.
     */
    public static void sendLockAuthShowBroadcast(Context context, int controlType) {
        Intent intent = new Intent("vivo.intent.action.ACTION_LOCK_AUTH_SHOW");
        intent.putExtra("controlType", controlType);
        context.sendBroadcast(intent);
    }

    public static void sendLockAuthClickBroadcast(Context context, int controlType) {
        Intent intent = new Intent("vivo.intent.action.ACTION_LOCK_AUTH_CLICK");
        intent.putExtra("controlType", controlType);
        context.sendBroadcast(intent);
    }

    public static void sendLockClassicDeleteBroadcast(Context context, int controlType) {
        Intent intent = new Intent("vivo.intent.action.ACTION_LOCK_CLASSIC_DELETE");
        intent.putExtra("controlType", controlType);
        context.sendBroadcast(intent);
    }

    /**
     * Builds the is_change summary: one flag per style field, "0" when unchanged and "1" when
     * changed, joined by "/"; a null oldStyle returns "" before any field is read.
     */
    private static String buildStyleChangeSummary (SteepMusicStyleData.StyleData oldStyle, SteepMusicStyleData.StyleData newStyle) {
        if (oldStyle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Example: same dark mode, different color, same button style, different size gives
        // "bg:0/c:1/bst:0/c:1".
        sb.append("bg:").append(oldStyle.isDarkMode() == newStyle.isDarkMode() ? "0/" : "1/");
        // Color is compared with equals, the other fields with == or !=, so getCustomColor on
        // oldStyle must return non-null.
        sb.append("c:").append(oldStyle.getCustomColor().equals(newStyle.getCustomColor()) ? "0/" : "1/");
        sb.append("bst:").append(oldStyle.getButtonStyle() != newStyle.getButtonStyle() ? "1/" : "0/");
        sb.append("c:").append(oldStyle.getButtonSize() == newStyle.getButtonSize() ? "0" : "1");
        return sb.toString();
    }

    /**
     * Concatenates the left color, the middle color chosen for the given mode, and the right color
     * into one string; customColor must be non-null.
     */
    private static String buildColorString (boolean darkMode, SteepMusicStyleData.MusicStyleColor customColor) {
        return customColor.getLeftColor() + customColor.getInterColor(darkMode) + customColor.getRightColor();
    }

    /**
     * Turns a screen type into the card source mapExposureSource expects; the log line reads both
     * card states on each call, and a null screenType throws NullPointerException at the switch.
     */
    private static String resolveScreenFrom (String screenType) {
        LogUtils.log(TAG, "screenType:" + screenType + ", from:" + MainApplication.getInstance().getCardState() + ", landFrom:" + MainApplication.getInstance().getLandCardState());
        // Portrait and landscape read the application's current card state at call time, so the
        // same type can resolve differently as the state changes; "flip" is fixed and any other
        // type gives "".
        switch (screenType) {
            case "portrait":
                return MainApplication.getInstance().getCardState();
            case "landscape":
                return MainApplication.getInstance().getLandCardState();
            case "flip":
                return "flip_desk_card";
            default:
                return "";
        }
    }

    /**
     * Folds a card or component source into a coarse exposure bucket; from must be non-null.
     */
    private static String mapExposureSource (String from) {
        switch (from) {
            case "new_ls_drag":
                return "ls_new_corne";
            case "new_ls":
                return "ls_new_text";
            case "notice_center":
                return "notice_center";
            case "comp_1*2b":
            case "comp_1*2w":
            case "comp_1*3b":
            case "comp_1*3w":
            case "comp_2*3c":
            case "comp_1*3c":
            case "flip_desk_minus":
            case "flip_desk_card":
                return "desk";
            case "contr_center":
                return "contr_center";
            case "lock_screen":
            case "lock_float":
            case "lock_compact":
                return "lock_screen";
            // Anything unlisted, including the "" that resolveScreenFrom returns for unknown
            // screen types, lands in "left_slip".
            default:
                return "left_slip";
        }
    }

    /**
     * Returns true on the first call of each local calendar day and false afterwards; the day is
     * kept as a formatted string in private preferences, and any exception makes it return false.
     */
    public static boolean isFirstLaunchToday (Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("date_start_pref", Context.MODE_PRIVATE);
            String lastDate = prefs.getString("date_time", "");
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // The stored value is only rewritten when today's string differs, so a second call on
            // the same day finds a match and falls through to false; an empty stored value counts
            // as a new day.
            if (!TextUtils.isEmpty(currentDate) && !currentDate.equals(lastDate)) {
                // apply writes asynchronously, but the in-memory preferences see the new value at
                // once, so an immediate second call already returns false.
                prefs.edit().putString("date_time", currentDate).apply();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sends an empty map as a SingleEvent with the current time and the fixed 1000L value.
     */
    public static void reportLockWidgetNotShowEvent () {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "lockWidgetNotShowEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        Tracker.onSingleEvent(new SingleEvent("A520", "A520|10013", System.currentTimeMillis(), 1000L, params));
    }

    /**
     * Column name and click mode pass through; the source is derived from the screen type as in
     * the other panel events.
     */
    public static void reportPanelSettingClickEvent (String colName, String clickMode, String screenType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "panelSettingClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("col_name", colName);
        params.put("click_mod", clickMode);
        params.put("exp_source", mapExposureSource(resolveScreenFrom(screenType)));
        params.put("screen_type", screenType);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|6|2|10", params));
    }

    /**
     * A null from returns silently after the tracker check, so nothing is sent and nothing extra
     * is logged.
     */
    public static void reportPanelWidgetCircleAnimExposure (String from) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "panelWidgetCircleAnimExposure isUEIPOpen false");
            return;
        }
        if (from == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("comp_type", from);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|1|5|7", params));
    }

    public static void reportIMusicInstallClickEvent (String clickMode) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "iMusicInstallClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("click_mod", clickMode);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|3|2|10", params));
    }

    /**
     * Submitted with null params, like the other attribute-free events.
     */
    public static void reportIMusicInstallExposureEvent () {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "iMusicInstallExposureEvent isUEIPOpen false");
            return;
        }
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|3|2|7", null));
    }

    /**
     * Uses the same screen-type source resolution as the panel events, with the click mode passed
     * through.
     */
    public static void reportPannelOutputDeviceClickEvent (String type, String clickMode, int controlType) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "pannelOutputDeviceClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("screen_type", type);
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("click_mod", clickMode);
        params.put("apk_name", getApkPackageName(controlType));
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|6|10", params));
    }

    public static void reportPannelOutputDeviceExposureEvent (int controlType, String type) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "pannelOutputDeviceExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("apk_name", getApkPackageName(controlType));
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|6|7", params));
    }

    /**
     * click_mod holds the playMode string, while pl_type comes from getPlaylistName on the int
     * status, so status codes outside 1 to 3 report "null".
     */
    public static void reportPannelMusicListClickEvent (String type, int controlType, String playMode, int status) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "pannelMusicListClickEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("apk_name", getApkPackageName(controlType));
        params.put("click_mod", playMode);
        params.put("pl_type", getPlaylistName(status));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|7|10", params));
    }

    public static void reportPannelMusicListExposureEvent (String type, int controlType, int status) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "pannelMusicListExposureEvent isUEIPOpen false");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("exp_source", mapExposureSource(resolveScreenFrom(type)));
        params.put("apk_name", getApkPackageName(controlType));
        params.put("pl_type", getPlaylistName(status));
        params.put("screen_type", type);
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|7|7", params));
    }

    /**
     * No attributes are sent, only the event itself.
     */
    public static void reportLocalMusicStartAuthEvent () {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "localMusicStartAuth isUEIPOpen false");
            return;
        }
        Tracker.onTraceEvent(new TraceEvent("A520", "A520|5|9|7", null));
    }

    /**
     * Reports only when the song name or artist is blank; a track with both present produces no
     * event.
     */
    public static void reportMusicInfoCollectEvent (String from, String songName, String artistName) {
        if (!MainApplication.trackerEnabled) {
            LogUtils.log(TAG, "musicInfoCollectEvent isUEIPOpen false");
            return;
        }
        if (StringUtils.isBlank(songName) || StringUtils.isBlank(artistName)) {
            Map<String, String> params = new HashMap<>();
            params.put("apk_name", from);
            params.put("song_name", songName);
            params.put("singer_name", artistName);
            Tracker.onTraceEvent(new TraceEvent("A520", "A520|1|6|133", params));
        }
    }

    /**
     * Maps operation codes 1, 2 and 3 to labels; any other code returns the text "null", never a
     * Java null, so callers can always put the result into a map.
     */
    public static String getOperationName (int operation) {
        switch (operation) {
            case 1:
                return "play";
            case 2:
                return "collect";
            case 3:
                return "download";
            default:
                return "null";
        }
    }

    /**
     * Same codes as getOperationName but with list labels, e.g. 2 gives "collect_list" and 0 gives
     * "null".
     */
    public static String getPlaylistName (int operation) {
        switch (operation) {
            case 1:
                return "play_list";
            case 2:
                return "collect_list";
            case 3:
                return "down_list";
            default:
                return "null";
        }
    }

    /**
     * Maps control type codes to package-name strings; codes without a case, such as 2 or any
     * negative value, return "third_party", so the result is never null.
     */
    public static String getApkPackageName (int controlType) {
        switch (controlType) {
            case 0:
                return "com.android.bbkmusic";
            case 1:
                return "com.tencent.qqmusic";
            case 3:
                return "com.android.bbkmusic.local";
            case 4:
                return "com.ximalaya.ting.android";
            case 5:
                return "com.zaltatro.android";
            case 6:
                return "com.netease.cloudmusic";
            case 7:
                return "com.vivo.newsreader";
            case 8:
                return "bubei.tingshu";
            case 9:
                return "cn.kuwo.player";
            case 10:
                return "cmccwm.mobilemusic";
            case 11:
                return "com.zaltatro.android.lite";
            case 12:
                return "com.zaltatro.android.elder";
            case 13:
                return "app.podcast.cosmos";
            case 14:
                return "fm.qingting.qtradio";
            case 15:
                return "com.yibasan.lizhifm";
            case 16:
                return "com.luna.music";
            case 17:
                return "com.hiby.music";
            case 18:
                return "com.tencent.blackkey";
            case 19:
                return "com.xs.fm";
            case 20:
                return "com.xs.fm.lite";
            case 21:
                return "com.apple.android.music";
            default:
                return "third_party";
        }
    }

    /**
     * Only status 3 reports "play"; every other value, e.g. 2 or 0, reports "pause".
     */
    public static String getPlayStateName (int play_status) {
        if (play_status == 3) {
            return "play";
        }
        return "pause";
    }

    /**
     * Maps button style codes 1 to 4 to labels; 0 and any other code give "null".
     */
    private static String getButtonStyleName (int buttonStyle) {
        switch (buttonStyle) {
            case 1:
                return "circle";
            case 2:
                return "square";
            case 3:
                return "x";
            case 4:
                return "regular";
            default:
                return "null";
        }
    }

    /**
     * Sizes start at 0, unlike button styles: 0 is "small", 1 "middle", 2 "big", and any other
     * value "null".
     */
    private static String getButtonSizeName (int buttonSize) {
        switch (buttonSize) {
            case 0:
                return "small";
            case 1:
                return "middle";
            case 2:
                return "big";
            default:
                return "null";
        }
    }
}
