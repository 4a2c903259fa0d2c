/*
 * Decides whether this app may run on the current device by reading compatibility rules from its
 * own manifest meta-data. The rules are tested against the OS name, the Android SDK level, the
 * overseas flag and the ROM version. isInstallCompatible runs the four checks in a fixed order and
 * stops at the first one that fails, and each check treats missing meta-data or an empty rule as
 * compatible. Version rules are '|'-separated items that parseVersionRules turns into ParamHolder
 * entries; matchVersion passes if any single item matches. Three checks log an exception and count
 * it as compatible, while checkOsName and the outer method count one as incompatible.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ApkInstallCompatUtils {

    /**
     * Returns true when there is no application or no ApplicationInfo to inspect, so a missing
     * context never blocks the app; any throwable escaping the checks gives false.
     */
    public static boolean isInstallCompatible(Application application) {
        try {
            if (application == null) {
                LogUtils.e("ApkInstallCompatUtils", "application is null !");
                return true;
            }
            final String packageName = application.getPackageName();
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData would be null and
            // every check would pass.
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo == null) {
                LogUtils.e("ApkInstallCompatUtils", "applicationInfo is null!");
                return true;
            }
            // The order is OS name, Android version, overseas flag, then ROM version; the ROM
            // check reads the same os_name key again itself.
            if (!checkOsName(applicationInfo)) {
                return false;
            }
            if (!checkAndroidVersion(applicationInfo)) {
                return false;
            }
            if (!checkOverseasCompat(applicationInfo)) {
                return false;
            }
            if (!checkRomVersion(applicationInfo)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            LogUtils.e("ApkInstallCompatUtils", e.toString());
            return false;
        }
    }

    /**
     * True for a null array; false if any item is empty or the literal text "null". String.split
     * drops trailing empty strings, so "a|" yields just ["a"] and passes, while "a||b" yields an
     * empty middle item and fails.
     */
    private static boolean isConfigItemsValid(String[] configItems) {
        if (configItems == null) {
            return true;
        }
        for (int i = 0; i < configItems.length; i++) {
            if (TextUtils.isEmpty(configItems[i]) || "null".equals(configItems[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkOverseasCompat(ApplicationInfo applicationInfo) {
        Bundle data;
        try {
            if (applicationInfo.metaData == null) {
                return true;
            }
            data = applicationInfo.metaData;
            final String config = data.getString("vivo.install.compatibility.overseas");
            if (TextUtils.isEmpty(config)) {
                return true;
            }
            // On an overseas build the config must contain "1"; on a domestic build it must
            // contain "0". So "01" passes on both, while "1" passes only overseas.
            if (FtBuild.isOverSeas()) {
                if (config.contains("1")) {
                    return true;
                }
            }
            if (FtBuild.isOverSeas()) {
                return false;
            }
            if (config.contains("0")) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            LogUtils.e("ApkInstallCompatUtils", e.toString());
            return true;
        }
    }

    public static String getOsName() {
        try {
            // Reads the OS name reflectively, so a device without FtBuild.getOsName, or any other
            // throwable, yields the default "Funtouch" instead of failing.
            return (String) Class.forName("android.os.FtBuild").getDeclaredMethod("getOsName", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
            return "Funtouch";
        }
    }

    public static boolean checkOsName(ApplicationInfo applicationInfo) {
        try {
            if (applicationInfo.metaData == null) {
                return true;
            }
            Bundle data = applicationInfo.metaData;
            final String config = data.getString("vivo.install.compatibility.os_name");
            if (TextUtils.isEmpty(config)) {
                return true;
            }
            // For example, "OsA|OsB" splits into two names, and the current name must equal one of
            // them exactly, case included.
            final String[] config_split = config.split("\\|");
            String curOsName = getOsName();
            if (curOsName == null || config_split == null) {
                return true;
            }
            // An empty item anywhere inside the list rejects the app outright, before any name is
            // compared.
            if (!isConfigItemsValid(config_split)) {
                LogUtils.e("ApkInstallCompatUtils", "\u914d\u7f6e\u9879|\u4e4b\u95f4\u5b58\u5728\u7a7a\u914d\u7f6e\uff0c\u8bf7\u68c0\u67e5\uff01");
                return false;
            }
            for (String osName : config_split) {
                if (curOsName.equals(osName)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable th) {
            // Unlike the other checks, an exception here means incompatible.
            return false;
        }
    }

    public static boolean checkAndroidVersion(ApplicationInfo applicationInfo) {
        Bundle data;
        try {
            if (applicationInfo.metaData == null) {
                return true;
            }
            data = applicationInfo.metaData;
            final String config = data.getString("vivo.install.compatibility.android_version");
            if (TextUtils.isEmpty(config)) {
                return true;
            }
            // SDK_INT is widened to float for matchVersion. For example, rule "26-|30+" fails on
            // SDK 28 and passes on 25 or 31.
            return matchVersion(config, Build.VERSION.SDK_INT);
        } catch (Throwable e) {
            LogUtils.e("ApkInstallCompatUtils", e.toString());
            return true;
        }
    }

    public static boolean checkRomVersion(ApplicationInfo applicationInfo) {
        try {
            if (applicationInfo.metaData == null) {
                return true;
            }
            Bundle data = applicationInfo.metaData;
            final String config_os = data.getString("vivo.install.compatibility.os_name");
            if (TextUtils.isEmpty(config_os)) {
                return true;
            }
            String os_name = getOsName();
            // Here the raw os_name text is tested with contains rather than split, so a current
            // name that appears anywhere in it is enough (e.g. "OsA" inside "OsAB|OsC").
            if (!config_os.contains(os_name)) {
                return false;
            }
            // The ROM rule key embeds the OS name, e.g.
            // "vivo.install.compatibility.Funtouch.rom_version" when the name is "Funtouch".
            final String config = data.getString(String.format("vivo.install.compatibility.%s.rom_version", os_name));
            if (TextUtils.isEmpty(config)) {
                return true;
            }
            return matchVersion(config, FtBuild.getRomVersion());
        } catch (Throwable e) {
            LogUtils.e("ApkInstallCompatUtils", e.toString());
            return true;
        }
    }

    // Index 1: equal, 2: "x-" (up to x), 3: "x+" (from x on), 4: "!x" (anything but x)
    public static boolean matchVersion(String versionRule, float thisVersion) {
        // Items are tried in order and the first match returns true; a rule that parses to no
        // items, such as "-", returns false.
        for (ParamHolder param : parseVersionRules(versionRule)) {
            boolean result = false;
            if (param.getIndex() == 1) {
                if (param.getRatio() == thisVersion) {
                    result = true;
                }
            } else if (param.getIndex() == 2) {
                // "x-" passes when thisVersion <= x: with x = 10, 9.0 passes and 10.5 fails.
                result = !(param.getRatio() < thisVersion);
            } else if (param.getIndex() == 3) {
                // "x+" passes when thisVersion >= x.
                result = !(param.getRatio() > thisVersion);
            } else {
                // Index 4 passes whenever thisVersion differs from x. Any other index would pass
                // unconditionally, though parseVersionRules only produces 1 to 4.
                result = param.getIndex() != 4 || param.getRatio() != thisVersion;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    private static List<ParamHolder> parseVersionRules(String config) {
        List<ParamHolder> rules = new ArrayList<>();
        if (TextUtils.isEmpty(config)) {
            return rules;
        }
        String[] config_split = config.split("\\|");
        if (config_split == null) {
            return rules;
        }
        ParamHolder holder;
        for (int i = 0; i < config_split.length; i++) {
            holder = new ParamHolder();
            // Every '+', '!' and '-' is stripped for the marked forms. The suffix tests come
            // first, so "!9-" is read as "9-".
            String result = Pattern.compile("[+!-]").matcher(config_split[i]).replaceAll("").trim();
            if (config_split[i].endsWith("-")) {
                holder.setIndex(2);
            } else if (config_split[i].endsWith("+")) {
                holder.setIndex(3);
            } else if (config_split[i].startsWith("!")) {
                holder.setIndex(4);
            } else {
                // A plain item keeps its raw text, so a marker inside it (e.g. "9!1") reaches
                // Float.valueOf and throws; the caller's catch then decides the result.
                result = config_split[i];
                holder.setIndex(1);
            }
            // Items that are empty after stripping, such as a lone "+", are dropped rather than
            // parsed.
            if (!TextUtils.isEmpty(result)) {
                holder.setRatio(Float.valueOf(result).floatValue());
                rules.add(holder);
            }
        }
        return rules;
    }
}
