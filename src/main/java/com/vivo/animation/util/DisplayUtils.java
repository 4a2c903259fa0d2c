/*
 * Reads Android system properties through reflection and sorts the default display's refresh rate
 * into fixed categories that AnimatorUtils turns into frame durations.
 */
package com.vivo.animation.util;

import android.content.Context;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Display tools
 */

public class DisplayUtils {

    /**
     * Invokes the static SystemProperties.get(String, String) by reflection, where the receiver
     * argument is ignored; any failure, such as the class or method being unavailable, returns
     * defValue.
     */
    public static String getSystemProperty(String key, String defValue) {
        Class<?> systemPropertyClass = null;
        try {
            systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertyClass.getMethod("get", new Class[] { String.class, String.class });
            return (String) getMethod.invoke(systemPropertyClass, new Object[] { key, defValue });
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int getRefreshRateCategory(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float rate = wm.getDefaultDisplay().getRefreshRate();
        AnimationLog.debug("getRefreshRate", "rate=" + rate);
        // Half-open ranges group nearby rates, so 59.94 returns 60 and 100 returns 90; a rate
        // below 20 or at 150 and above returns the rate truncated to int, so 165.0 returns 165.
        if (rate >= 20 && rate < 59) {
            return 30;
        } else if (rate >= 59 && rate < 65) {
            return 60;
        } else if (rate >= 65 && rate < 90) {
            return 72;
        } else if (rate >= 90 && rate < 120) {
            return 90;
        } else if (rate >= 120 && rate < 140) {
            return 120;
        } else if (rate >= 140 && rate < 150) {
            return 144;
        }
        return (int) rate;
    }

}
