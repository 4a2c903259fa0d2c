/*
 * Static helpers that read and write device settings and query system services for display size,
 * audio, memory, accessibility, fingerprint and usage-limit state. The get and set settings
 * methods underlie most other helpers: they tolerate a null context and swallow exceptions, so
 * callers get a default instead of an error. Hidden platform APIs are reached through
 * ReflectUtils, and most failures there are logged and mapped to false, 0 or a default. The class
 * also turns byte waveforms into 16-bit samples and a level index passed through ValueSmoother.
 * Two static Method fields are its only shared state.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.evrevio.HealthyUseManager;
import com.google.gson.Gson;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.visualizer.ValueSmoother;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class DeviceSettingsUtils {
    private static Method cachedMethod;
    /**
     * Overwritten with a fresh lookup on every getFingerprintSensorProperties call.
     */
    private static Method sensorPropertiesMethod;

    /**
     * Adding 0.5 before the int cast rounds to nearest for non-negative values: 10 dp at density
     * 2.75 is 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * True only when the setting is exactly 1; an unset key reads as 0.
     */
    public static boolean isUserExperienceImproveOn(Context context) {
        return getSettingsInt(context, "user_experience_improve_plan", 0) == 1;
    }

    /**
     * Each byte is one sample of the Visualizer waveform; a divisor of 0 turns every sample into 0
     * or a saturated value through the float-to-int cast.
     */
    public static short[] pcmBytesToScaledShorts(byte[] bytes, float divisor) {
        short[] samples = new short[bytes.length];

        for(int index = 0; index < samples.length; ++index) {
            // 8-bit unsigned sample (128 is silence) widened to the 16-bit range
            samples[index] = (short)(((bytes[index] & 255) - 128) << 8);
            // Example: byte 0xFF becomes (255 - 128) << 8 = 32512, and with divisor 2 the stored
            // sample is 16256; byte 0x80 stays 0 for any non-zero divisor.
            samples[index] = (short)((int)((float)samples[index] / divisor));
        }

        return samples;
    }

    public static int getMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService("audio");
        // 3 is AudioManager.STREAM_MUSIC; 0 is returned when the audio service is unavailable.
        return audioManager == null ? 0 : audioManager.getStreamVolume(3);
    }

    /**
     * getRealMetrics gives the full display including system decorations; 0 is returned without a
     * WindowManager.
     */
    public static int getWindowWidth(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager == null) {
            return 0;
        } else {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    /**
     * Uses getMetrics rather than getRealMetrics, so the result can be smaller than
     * getRealScreenHeight when system decorations are excluded.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static float dbToLinear(float db) {
        // Example: -20 dB gives exp(0.115129 * -20) = exp(-2.3026), about 0.1, and 0 dB gives 1;
        // inputs at or below -758 return exactly 0.
        return db <= -758.0F ? 0.0F : (float)Math.exp((double)(0.115129F * db));
    }

    // maps the mean amplitude of the samples onto a 0..100 level and smooths it
    public static int computeLevelIndex(short[] samples) {
        double level = 0.0D;
        double[] normalized = new double[samples.length];

        for(int index = 0; index < samples.length; ++index) {
            normalized[index] = (double)samples[index] / 32768.0D;
        }

        double amplitudeSum = 0.0D;

        for(int index = 0; index < samples.length; ++index) {
            amplitudeSum += Math.abs(normalized[index]);
        }

        // db is 10 plus 60 times log10 of the mean absolute amplitude: mean 0.1 gives -50, mean 1
        // gives 10, and all-zero samples give negative infinity.
        double db = 10.0D + Math.log10(amplitudeSum / (double)samples.length) * 60.0D;
        // The bands meet at -100 to -100, -60 to -80, -10 to -5 and 0 to 0, stretching the middle
        // band with slope 1.5 and compressing the ends with 0.5; db above 0 leaves level at 0.
        // Example: db -50 gives -65, so levelIndex 35.
        if (db <= -100.0D) {
            level = -100.0D;
        } else if (db > -100.0D && db <= -60.0D) {
            level = db * 0.5D - 50.0D;
        } else if (db > -60.0D && db <= -10.0D) {
            level = db * 1.5D + 10.0D;
        } else if (db > -10.0D && db <= 0.0D) {
            level = db * 0.5D;
        } else if (!(db > 0.0D)) {
            level = db;
        }

        // Shifting by 100 maps level -100..0 onto 0..100; the value returned is what the smoother
        // produces from it, not levelIndex itself.
        int levelIndex = (int)level + 100;
        ValueSmoother smoother = ValueSmoother.getInstance();
        return smoother.smooth(levelIndex);
    }

    /**
     * With useGivenLayout true the passed layout is used and Settings is not read; otherwise the
     * stored layout is used, 5 when unset.
     */
    public static boolean isDesktopLayoutFour(Context context, boolean useGivenLayout, int layout) {
        return useGivenLayout ? layout == 4 : getSettingsInt(context, "current_desktop_layout", 5) == 4;
    }

    public static int getDesktopLayout(Context context, boolean useGivenLayout, int layout) {
        return useGivenLayout ? layout : getSettingsInt(context, "current_desktop_layout", 5);
    }

    /**
     * Both layout-2 checks pair a device class from DeviceInfoUtils with the same given-or-stored
     * layout rule as getDesktopLayout.
     */
    public static boolean isLayoutTwoOnSupportedDevice(Context context, boolean useGivenLayout, int layout) {
        return DeviceInfoUtils.isAsPad(context) && getDesktopLayout(context, useGivenLayout, layout) == 2;
    }

    public static boolean isLayoutTwoOnOtherDevice(Context context, boolean useGivenLayout, int layout) {
        return DeviceInfoUtils.isAsPhone(context) && getDesktopLayout(context, useGivenLayout, layout) == 2;
    }

    public static boolean isDesktopTypeOne(Context context) {
        return getSettingsInt(context, "current_desktop_type", 0) == 1;
    }

    public static int getDeformIconsSize(Context context) {
        return getSettingsInt(context, "deform_icons_size_explore", 0);
    }

    /**
     * Never returns null: a missing or empty stored string makes Gson return null and malformed
     * JSON throws, and both fall back to a new default StyleData.
     */
    public static SteepMusicStyleData.StyleData getSettingsStyleData(Context context) {
        String dataString = getSettingsString(context, "musicwidgetmix_steep_style_data", "");
        LogUtils.debug("VivoUtils", "getSettingsStyleData dataString:" + dataString);

        SteepMusicStyleData.StyleData styleData;
        try {
            styleData = (new Gson()).fromJson(dataString, SteepMusicStyleData.StyleData.class);
            if (styleData == null) {
                styleData = new SteepMusicStyleData.StyleData();
            }
        } catch (Exception e) {
            styleData = new SteepMusicStyleData.StyleData();
        }

        return styleData;
    }

    public static void saveStyleData(Context context, SteepMusicStyleData.StyleData styleData) {
        // Writes Gson's JSON under the same key getSettingsStyleData reads, so the two round-trip.
        setSettingsString(context, "musicwidgetmix_steep_style_data", (new Gson()).toJson(styleData));
    }

    public static boolean isNavigationGestureSideMusic(Context context) {
        String value = getSecureStringForUser(context, "navigation_gesture_right_side", "");
        // A substring check, so any value containing "side_music" counts; a null read gives false.
        return value == null ? false : value.contains("side_music");
    }

    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the framework defines no status_bar_height dimension.
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    public static void sendUserActivity(Context context, long time) {
        PowerManager powerManager = (PowerManager)context.getSystemService("power");
        // userActivity is looked up reflectively; when it isn't found the call is skipped without
        // logging.
        Method method = ReflectUtils.findMethod(powerManager.getClass(), "userActivity", new Class[]{Long.TYPE, Boolean.TYPE});
        if (method != null) {
            ReflectUtils.invokeMethod(powerManager, method, time, false);
            LogUtils.debug("VivoUtils", "userActivity success!");
        }

    }

    public static boolean isMultiWindowActive(Context context) {
        try {
            // From API 30 only the in_multi_window setting decides; earlier versions ask the
            // window manager service reflectively for the docked stack side, and any side other
            // than -1 counts as multi-window. Any failure on that path, such as a missing class or
            // method, returns false.
            if (30 <= Build.VERSION.SDK_INT) {
                return getSettingsInt(context, "in_multi_window", 0) == 1;
            }
            Class windowManagerGlobal = ReflectUtils.findClass("android.view.WindowManagerGlobal");
            Method getServiceMethod = ReflectUtils.findMethod(windowManagerGlobal, "getWindowManagerService", new Class[0]);
            Object windowManagerService = getServiceMethod.invoke(windowManagerGlobal);
            Class windowManagerInterface = ReflectUtils.findClass("android.view.IWindowManager");
            Method getDockedSideMethod = ReflectUtils.findMethod(windowManagerInterface, "getDockedStackSide", new Class[0]);
            int dockedSide = (Integer)getDockedSideMethod.invoke(windowManagerService);
            LogUtils.warn("VivoUtils", "isMultiWindow mode = " + dockedSide);
            return dockedSide != -1;
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "isMultiWindow: ", e);
            return false;
        }
    }

    public static boolean isPlayAnimEnabled(Context context) {
        return getSettingsInt(context, "musicwidget_play_anim_key", 1) == 1;
    }

    public static void setPlayAnimEnabled(Context context, boolean enabled) {
        setSettingsInt(context, "musicwidget_play_anim_key", enabled ? 1 : 0);
    }

    /**
     * Null context or resolver makes this a silent no-op, and a failed write is only logged, so
     * callers cannot tell whether the value was stored.
     */
    public static void setSettingsInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }

        try {
            Settings.System.putInt(contentResolver, key, value);
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "setSettingsInt error = " + e.toString());
        }

    }

    public static void setSettingsString(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }

        try {
            Settings.System.putString(contentResolver, key, value);
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "setSettingsInt error = " + e.toString());
        }

    }

    public static int getSettingsInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return defaultValue;
        }

        try {
            // The default is passed through to getInt, so it comes back for an unset or
            // non-integer value as well as on a failure.
            defaultValue = Settings.System.getInt(contentResolver, key, defaultValue);
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "setSettingsInt error = " + e.toString());
        }

        return defaultValue;
    }

    public static String getSettingsString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return defaultValue;
        }

        try {
            // No default is passed to getString, so an unset key returns null here; defaultValue
            // is used only for a null context or resolver or a thrown exception.
            defaultValue = Settings.System.getString(contentResolver, key);
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "setSettingsInt error = " + e.toString());
        }

        return defaultValue;
    }

    public static String getSecureStringForUser(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return defaultValue;
        }

        try {
            // getStringForUser is reached reflectively with the current user id; the parameter key
            // is reused to carry the result, and any failure, including a missing method, returns
            // defaultValue.
            Method method = ReflectUtils.findMethod(Settings.Secure.class, "getStringForUser", new Class[]{ContentResolver.class, String.class, Integer.TYPE});
            key = (String)method.invoke((Object)null, contentResolver, key, UserUtils.getCurrentUserId());
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "setSettingsInt error = " + e.toString());
            key = defaultValue;
        }

        return key;
    }

    public static Locale getSystemLocale() {
        // From API 24 the first entry of the default LocaleList is used, the top of the user's
        // language list; earlier versions use Locale.getDefault.
        return Build.VERSION.SDK_INT < 24 ? Locale.getDefault() : LocaleList.getDefault().get(0);
    }

    /**
     * Real metrics cover the whole physical display, so this can exceed getScreenHeight.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static <T extends Object> int getFingerprintSensorType(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        int sensorType = 0;
        // Up to API 30 the type comes from a reflective getFingerprintSensorType call; later
        // versions read the sensorType field of the first sensor properties entry. Both paths
        // yield 0 when nothing is found or a step fails.
        if (sdkInt <= 30) {
            try {
                FingerprintManager fingerprintManager = (FingerprintManager)context.getSystemService("fingerprint");
                Method method = ReflectUtils.findMethod(FingerprintManager.class, "getFingerprintSensorType", new Class[0]);
                Object result = ReflectUtils.invokeMethod(fingerprintManager, method);
                if (result != null) {
                    sensorType = (Integer)result;
                }
            } catch (Exception e) {
                LogUtils.error("VivoUtils", "getFingerprintSensorType: Error = " + e.toString());
            }
        } else {
            try {
                T properties = getFingerprintSensorProperties(context);
                if (properties != null) {
                    if (ReflectUtils.getFieldValue(properties, "sensorType") != null) {
                        return (Integer)ReflectUtils.getFieldValue(properties, "sensorType");
                    }
                    return 0;
                }
            } catch (Exception e) {
                LogUtils.error("VivoUtils", "getFingerprintSensorTypeInternal: Error = " + e.toString());
            }
        }

        return sensorType;
    }

    private static <T extends Object> T getFingerprintSensorProperties(Context context) {
        if (!context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            return null;
        } else {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            // Only the first entry of getSensorPropertiesInternal is used; devices without the
            // fingerprint feature return null before any reflection.
            sensorPropertiesMethod = ReflectUtils.findMethod(FingerprintManager.class, "getSensorPropertiesInternal", new Class[0]);
            List propertiesList = (List)ReflectUtils.invokeMethod(fingerprintManager, sensorPropertiesMethod);
            if (propertiesList != null && propertiesList.size() > 0) {
                LogUtils.debug("VivoUtils", "getFingerprintSensorType: Type = " + propertiesList.get(0));
                return (T)propertiesList.get(0);
            } else {
                return null;
            }
        }
    }

    public static boolean isPmsSkipSupported(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService("audio");
        if (audioManager == null) {
            return false;
        }
        String audioPms = audioManager.getParameters("bypass_recording_permission");
        LogUtils.debug("VivoUtils", "isSupportPmsSkip audioPms = " + audioPms);
        // The reply is a key=value string, so this looks for the text "=true" anywhere in it.
        return audioPms.contains("=true");
    }

    public static boolean isLowMemoryDevice(Context context) {
        boolean isLow = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // Integer division by 2^30 truncates to whole GiB: 4.9 GiB becomes 4 and counts as
            // low, 5.0 GiB does not. Failures leave the result false.
            isLow = memoryInfo.totalMem / 1073741824L <= 4L;
        } catch (Exception ignored) {
        }
        return isLow;
    }

    public static boolean isNightModeUsed(Context context) {
        // -2 only marks an unset key; anything other than exactly 1 gives false.
        int nightModeUsed = Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", -2);
        if (nightModeUsed == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDarkUiMode(Context context) {
        // 48 and 32 are the UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES bits of the configuration.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    public static boolean isFlipFeatureDisabled(Context context) {
        return false;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isFeatureDisabledLegacy() {
        return false;
    }

    public static boolean isHealthyUseOpen(Context context) {
        try {
            boolean isOpen = HealthyUseManager.isFunctionEnabled(context);
            LogUtils.debug("VivoUtils", "isHealthyUseOpen = " + isOpen);
            return isOpen;
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "isHealthyUseOpen \u83b7\u53d6\u5f00\u542f\u72b6\u6001\u5931\u8d25");
            return false;
        }
    }

    public static boolean isAppForbidden(Context context, String packageName) {
        try {
            boolean isForbidden = HealthyUseManager.isAppOutOfTime(context, packageName);
            LogUtils.debug("VivoUtils", "isAppForbid = " + isForbidden);
            return isForbidden;
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "isAppForbid \u83b7\u53d6\u7981\u7528\u72b6\u6001\u5931\u8d25");
            return false;
        }
    }

    public static boolean isForbiddenByHealthyUse(Context context, String packageName) {
        boolean isHealthyUse = false;
        try {
            // isAppForbidden is queried only when isHealthyUseOpen is true, and both already catch
            // their own errors and answer false.
            isHealthyUse = isHealthyUseOpen(context) && isAppForbidden(context, packageName);
        } catch (Exception e) {
            isHealthyUse = false;
        }
        return isHealthyUse;
    }

    public static boolean isTalkbackEnabled(Context context) {
        try {
            // AccessibilityManager.isEnabled reports whether any accessibility service is on, not
            // one particular service; a failure returns false.
            AccessibilityManager am = (AccessibilityManager)context.getSystemService("accessibility");
            return am.isEnabled();
        } catch (Exception e) {
            LogUtils.debug("VivoUtils", "get talkback State error : " + e.toString());
            return false;
        }
    }

    public static boolean isFoldFeatureDisabled(Context context) {
        return false;
    }

    public static boolean isTabletFeatureDisabled(Context context) {
        return false;
    }
}
