/*
 * Collects device and SIM details: build-type and logging flags that are fixed once the class
 * loads, per-slot SIM operator ids and insertion ages, the SIM count, and the default data
 * subscription. Methods that take a Context read system settings first through SystemSettingUtils,
 * and fall back to system properties when a setting is empty or carries its sentinel. When
 * ro.boot.hardware is exactly "qcom", both SIM ids come from one comma-separated property. On
 * other hardware, each slot has its own property.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;

public class DeviceUtil {
    private static final String TAG = RuleUtil.genTag(DeviceUtil.class);
    public static final String UNKNOWN = "unknown";
    /**
     * These static finals are computed once when the class initializes, so later property changes
     * are not seen until the process restarts.
     */
    public static final boolean IS_ENG = "eng".equals(SystemUtil.getSystemProperties("ro.build.type",
            "user"));
    /**
     * Logging counts as enabled on eng builds, or when the log control property is "yes" in any
     * letter case.
     */
    public static final boolean IS_LOG_ENABLED = IS_ENG || "yes".equalsIgnoreCase(
            SystemUtil.getSystemProperties("persist.sys.log.ctrl", "no"));
    private static final String PROP_BUILD_TYPE = "ro.build.type";
    private static final String PROP_LOG_CTRL = "persist.sys.log.ctrl";
    private static final String PARAM_SIM_TIME1 = "st1";
    private static final String PARAM_SIM_TIME2 = "st2";
    private static final String PARAM_SIM_NAME1 = "sn1";
    private static final String PARAM_SIM_NAME2 = "sn2";
    private static final String PARAM_MAIN_SIM = "ms";
    private static final String PROP_HARDWARE = "ro.boot.hardware";
    private static final String PROP_QCOM = "qcom";
    private static final String PROP_PRODUCT_SOLUTION = "ro.vivo.product.solution";
    /**
     * This must stay above IS_QCOM and IS_MTK. Its initializer is a method call, so the fields
     * start in text order, and moving it below them would make both compare against null and be
     * false.
     */
    private static final String PRODUCT_SOLUTION = SystemUtil.getSystemProperties(PROP_PRODUCT_SOLUTION,
            UNKNOWN);
    /**
     * This checks the product solution property without regard to case. The SIM methods below
     * instead require ro.boot.hardware to equal "qcom" exactly, so the two checks can disagree.
     */
    public static final boolean IS_QCOM = PROP_QCOM.equalsIgnoreCase(PRODUCT_SOLUTION);
    public static final boolean IS_MTK = "mtk".equalsIgnoreCase(PRODUCT_SOLUTION);
    private static final String PROP_SIM_ID = "gsm.sim.operator.numeric.2";
    private static final String PROP_SIM_ID_SINGLE = "gsm.sim.operator.numeric";

    /**
     * The stored setting is treated as an elapsedRealtime stamp, and the result is the
     * milliseconds since then: stored 1000 at now 61000 gives "60000". Zero means the setting is
     * unset and is returned as "0".
     */
    public static String getSimTime1(Context context) {
        long simTime = DeviceUtil.getSettingsLong(context, PARAM_SIM_TIME1, 0);
        if (simTime != 0) {
            simTime = SystemClock.elapsedRealtime() - simTime;
        }
        return String.valueOf(simTime);
    }

    public static String getSimTime2(Context context) {
        long simTime = DeviceUtil.getSettingsLong(context, PARAM_SIM_TIME2, 0);
        if (simTime != 0) {
            simTime = SystemClock.elapsedRealtime() - simTime;
        }
        return String.valueOf(simTime);
    }

    /**
     * Uses the settings value when it is non-empty, otherwise the property lookup, which may
     * return null.
     */
    public static String getSimId1(Context context) {
        String simId = getSettingsString(context, PARAM_SIM_NAME1);

        if (TextUtils.isEmpty(simId)) {
            simId = getSimId1();
        }

        return simId;
    }

    private static String getSimId1() {
        String simId = null;
        String hardware = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
        if (hardware != null && hardware.equals(PROP_QCOM)) {
            String[] simList = getSimList4Qcom();
            if (simList != null && simList.length > 0) {
                simId = simList[0];
                // An empty first entry becomes null: the property ",46001" splits into ["",
                // "46001"], so SIM 1 has no id.
                if (simId != null && simId.length() == 0) {
                    simId = null;
                }
            }
        } else {
            simId = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
        }
        return simId;
    }

    public static String getSimId2(Context context) {
        String simId = getSettingsString(context, PARAM_SIM_NAME2);

        if (TextUtils.isEmpty(simId)) {
            simId = getSimId2();
        }

        return simId;
    }

    private static String getSimId2() {
        String simId = null;
        String hardware = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
        if (hardware != null && hardware.equals(PROP_QCOM)) {
            String[] simList = getSimList4Qcom();
            if (simList != null && simList.length > 0) {
                // With one entry, SIM 2 reports the same id as SIM 1. With "46000,46001", it gets
                // "46001". With three or more entries, simId stays null.
                if (simList.length == 1) {
                    simId = simList[0];
                } else if (simList.length == 2) {
                    simId = simList[1];
                }
                if (simId != null && simId.length() == 0) {
                    simId = null;
                }
            }
        } else {
            simId = SystemUtil.getSystemProperties(PROP_SIM_ID, null);
        }
        return simId;
    }

    /**
     * On qcom a non-empty list counts at least 1, and it counts 2 only when there are exactly two
     * non-empty entries. String.split drops trailing empty strings, so "46000," gives length 1 and
     * a count of 1, while ",46001" gives ["", "46001"] and also a count of 1.
     */
    public static int getSimCount(Context context) {
        int simCount = 0;
        String hardware = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
        if (hardware != null && hardware.equals(PROP_QCOM)) {
            String[] simList = getSimList4Qcom();
            if (simList != null && simList.length > 0) {
                simCount = 1;
                if (simList.length == 1) {
                    simCount = 1;
                } else if (simList.length == 2) {
                    String simId1 = simList[0];
                    String simId2 = simList[1];
                    if (simId1 == null
                            || simId1.length() == 0
                            || simId2 == null
                            || simId2.length() == 0) {
                        simCount = 1;
                    } else {
                        simCount = 2;
                    }
                }
            }
        } else {
            // Elsewhere, each of the two properties counts when its lookup returns non-null: both
            // give 2, one gives 1, and neither gives 0.
            String simId1 = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
            String simId2 = SystemUtil.getSystemProperties(PROP_SIM_ID, null);
            if (simId1 != null || simId2 != null) {
                if (simId1 != null && simId2 != null) {
                    simCount = 2;
                } else {
                    simCount = 1;
                }
            }
        }
        return simCount;
    }

    private DeviceUtil() {
    }

    /**
     * -3 marks a missing setting and triggers the fallback. The fallback can also yield -3, so the
     * string "-3" is a possible result.
     */
    public static String getMainSim(Context context) {
        int defaultDataId = getSettingsInt(context, PARAM_MAIN_SIM, -3);

        if (defaultDataId == -3) {
            defaultDataId = getDefaultDataPhoneId();
        }

        return String.valueOf(defaultDataId);
    }

    private static long getSettingsLong(Context context, String name, long defvalue) {
        return SystemSettingUtils.getLong(context.getContentResolver(), name, defvalue);
    }

    private static int getSettingsInt(Context context, String name, int defvalue) {
        return SystemSettingUtils.getInt(context.getContentResolver(), name, defvalue);
    }

    private static String getSettingsString(Context context, String name) {
        return SystemSettingUtils.getString(context.getContentResolver(), name);
    }

    /**
     * Returns null when the property is missing or empty; otherwise returns its comma-split
     * entries.
     */
    private static String[] getSimList4Qcom() {
        String simList = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
        if (simList != null && simList.length() > 0) {
            return simList.split(",");
        }
        return null;
    }

    /**
     * Returns -3 at once on SDK levels up to LOLLIPOP. On later levels it reflectively calls the
     * static SubscriptionManager.getDefaultDataSubscriptionId, and keeps -3 if the lookup fails
     * for any reason.
     */
    public static int getDefaultDataPhoneId() {
        int subId = -3;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return subId;
        }
        try {
            Class clz = Class.forName(
                    "android.telephony.SubscriptionManager");
            Method getDefaultSubIdMethod = clz.getMethod("getDefaultDataSubscriptionId"
            );
            subId = (int) getDefaultSubIdMethod.invoke(null);
        } catch (Exception e) {
            LogUtil.e(TAG, "getDefaultDataPhId error! ", e);
        }
        return subId;

    }

}
