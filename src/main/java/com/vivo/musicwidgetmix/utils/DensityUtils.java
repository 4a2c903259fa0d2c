/*
 * Decides whether the music card's slide gesture should be suppressed by combining system and UI
 * states read from settings, system properties and the activity, window and keyguard services, and
 * also converts dp to pixels. shouldSkipCardSlide is the entry point that chains the individual
 * checks; each check keeps no state and re-reads its source on every call. dpToPxWithSystemDensity
 * relies on getDefaultDisplayDensity and treats its -1 result as the signal to fall back to the
 * current system metrics.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.ActivityTaskManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.vivo.musicwidgetmix.upslide.BindStateFlags;
import com.vivo.musicwidgetmix.upslide.ScreenMetrics;

import java.lang.reflect.Method;

/**
 * 涉及到滑动、手势的系统和场景判断
 */
public class DensityUtils {
    public static int cachedDensity = -1;

    public static String getNavigationSlideCardRange(Context context) {
        // Calls Settings.Secure.getStringForUser through reflection for the current user; it
        // returns "" when the method is not found or the call throws, and otherwise whatever the
        // setting holds, possibly null.
        String slideRange = "";
        try {
            ContentResolver resolver = context.getContentResolver();
            Method method = ReflectUtils.findMethod(Settings.Secure.class, "getStringForUser", new Class[]{ContentResolver.class, String.class, int.class});
            if (method != null) {
                slideRange = (String)method.invoke((Object)null, new Object[]{resolver, "navigation_slide_music_range", UserUtils.getCurrentUserId()});
            }
        } catch (Exception e) {
            LogUtils.info("CardUtil", "getNavigationSlideCardRange error:", e);
        }

        return slideRange;
    }

    public static boolean shouldSkipCardSlide(Context context) {
        // The conditions are evaluated left to right and stop at the first one that blocks, so
        // later checks and their log lines are skipped; sliding is allowed only when every
        // condition passes and BindStateFlags is not active.
        if (!isChildModeOn(context) && !isSuperPowerSaveOn(context) && isPortrait(context) && !isFactoryMode()
                && !isScreenLocked() && !isSuperCardExpanded(context) && !isRecordPanelShown(context)
                && !isKeyguardLocked(context)) {
            // 全局面板展开时同样跳过
            if (BindStateFlags.isActive()) {
                LogUtils.debug("CardUtil", "isGlobalPanelExpand = true !!!");
                return true;
            }
            return false;
        }
        LogUtils.debug("CardUtil", "needSkipCardSlide for some reason!!!");
        return true;
    }

    public static boolean isScreenLocked() {
        boolean isLocked = false;

        try {
            // Any non-zero lock-task mode state counts as locked; if the service call throws, the
            // result stays false.
            if (ActivityTaskManager.getService().getLockTaskModeState() != 0) {
                isLocked = true;
            }
        } catch (Exception e) {
            LogUtils.info("CardUtil", "isScreenLocked error:", e);
        }

        LogUtils.debug("CardUtil", "isScreenLocked = " + isLocked);
        return isLocked;
    }

    public static boolean isFactoryMode() {
        // Only the exact value "yes" turns factory mode on, and an unset property reads as "no".
        String factoryMode = SystemProperties.get("persist.sys.factory.mode", "no");
        if (TextUtils.equals(factoryMode, "yes")) {
            LogUtils.info("CardUtil", "isFactoryMode = true");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPortrait(Context context) {
        boolean isPortrait = ScreenMetrics.getInstance(context).isPortrait();
        LogUtils.info("CardUtil", "isPortrait: " + isPortrait);
        return isPortrait;
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (keyguardLocked) {
            LogUtils.info("CardUtil", "keyguardLocked");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSuperCardExpanded(Context context) {
        // A settings value of "1" means expanded; a missing setting defaults to "0" and reads as
        // collapsed.
        if ("1".equals(DeviceSettingsUtils.getSettingsString(context,"super_card_expand_collapse_state", "0"))) {
            LogUtils.info("CardUtil", "super_card_expand_collapse_state = 1");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRecordPanelShown(Context context) {
        // The same rule as the super card check: only "1" counts, and a missing setting reads as
        // "0".
        if ("1".equals(DeviceSettingsUtils.getSettingsString(context,"record_writting_panel_show", "0"))) {
            LogUtils.info("CardUtil", "record_writting_panel_show = 1");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChildModeOn(Context context) {
        // The secure setting takes precedence; the system table is consulted only when the secure
        // value is null, and only the exact string "true" turns the mode on.
        String isOn = Settings.Secure.getString(context.getContentResolver(), "vivo_children_mode_enable");
        if (isOn == null) {
            isOn = Settings.System.getString(context.getContentResolver(), "vivo_children_mode_enable");
        }

        boolean isOnChildMode = !TextUtils.isEmpty(isOn) && "true".equals(isOn);
        LogUtils.info("CardUtil", "isOnChildMode " + isOnChildMode);
        return isOnChildMode;
    }

    public static boolean isSuperPowerSaveOn(Context context) {
        boolean isSuperPowerSaveOn = SystemProperties.getBoolean("sys.super_power_save", false);
        LogUtils.info("CardUtil", "isSuperPowerSave = " + isSuperPowerSaveOn);
        return isSuperPowerSaveOn;
    }

    public static int dpToPxWithSystemDensity(float dp) {
        int systemDensity = getDefaultDisplayDensity();
        LogUtils.info("CardUtil", String.valueOf(systemDensity));
        float targetPx;
        if (systemDensity != -1) {
            // Scales by the display's initial density over the 160 dpi baseline instead of the
            // current resources density; e.g. 10 dp at density 480 gives 30.0, and adding 0.5
            // before the int cast rounds to 30.
            targetPx = dp * (float)systemDensity / 160.0F;
        } else {
            // This is the fallback when reflection failed; here density is already a scale factor,
            // e.g. 3.0 for 480 dpi.
            targetPx = dp * Resources.getSystem().getDisplayMetrics().density;
        }

        return (int)(targetPx + 0.5F);
    }

    public static int getDefaultDisplayDensity() {
        try {
            // Reaches the window manager service through reflection and asks for the initial
            // density of display 0; any reflective or remote failure is logged and mapped to -1.
            Class c = Class.forName("android.view.WindowManagerGlobal");
            Method getWmService = c.getMethod("getWindowManagerService");
            getWmService.setAccessible(true);
            Object wmService = getWmService.invoke(c);
            Method getInitialDisplayDensity = wmService.getClass().getMethod("getInitialDisplayDensity", Integer.TYPE);
            getInitialDisplayDensity.setAccessible(true);
            return (Integer)getInitialDisplayDensity.invoke(wmService, 0);
        } catch (Exception e) {
            LogUtils.error("CardUtil", "getDefaultDisplayDensity," + e);
            return -1;
        }
    }

    /**
     * A tablet-sized screen: the smallest width is 600dp or more (a tablet, or a foldable
     * unfolded).
     */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, float dp) {
        float targetPx;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the context's current density factor; e.g. 16 dp at density 2.75 gives 44.0, which
        // is rounded to 44.
        targetPx = dp * dm.density;
        return (int)(targetPx + 0.5F);
    }
}
