/*
 * Classifies the device type and screen shape. getDeviceType asks the platform's FtDeviceInfo
 * once, falls back to "phone", and caches the string plus phone, tablet and foldable flags in
 * static fields, which isFoldable reads. isFlipDevice queries the same class by reflection on
 * every call. isAsPad and isAsPhone apply only to foldables and split on a 1.8 long-to-short side
 * ratio, and the flip outside-screen mode is kept as a string in device settings.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.FtDeviceInfo;

import java.lang.reflect.Method;

public class DeviceInfoUtils {
    private static String deviceType = null;

    private static Boolean isPhone = null;
    private static Boolean isTablet = null;
    private static Boolean isFoldable = null;
    private static String deviceTypeCache = null;

    /**
     * If isFoldable is still null, getDeviceType fills it as a side effect, and it is then set
     * again from the returned type.
     */
    public static boolean isFoldable() {
        if (isFoldable != null) {
            return isFoldable;
        } else {
            String typeCached = getDeviceType();
            isFoldable = StringUtils.isTypeMatch("foldable", typeCached);
            return isFoldable;
        }
    }

    public static String getDeviceType() {
        if (deviceType != null ) {
            return deviceType;
        } else {
            // "phone" is kept when the API level is below R, or when FtDeviceInfo or its method is
            // missing at run time, because those linkage errors are caught.
            deviceType = "phone";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    deviceType = FtDeviceInfo.getDeviceType();
                } catch (NoSuchMethodError ex) {
                } catch (NoClassDefFoundError ex) {
                }
            }
            isPhone = StringUtils.isTypeMatch("phone", deviceType);
            isTablet = StringUtils.isTypeMatch("tablet", deviceType);
            isFoldable = StringUtils.isTypeMatch("foldable", deviceType);
            return deviceType;
        }
    }

    /**
     * 判断是否是flip设备
     *
     * @return 是 flip 设备时为 true
     */
    public static boolean isFlipDevice() {
        // Any reflection failure, such as the class being absent, is logged and gives false; only
        // the exact string "flip" gives true.
        boolean isVivoFlip = false;
        try {
            Class cls = Class.forName("android.util.FtDeviceInfo");
            if (cls != null) {
                Method m = cls.getMethod("getDeviceType");
                if (m != null) {
                    String ftDeviceType = (String) m.invoke(null);
                    if ("flip".equals(ftDeviceType)) {
                        isVivoFlip = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("DeviceInfoUtils", "FtDeviceInfo getDeviceType Exception");
        }
        return isVivoFlip;
    }

    /**
     * 设置flip当前显示小屏模式值
     *
     * @param value 0 小屏幕模式
     */
    public static void setFlipOutsideSmall(Context context, int value) {
        String key = "flip_outside_small";
        String realValue = String.valueOf(value);
        DeviceSettingsUtils.setSettingsString(context, key, realValue);
    }

    /**
     * The setting defaults to "1" when unset, so this is true only after "0" has been stored, for
     * example by setFlipOutsideSmall(context, 0).
     */
    public static boolean isFlipOutsideSmall(Context context) {
        String key = "flip_outside_small";
        String value = DeviceSettingsUtils.getSettingsString(context, key, "1");
        return "0".equals(value);
    }

    /**
     * 判断是否为指定屏幕宽度的设备: 宽 1260 像素
     *
     * @param context 上下文环境
     * @return 屏幕宽度为 1260 像素时为 true
     */
    public static boolean isTargetScreenWidth(Context context) {
        Resources resource = context.getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        LogUtils.debug("DeviceInfoUtils", "screenWidth =" + screenWidth);
        if (screenWidth == 1260) {
            return true;
        }
        return false;
    }

    public static boolean isAsPad(Context context) {
        if (!isFoldable()) {
            return false;
        }
        // The longer side is divided by the shorter, so rotation does not matter: 2000x1800 gives
        // about 1.11, under 1.8, so pad mode; 2400x1080 gives about 2.22.
        float ratio = 0.0f;
        boolean isAsPad = false;
        float height = DeviceSettingsUtils.getRealScreenHeight(context);
        float width = DeviceSettingsUtils.getRealScreenWidth(context);
        //横屏时候比值会颠倒
        if (height > width) {
            ratio = height / width;
        } else {
            ratio = width / height;
        }
        LogUtils.debug("DeviceInfoUtils", "AsPad mIsDeviceTypeFold = " + isFoldable() + " ratio = " + ratio);
        //比值小于1.8时，认为是折叠屏模拟成了平板的模式
        if (ratio < 1.8f) {
            isAsPad = true;
        }
        return isAsPad;
    }

    public static boolean isAsPhone(Context context) {

        if (!isFoldable()) {
            return false;
        }
        // Uses the same ratio as isAsPad with the opposite test, so for one screen size a foldable
        // is either pad or phone. The exception is when both sides are 0: 0/0 is NaN and both
        // tests fail.
        float ratio = 0.0f;
        boolean isAsPhone = false;
        float height = DeviceSettingsUtils.getRealScreenHeight(context);
        float width = DeviceSettingsUtils.getRealScreenWidth(context);
        //横屏时候比值会颠倒
        if (height > width) {
            ratio = height / width;
        } else {
            ratio = width / height;
        }
        LogUtils.debug("DeviceInfoUtils", "AsPhone mIsDeviceTypeFold = " + isFoldable() + " ratio = " + ratio);
        //比值大于1.8时，认为是折叠屏模拟成了phone的模式
        if (ratio >= 1.8f) {
            isAsPhone = true;
        }
        return isAsPhone;
    }
}
