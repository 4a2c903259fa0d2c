/*
 * Process-wide source of the default display's rotation and size. Every public getter refreshes
 * the cached rotation and size before reading them. On API 33 and later it fills a DisplayInfo
 * through reflection; before that it uses the public Display calls. getInstance builds the single
 * instance from the first context passed and ignores later ones.
 */
package com.vivo.musicwidgetmix.upslide;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Surface;

import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.lang.reflect.Method;

public final class ScreenMetrics {
    private static ScreenMetrics instance = null;

    private int rotation;

    private Context displayContext;

    private DisplayManager displayManager = null;

    private Point displaySize = new Point();

    private ScreenMetrics(Context context) {
        // Display 0 is the default display. The display context built on it is used only by the
        // fallback size helpers.
        displayManager = context.getSystemService(DisplayManager.class);
        displayContext =
                context.getApplicationContext().createDisplayContext(displayManager.getDisplay(0));
    }

    public static ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenMetrics.class) {
                if (instance == null) {
                    instance = new ScreenMetrics(context);
                }
            }
        }
        return instance;
    }

    private void updateDisplayInfo() {
        if (Build.VERSION.SDK_INT >= 33) {
            updateDisplayInfoForT();
        } else {
            updateDisplayInfoLegacy();
        }
    }

    private void updateDisplayInfoLegacy() {
        Display display = getDefaultDisplay(displayContext);
        if (display == null) {
            LogUtils.e("VivoDisplayHelper", "retrieveDisplayInfoLegacy: display is null");
            // When the display is null, the previous rotation and size stay in place; initially
            // these are rotation 0 and a 0x0 size.
            return;
        }
        rotation = display.getRotation();
        display.getRealSize(displaySize);
        LogUtils.i("VivoDisplayHelper", "retrieveDisplayInfoLegacy: mDisplayRotation=" + rotation);
    }

    private void updateDisplayInfoForT() {
        Display display = getDefaultDisplay(displayContext);
        if (display == null) {
            LogUtils.e("VivoDisplayHelper", "retrieveDisplayInfoForT: display is null");
            return;
        }
        DisplayInfo displayInfo = new DisplayInfo();
        try {
            // getDisplayInfo is looked up by name and invoked reflectively to fill displayInfo. A
            // failure is logged here rather than thrown to the caller.
            Method getDisplayInfoMethod = display.getClass().getDeclaredMethod("getDisplayInfo",
                    DisplayInfo.class);
            getDisplayInfoMethod.invoke(display, displayInfo);
        } catch (Exception e) {
            LogUtils.d("VivoDisplayHelper", "retrieveDisplayInfoForT error");
        }
        rotation = displayInfo.rotation;
        displaySize.x = displayInfo.logicalWidth;
        displaySize.y = displayInfo.logicalHeight;
        LogUtils.i("VivoDisplayHelper", "retrieveDisplayInfoForT: mDisplayRotation=" + rotation);
    }

    private Display getDefaultDisplay(Context context) {
        return displayManager.getDisplay(0);
    }

    public boolean isPortrait() {
        boolean isPortrait = true;
        try {
            updateDisplayInfo();
            // Rotations 0 and 180 count as portrait, 90 and 270 as landscape. If the refresh
            // throws, the method answers portrait.
            isPortrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        } catch (Exception ignore) {}
        return isPortrait;
    }

    public int getDisplayWidth() {
        try {
            updateDisplayInfo();
            // Only an exception escaping the refresh falls through to the DeviceSettingsUtils
            // width; the height getter below works the same way.
            return displaySize.x;
        } catch (Exception ignore) {}
        return DeviceSettingsUtils.getWindowWidth(displayContext);
    }

    public int getDisplayHeight() {
        try {
            updateDisplayInfo();
            return displaySize.y;
        } catch (Exception ignore) {
        }
        return DeviceSettingsUtils.getScreenHeight(displayContext);
    }
}
