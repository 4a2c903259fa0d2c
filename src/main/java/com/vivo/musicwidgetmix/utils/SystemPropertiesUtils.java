/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class, returning the caller's default whenever the lookup fails. getDeviceModel tries two model
 * properties in turn.
 */
package com.vivo.musicwidgetmix.utils;

public class SystemPropertiesUtils {
    public static final String MODEL_BBK_UNKNOWN = "unknown";
    private static final String TAG = "SystemProperties";
    private static float cachedFloat;

    public static String getProperty(String key, String def) {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            // The class object is passed as the receiver, which invoke ignores for a static
            // method.
            return (String) SystemProperties.getDeclaredMethod("get", new Class[]{String.class, String.class}).invoke(SystemProperties, new Object[]{key, def});
        } catch (Exception e) {
            LogUtils.d(TAG, "get(<String>), e = " + e);
            return def;
        }
    }

    public static int getIntProperty(String key, int def) {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            return ((Integer) SystemProperties.getDeclaredMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(SystemProperties, new Object[]{key, Integer.valueOf(def)})).intValue();
        } catch (Exception e) {
            LogUtils.d(TAG, "get(<int>), e = " + e);
            return def;
        }
    }

    public static String getDeviceModel() {
        String model = getProperty("ro.product.model.bbk", MODEL_BBK_UNKNOWN);
        // If the first property comes back "unknown", the second is tried with the same default,
        // so "unknown" is returned only when neither yields a model.
        if (MODEL_BBK_UNKNOWN.equals(model)) {
            return getProperty("ro.vivo.product.model", MODEL_BBK_UNKNOWN);
        }
        return model;
    }
}
