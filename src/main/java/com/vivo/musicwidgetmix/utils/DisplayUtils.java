/*
 * Converts between dp and pixels using a display density read from the window manager through
 * reflection, and builds a context whose configuration carries that density; it also picks theme
 * background resources, blends colors and hit-tests touches. createDensityContext and the lazy
 * setup in getDensity and px2dp share the static realDensityDpi, so whichever runs first sets the
 * factor that later conversions use. A density of 440 is stored as 480 on both paths.
 * getDefaultDisplayDensity is the single lookup, and it reports failure as -1 instead of throwing.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.musicwidgetmix.R;

import java.lang.reflect.Method;

public class DisplayUtils {
    private static int screenWidthPx;
    private static int realDensityDpi;
    private static final int[] standardDensities = new int[]{
            DisplayMetrics.DENSITY_LOW,    //120
            DisplayMetrics.DENSITY_MEDIUM,  //160
            213,
            DisplayMetrics.DENSITY_HIGH,   //240
            260,
            DisplayMetrics.DENSITY_280,
            DisplayMetrics.DENSITY_XHIGH,  //320
            340,
            DisplayMetrics.DENSITY_360,
            DisplayMetrics.DENSITY_400, //400
            420,
            440,
            DisplayMetrics.DENSITY_XXHIGH, //480
            DisplayMetrics.DENSITY_560,
            DisplayMetrics.DENSITY_XXXHIGH, //640
    };

    /**
     * Stores the looked-up density in realDensityDpi and returns a context overridden to it. A
     * lookup of 440 becomes 480, so realDensityDpi is 480 and getDensity yields 3.0. Any other
     * successful lookup, such as 420, is applied as is. On -1 the original context is returned
     * unchanged and realDensityDpi stays -1, which makes getDensity retry the lookup later.
     */
    public static Context createDensityContext(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;
        Configuration configuration = new Configuration();
        LogUtils.d("ViewUtils", "getNewConfigurationContext: currentDensityDp: " + configuration.densityDpi + " widthPixels: " + metrics.widthPixels + " deviceDefault: " + DisplayMetrics.DENSITY_DEVICE_STABLE);
        int defaultDensity = getDefaultDisplayDensity(0);
        realDensityDpi = defaultDensity;
        LogUtils.d("ViewUtils", "getDefaultDisplayDensity: defaultDensity: " + defaultDensity);
        if (defaultDensity == 440) {
            configuration.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
            realDensityDpi = DisplayMetrics.DENSITY_XXHIGH;
            context = context.createConfigurationContext(configuration);
        } else if (defaultDensity != -1 && configuration.densityDpi != defaultDensity) {
            configuration.densityDpi = defaultDensity;
            context = context.createConfigurationContext(configuration);
        }
        LogUtils.d("ViewUtils", "getNewConfigurationContext: density: " + Resources.getSystem().getDisplayMetrics().density);
        return context;
    }

    /**
     * Rounds by adding 0.5 before the int cast truncates: 10 dp at density 3.0 gives 30.5, which
     * becomes 30. The cast truncates toward zero, so negative values are not rounded the same way.
     */
    public static int dp2px(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static float getDensity() {
        // A failed lookup falls back to the device's stable density.
        if (realDensityDpi <= 0) {
            realDensityDpi = getDefaultDisplayDensity(0);
            if (realDensityDpi == -1) {
                realDensityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            }
            // Runs after the fallback too, so a stable density of 440 also becomes 480, matching
            // createDensityContext.
            if (realDensityDpi == 440) {
                realDensityDpi = DisplayMetrics.DENSITY_XXHIGH;
            }
        }
        // DENSITY_DEFAULT is 160, so 480 dpi gives 3.0 and 320 dpi gives 2.0.
        return realDensityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Sets up realDensityDpi the same way getDensity does, then divides without rounding: 90 px at
     * 480 dpi is 90 / 3.0 = 30 dp. Logs on every call.
     */
    public static float px2dp(float pixels) {
        if (realDensityDpi <= 0) {
            realDensityDpi = getDefaultDisplayDensity(0);
            if (realDensityDpi == -1) {
                realDensityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            }
            if (realDensityDpi == 440) {
                realDensityDpi = DisplayMetrics.DENSITY_XXHIGH;
            }
        }
        float density = realDensityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        LogUtils.d("ViewUtils",
                "px2dp density = " + density + " realDensityDpi = " + realDensityDpi);
        return pixels / density;
    }

    public static int getBackgroundColorRes(boolean isDarkMode) {
        boolean isFoldable = DeviceInfoUtils.isFoldable();
        // In dark mode, foldable devices get their own color. Light mode returns the same white
        // color whether or not the device folds.
        return isDarkMode ? isFoldable ? R.color.color_background_dark_folder : R.color.color_background_dark : R.color.color_background_white;
    }

    public static int getSteepViewBackgroundRes(boolean isDarkMode) {
        boolean isFoldable = DeviceInfoUtils.isFoldable();
        return isDarkMode ? isFoldable ? R.drawable.bg_steep_view_black_folder : R.drawable.bg_steep_view_black : R.drawable.bg_steep_view_white;
    }

    /**
     * Reaches the window manager service through reflection and asks it for the initial density of
     * displayId. Every failure is logged and reported as -1, whether the class or method is
     * missing or the call itself throws.
     */
    public static int getDefaultDisplayDensity(int displayId) {
        try {
            Class clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is static, so the receiver passed to invoke is ignored.
            Object iwm = method.invoke(clazz);
            Method getInitialDisplayDensityMethod = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMethod.setAccessible(true);
            int density = (int) getInitialDisplayDensityMethod.invoke(iwm, displayId);
            return density;
        } catch (Exception e) {
            LogUtils.d("ViewUtils", "getDefaultDisplayDensity exception," + e);
        }
        return -1;
    }

    /**
     * 按比例在两个颜色之间逐通道线性插值
     */
    public static int blendColor(int a, int b, float ratio) {
        // The unsigned shift keeps alpha in 0..255. A signed shift would sign-extend when the top
        // bit is set and give a negative value.
        int startA = (a & 0xFF000000) >>> 24;
        int startR = (a & 0xFF0000) >> 16;
        int startG = (a & 0xFF00) >> 8;
        int startB = a & 0xFF;
        // Each channel moves from a toward b by ratio and is rounded. Blending opaque black with
        // opaque white at 0.5 gives 127.5 per color channel, which rounds to 128, while alpha
        // stays 255. A ratio of 0 returns a's channels and a ratio of 1 returns b's.
        return Color.argb(Math.round(startA + (((b & 0xFF000000) >>> 24) - startA) * ratio),
                Math.round(startR + (((b & 0xFF0000) >> 16) - startR) * ratio),
                Math.round(startG + (((b & 0xFF00) >> 8) - startG) * ratio),
                Math.round(startB + ((b & 0xFF) - startB) * ratio));
    }

    /**
     * 判断事件是否在View内 用于处理 平行view事件的分发
     */
    public static boolean isTouchInView(View view, MotionEvent motionEvent) {
        if (view == null) {
            return false;
        }
        // A GONE view takes up no space, so it never matches; an INVISIBLE view still can.
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Compares raw screen coordinates with the view's on-screen origin. Edges count as inside,
        // so a touch exactly at x + width still matches.
        if (motionEvent.getRawX() < x || motionEvent.getRawX() > (x + view.getWidth())
                || motionEvent.getRawY() < y || motionEvent.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }
}
