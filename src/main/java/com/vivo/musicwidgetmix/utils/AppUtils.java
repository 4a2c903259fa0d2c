/*
 * Static helpers that a music widget uses to decide which player apps it can show and control.
 * Package names map to numeric type ids, and those ids are checked against install state, version
 * thresholds, resource lists and the runtime third-party list from AppListUtils. The currently
 * playing app is found by matching active audio playback configurations to process names and
 * whitelists. The chosen package and control type are kept in device settings, and several methods
 * read and write the same keys. Other helpers start activities or the service and send the app's
 * broadcasts.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AppUtils {

    private static final String TAG = "AppUtils";
    // Player state reported for a started audio player
    private static final int PLAYER_STATE_STARTED = 2;

    /**
     * Any failure in the lookup, including an unknown or null name, is caught and returns false.
     * True therefore means getPackageInfo returned a non-null result.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Installed and not disabled. A missing package, including null, is not enabled.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This is a prefix test, so a process name with a ":" suffix after the package name also
     * counts.
     */
    public static boolean isBbkMusicPackage(String packageName) {
        return packageName != null && packageName.startsWith("com.android.bbkmusic");
    }

    /**
     * The types the service drives through a media session (2, 9 to 18, 21): their control needs
     * the app's active MediaController.
     */
    public static boolean isMediaSessionPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        // Passing false keeps the id-0/3 family at 0 instead of 3. Packages listed by AppListUtils
        // come back as 2, so every third-party package is treated as session-driven here.
        int type = getPkgTypeId(packageName, false);
        return type == 2 || (type >= 9 && type <= 18) || type == 21;
    }

    /**
     * Tapping the lock-screen card only dismisses the keyguard, without starting an app, when
     * there is no package to start or it is the voice agent, which no launcher activity opens.
     */
    public static boolean shouldDismissKeyguard(String packageName) {
        return TextUtils.isEmpty(packageName) || isAgentPackage(packageName);
    }

    /**
     * Starts the music widget service without binding it; MusicWidgetManager binds it later.
     */
    public static void startMusicWidgetService(Context context) {
        try {
            // An explicit class name means only this app's service can resolve the intent. A
            // failure such as the platform refusing a background start is logged and swallowed.
            Intent intent = new Intent();
            intent.setClassName("com.vivo.musicwidgetmix",
                    "com.vivo.musicwidgetmix.service.MusicWidgetMixService");
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "startMusicWidgetService failed:" + e.toString());
        }
    }

    /**
     * Ids of installed cooperation apps, minus the id of every package AppListUtils reports as
     * third-party. The removal strings must stay in step with getPkgTypeIdStatic. Example:
     * "com.zaltatro.android" listed there removes "5". The result may still contain "3", which no
     * branch here removes.
     */
    public static List<String> getInstalledSupportedIds(Context context) {
        List<String> installList = getInstalledMusicIds(context);
        List<String> list = AppListUtils.getThirdPartyPackages();
        if (list != null && CollectionUtils.isCollectionNotEmpty(list)) {
            // Package names with no matching branch leave installList untouched. A name listed
            // twice just repeats a removal that has already been made.
            for (int j = 0; j < list.size(); j++) {
                if ("com.tencent.qqmusic".equals(list.get(j))) {
                    installList.remove("1");
                } else if ("com.ximalaya.ting.android".equals(list.get(j))) {
                    installList.remove("4");
                } else if ("com.zaltatro.android".equals(list.get(j))) {
                    installList.remove("5");
                } else if ("com.netease.cloudmusic".equals(list.get(j))) {
                    installList.remove("6");
                } else if ("com.android.bbkmusic".equals(list.get(j))) {
                    installList.remove("0");
                } else if ("bubei.tingshu".equals(list.get(j))) {
                    installList.remove("8");
                } else if ("cn.kuwo.player".equals(list.get(j))) {
                    installList.remove("9");
                } else if ("cmccwm.mobilemusic".equals(list.get(j))) {
                    installList.remove("10");
                } else if ("com.zaltatro.android.lite".equals(list.get(j))) {
                    installList.remove("11");
                } else if ("com.zaltatro.android.elder".equals(list.get(j))) {
                    installList.remove("12");
                } else if ("app.podcast.cosmos".equals(list.get(j))) {
                    installList.remove("13");
                } else if ("fm.qingting.qtradio".equals(list.get(j))) {
                    installList.remove("14");
                } else if ("com.yibasan.lizhifm".equals(list.get(j))) {
                    installList.remove("15");
                } else if ("com.luna.music".equals(list.get(j))) {
                    installList.remove("16");
                } else if ("com.hiby.music".equals(list.get(j))) {
                    installList.remove("17");
                } else if ("com.tencent.blackkey".equals(list.get(j))) {
                    installList.remove("18");
                } else if ("com.xs.fm".equals(list.get(j))) {
                    installList.remove("19");
                } else if ("com.xs.fm.lite".equals(list.get(j))) {
                    installList.remove("20");
                } else if ("com.apple.android.music".equals(list.get(j))) {
                    installList.remove("21");
                }
            }
        }
        LogUtils.d(TAG, "getInstalledAndSupportPackages installList = " + installList);
        return installList;
    }

    /**
     * The returned subtitle is the localized edit_sub_title_more string.
     */
    public static String getEditSubTitle(Context context) {
        List<String> allList = getCooperationList(context);
        List<String> unSupportCooperationList = new ArrayList<>(allList);
        List<String> supportCooperationList = AppListUtils.getThirdPartyPackages();
        if (supportCooperationList != null) {
            unSupportCooperationList.removeAll(supportCooperationList);
        }

        String subTitle = "";
        subTitle = subTitle + context.getResources().getString(R.string.edit_sub_title_more);
        return subTitle;
    }

    /**
     * Builds the ids of the cooperation apps that are installed, as decimal strings. When present,
     * the id-0/3 family comes first and the rest follow in the order of the cooperation_list
     * resource. Ids come from getPkgTypeIdStatic, so no third-party override applies here.
     */
    public static List<String> getInstalledMusicIds(Context context) {
        List<String> musicList = new ArrayList<>();

        List<String> cooperationList = getCooperationList(context);

        try {
            // When the id-0/3 family is installed, both of its ids go in: "3" and "0", the two
            // values getPkgTypeId can give that package.
            if (isPackageInstalled(context, "com.android.bbkmusic")) {
                if (!musicList.contains("3")) {
                    musicList.add("3");
                }
                if (!musicList.contains("0")) {
                    musicList.add("0");
                }
            } else {
                musicList.remove("3");
                musicList.remove("0");
            }

            for (int i = 0; i < cooperationList.size(); i++) {
                // A cooperation package that matches no branch maps to 2, so several such packages
                // share the string "2".
                int id = getPkgTypeIdStatic(cooperationList.get(i));
                if (isPackageInstalled(context, cooperationList.get(i))) {
                    // The contains check keeps each id at most once, even when two packages map to
                    // the same id.
                    if (!musicList.contains("" + id)) {
                        musicList.add("" + id);
                    }
                } else {
                    // A missing package removes its id even if an earlier installed package with
                    // the same id added it. Example: an installed unmatched package adds "2", and
                    // a later missing unmatched package removes it again. The final list therefore
                    // depends on the order of cooperation_list.
                    musicList.remove("" + id);
                }
            }
        } catch (Exception e) {
            // An exception stops the scan, and the ids gathered so far are still returned.
            LogUtils.d(TAG, "getInstalledPackages error = " + e.toString());
        }
        LogUtils.d(TAG, "getInstalledPackages musicList = " + musicList);
        return musicList;
    }

    /**
     * Maps each listed package that is not whitelisted as third-party to the result of its version
     * check. Packages with a version threshold map to false when not installed or too old. The
     * always-supported packages map to true whether or not they are installed.
     */
    public static HashMap<String, Boolean> getPackageSupportMap(Context context) {
        HashMap<String, Boolean> map = new HashMap<>(16);
        String pkgName = "com.android.bbkmusic";
        // Third-party packages are left out of the map instead of being mapped to false, so a
        // missing key and a false value mean different things to callers.
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.tencent.qqmusic";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.ximalaya.ting.android";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.zaltatro.android";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.netease.cloudmusic";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "bubei.tingshu";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "cn.kuwo.player";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "cmccwm.mobilemusic";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.zaltatro.android.lite";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.zaltatro.android.elder";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "app.podcast.cosmos";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "fm.qingting.qtradio";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.yibasan.lizhifm";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.luna.music";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.hiby.music";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.tencent.blackkey";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.xs.fm";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.xs.fm.lite";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        pkgName = "com.apple.android.music";
        if (!isThirdPartyWhiteListed(context, pkgName)) {
            map.put(pkgName, isTargetVersionSupported(context, pkgName));
        }
        return map;
    }

    /**
     * Collects, in a fixed order, the packages that pass isTargetVersionSupported and are not
     * whitelisted as third-party. A package with a threshold fails that check when it is not
     * installed, so it appears only when installed at or above its threshold. The always-supported
     * packages appear whenever they are not third-party.
     */
    public static ArrayList<String> getSupportedUninstalledPackages(Context context) {
        ArrayList<String> uninstalledList = new ArrayList<>();

        String pkgName = "com.android.bbkmusic";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.tencent.qqmusic";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.ximalaya.ting.android";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.zaltatro.android";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.netease.cloudmusic";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.vivo.newsreader";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                "com.netease.cloudmusic")) {
            uninstalledList.add(pkgName);
        }
        pkgName = "bubei.tingshu";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "cn.kuwo.player";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "cmccwm.mobilemusic";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.zaltatro.android.lite";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.zaltatro.android.elder";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "app.podcast.cosmos";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "fm.qingting.qtradio";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.yibasan.lizhifm";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.luna.music";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.hiby.music";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.tencent.blackkey";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.xs.fm";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.xs.fm.lite";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        pkgName = "com.apple.android.music";
        if (isTargetVersionSupported(context, pkgName) && !isThirdPartyWhiteListed(context,
                pkgName)) {
            uninstalledList.add(pkgName);
        }
        return uninstalledList;
    }

    /**
     * Returns the declared versionName, which can be null when the app declares none. Any lookup
     * failure gives the empty string.
     */
    public static String getPackageVersionName(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getVersionName failed.");
        }

        return "";
    }

    /**
     * Each known package gets a dotted threshold. The packages listed together below are accepted
     * with no package lookup, and any name the switch does not know fails. For the rest, the
     * installed versionName is compared with the threshold part by part.
     */
    private static boolean isTargetVersionSupported(Context context, String packageName) {
        try {
            String targetVersionName = "";
            // A null packageName makes the string switch throw NullPointerException, which the
            // catch below turns into false.
            switch (packageName) {
                case "com.android.bbkmusic":
                    targetVersionName = "9.3.7.0";
                    break;
                case "com.tencent.qqmusic":
                    targetVersionName = "9.8.5.0";
                    break;
                case "com.ximalaya.ting.android":
                    targetVersionName = "6.7.12.3";
                    break;
                case "com.zaltatro.android":
                    targetVersionName = "10.5.4.0";
                    break;
                case "com.netease.cloudmusic":
                    targetVersionName = "8.2.32.0";
                    break;
                case "bubei.tingshu":
                    targetVersionName = "8.0.7";
                    break;
                case "com.xs.fm.lite":
                case "com.xs.fm":
                    targetVersionName = "4.9.6.32";
                    break;
                case "cn.kuwo.player":
                case "cmccwm.mobilemusic":
                case "com.zaltatro.android.lite":
                case "com.zaltatro.android.elder":
                case "app.podcast.cosmos":
                case "fm.qingting.qtradio":
                case "com.yibasan.lizhifm":
                case "com.hiby.music":
                case "com.luna.music":
                case "com.tencent.blackkey":
                case "com.apple.android.music":
                    // These packages pass without any install check, so they count as supported
                    // even when absent.
                    return true;
                default:
                    return false;
            }

            // An uninstalled package throws NameNotFoundException here, and it ends as false
            // through the catch.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                String appVersionName = packageInfo.versionName;

                LogUtils.d(TAG, "packageName = " + packageName + ", appVersionName = "
                        + appVersionName + ", targetVersionName = " + targetVersionName);

                String[] targetVersionNames = appVersionName.split("\\.");
                String[] appVersionNames = targetVersionName.split("\\.");

                int length = Math.min(targetVersionNames.length, appVersionNames.length);

                for (int i = 0; i < length; i++) {
                    // A non-numeric part such as "2a" throws NumberFormatException, and a null
                    // versionName throws at split. Both are caught and return false.
                    int targetVersion = Integer.parseInt(targetVersionNames[i]);
                    int appVersion = Integer.parseInt(appVersionNames[i]);

                    if (targetVersion > appVersion) {
                        return true;
                    } else if (targetVersion < appVersion) {
                        return false;
                    }
                }

                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares dotted versions numerically, part by part, so "9.10" counts as newer than "9.8",
     * which a plain string comparison would get wrong. An empty or null argument returns false
     * before any parsing.
     */
    public static boolean isVersionAtLeast(String appVersionName, String supportVersionName) {
        if (TextUtils.isEmpty(appVersionName)) {
            LogUtils.d(TAG, "appVersionName is empty");
            return false;
        }

        if (TextUtils.isEmpty(supportVersionName)) {
            LogUtils.d(TAG, "supportVersionName is empty");
            return false;
        }

        String[] appVersionNames = appVersionName.split("\\.");
        String[] supportVersionNames = supportVersionName.split("\\.");

        // Parts past the shorter version are ignored. "9.8" against "9.8.1" compares two equal
        // parts and returns true.
        int length = Math.min(appVersionNames.length, supportVersionNames.length);

        for (int i = 0; i < length; i++) {
            // Unlike isTargetVersionSupported, this method catches nothing. A part such as
            // "8-beta" throws NumberFormatException out to the caller.
            int appVersion = Integer.parseInt(appVersionNames[i]);
            int supportVersion = Integer.parseInt(supportVersionNames[i]);

            if (appVersion > supportVersion) {
                return true;
            } else if (appVersion < supportVersion) {
                return false;
            }
        }

        return true;
    }

    /**
     * One uid can be shared by several packages. The first package on the music whitelist wins,
     * and otherwise the first listed package is returned. Null means the package manager knows no
     * package for the uid.
     */
    public static String getPackageNameForUid(Context context, int uid) {
        final String[] pkgs = context.getPackageManager().getPackagesForUid(uid);
        if (pkgs != null) {
            for (String pkg : pkgs) {
                if (isMusicWhiteListed(context, pkg)) {
                    LogUtils.d(TAG, "getPackagesForUid name = " + pkg);
                    return pkg;
                }
            }
            return pkgs[0];
        }
        return null;
    }

    /**
     * Returns the uid as a decimal string. The result is "-1" when there is no ActivityManager or
     * no running process has the given pid.
     */
    public static String getUidByPid(Context context, int pid) {
        int uid = -1;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                if (info.pid == pid) {
                    uid = info.uid;
                    break;
                }
            }
        }
        return Integer.toString(uid);
    }

    /**
     * Process names must equal pkgName exactly, so only a process named like the package counts. A
     * process named "pkg:remote" does not match "pkg". Any exception is logged, and the method
     * returns false.
     */
    public static boolean isProcessAlive(Context ctx, String pkgName) {
        boolean isAppRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
                if (app.processName.equals(pkgName)) {
                    isAppRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "isPackageAlive error = " + e.toString());
        }

        return isAppRunning;
    }

    /**
     * GET_META_DATA makes the returned info carry the manifest meta-data bundle. Failures, such as
     * an unknown package, return null.
     */
    public static ApplicationInfo getApplicationInfo2(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return applicationInfo;
        } catch (Exception e) {
            LogUtils.d(TAG, "Error>> :" + e.toString());
        }

        return null;
    }

    /**
     * The enter broadcast is always sent first, for statistics. An agent package gets only that
     * broadcast and is not opened, so the agent branch of openMusicByType is never reached from
     * here.
     */
    public static void openMusicPlayer(Context context, String widgetId, String expId,
                                       int expType, String pkgName, int jumpContent) {
        DataCollectUtils.sendEnterActivityBroadcast(context, widgetId, expId, expType, pkgName,
                jumpContent);
        if (!isAgentPackage(pkgName)) {
            openMusicByType(context, expType, pkgName);
        }
    }

    /**
     * Three routes are possible. Type 3 opens the local-music deep link, an agent package gets the
     * wake-up intent, and every other case starts the package's launcher activity.
     */
    public static void openMusicByType(Context context, int playControlType,
                                       String packageName) {
        if (playControlType == 3) {
            try {
                // When isForbiddenByHealthyUse reports true, the plain launcher start is used
                // instead of the deep link.
                if (DeviceSettingsUtils.isForbiddenByHealthyUse(context, packageName)) {
                    launchMusicPackage(context, packageName);
                } else {
                    Intent LocalMusicIntent = new Intent();
                    LocalMusicIntent.setAction(Intent.ACTION_VIEW);
                    LocalMusicIntent.setData(Uri.parse("vivomusic://nodesign?from=deeplink&cmd=act_local&type=2&tab=0"));
                    // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP
                    // brings an existing target activity forward by closing the activities above
                    // it.
                    LocalMusicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppUtils2.startActivityOnDisplay(context, LocalMusicIntent);
                }
            } catch (Exception e) {
                // Any failure, such as no activity handling the deep-link scheme, falls back to
                // starting the package's launcher activity.
                LogUtils.e(TAG, e.getMessage());
                launchMusicPackage(context, packageName);
            }
        } else if (isAgentPackage(packageName)) {
            try {
                // setPackage restricts resolution to the agent package that was passed in. The
                // bundle's needDirectCatch and from values travel as extras.
                Intent agentIntent = new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_SCREEN_TTS");
                Bundle bundle = new Bundle();
                bundle.putBoolean("needDirectCatch", false);
                bundle.putString("from", "73aed3bfdbfeee2aac45c43782791805");
                agentIntent.putExtras(bundle);
                agentIntent.setPackage(packageName);
                // setFlags replaces any existing flags. NEW_TASK alone is enough to start from a
                // non-Activity context.
                agentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(agentIntent);
            } catch (Exception e) {
                // A failure here is only logged, and no fallback launch follows.
                LogUtils.e(TAG, e.getMessage());
            }
        } else {
            launchMusicPackage(context, packageName);
        }
    }

    /**
     * Opens this app's edit screen on the display chosen by AppUtils2. It returns true when
     * starting the activity did not throw, which does not prove the screen appeared.
     */
    public static boolean enterWidgetEdit(Context context, String from, String extType) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.musicwidgetmix",
                    "com.vivo.musicwidgetmix.activity.WidgetAppEditActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // key_context carries only the text of the caller context's toString, not the context
            // itself, because an Intent extra can hold only primitive or parcelable values.
            intent.putExtra("key_context", context.toString());
            intent.putExtra("source", from);
            // extType is sent under the key "expType", and the receiving activity reads it under
            // that name.
            intent.putExtra("expType", extType);
            AppUtils2.startActivityOnDisplay(context, intent);
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "entrySettings failed");
            return false;
        }
    }

    /**
     * Uses the same flag set as enterWidgetEdit, so a repeated call reuses the top instance
     * instead of stacking screens. It returns false only when starting the activity throws.
     */
    public static boolean enterPlayStartGuide(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.musicwidgetmix",
                    "com.vivo.musicwidgetmix.activity.PlayStartGuideActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppUtils2.startActivityOnDisplay(context, intent);
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "enterPlayStartGuideActivity failed");
            return false;
        }
    }

    /**
     * Starts FlipActivity with the same flags and the same true/false contract as
     * enterPlayStartGuide.
     */
    public static boolean enterFlipOut(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.musicwidgetmix",
                    "com.vivo.musicwidgetmix.activity.FlipActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppUtils2.startActivityOnDisplay(context, intent);
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "entryFlipOut failed");
            return false;
        }
    }

    /**
     * Starts the package's launcher activity. A package with no launcher intent makes the intent
     * null, and a null packageName throws in the switch. Both NullPointerExceptions are caught and
     * logged, and nothing starts.
     */
    public static void launchMusicPackage(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            switch (packageName) {
                case "com.xs.fm":
                case "com.xs.fm.lite":
                case "com.luna.music":
                    // Only these three packages receive the key_launch_from extra. Every other
                    // package gets a bare launcher intent.
                    intent.putExtra("key_launch_from", "vivomusicmix");
                    break;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppUtils2.startActivityOnDisplay(context, intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "entryMusic failed pkgName:" + packageName);
        }
    }

    /*
     * Function: 通过指定接口判断包名是否在三方播放器白名单中
     * return true 在白名单中
     * return false 不在白名单中
     */
    public static boolean isThirdPartyWhiteListed(Context mContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        String[] whitePackage = mContext.getResources()
                .getStringArray(R.array.third_party_music_white_list);
        // An entry matches the exact package or any of its processes. With "x" listed, both "x"
        // and "x:player" match, but "xy" does not.
        for (String white : whitePackage) {
            if (packageName.equals(white) || packageName.startsWith(white + ":")) {
                return true;
            } else {
                continue;
            }
        }

        // A package missing from the resource array still counts when AppListUtils lists it as
        // third-party.
        if (AppListUtils.isThirdPartyPackage(packageName)) {
            return true;
        }
        return false;
    }

    /*
     * Function: 判断包名是否在音乐播放器白名单中
     * return true 在白名单中
     * return false 不在白名单中
     */
    public static boolean isMusicWhiteListed(Context mContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // A non-empty MainApplication.whiteList replaces the music_white_list resource completely
        // rather than adding to it.
        List<String> list = MainApplication.whiteList;
        String[] whitePackage;
        if (CollectionUtils.isCollectionEmpty(list)) {
            whitePackage = mContext.getResources().getStringArray(R.array.music_white_list);
        } else {
            // toArray copies the list, so the loop reads a fixed snapshot of the shared list.
            whitePackage = list.toArray(new String[list.size()]);
        }
        for (String white : whitePackage) {
            if (packageName.equals(white) || packageName.startsWith(white + ":")) {
                return true;
            } else {
                continue;
            }
        }

        return false;
    }

    /*
     * Function: 判断包名是否在音乐播放器黑名单中
     * return true 在黑名单中
     * return false 不在黑名单中
     */
    public static boolean isMusicBlackListed(Context mContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Only exact names match here, with no ":" suffix rule. With "x" listed, the process
        // "x:player" is not blacklisted. getPlaybackStateOf passes process names here.
        String[] blackPackage = mContext.getResources().getStringArray(R.array.music_black_list);
        for (String black : blackPackage) {
            if (packageName.equals(black)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The list is rebuilt from resources on every call and excludes third-party packages. Matching
     * follows the same exact or "pkg:" suffix rule as the whitelists.
     */
    public static boolean isInLockCooperationList(Context mContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        List<String> lockCooperationList = AppUtils.getLockCooperationFiltered(mContext);

        for (int i = 0; i < lockCooperationList.size(); i++) {
            if (packageName.equals(lockCooperationList.get(i)) || packageName
                    .startsWith(lockCooperationList.get(i) + ":")) {
                return true;
            } else {
                continue;
            }
        }

        return false;
    }

    /**
     * Same matching as isInLockCooperationList, but over cooperation_list. saveLastPlayControlPkg
     * uses it to decide whether to persist a package.
     */
    public static boolean isInCooperationList(Context mContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        List<String> cooperationFiltered = AppUtils.getCooperationFiltered(mContext);

        for (int i = 0; i < cooperationFiltered.size(); i++) {
            if (packageName.equals(cooperationFiltered.get(i)) || packageName
                    .startsWith(cooperationFiltered.get(i) + ":")) {
                return true;
            } else {
                continue;
            }
        }

        return false;
    }

    /**
     * Asks the audio service for the active players and resolves the first suitable one through
     * getActivePlayingPkg. A null result, meaning no match and no saved package, becomes the
     * default package also used by getLastPlayControlPkg.
     */
    public static String getActivePlayControlPkg(Context mContext) {
        AudioManager audioService = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        String pkgName = getActivePlayingPkg(mContext,
                audioService.getActivePlaybackConfigurations());
        LogUtils.d(TAG, "getPlayControlPkg packageName:" + pkgName);
        if (pkgName == null) {
            pkgName = "com.android.bbkmusic";
        }

        return pkgName;
    }

    public static String getLastPlayControlPkg(Context mContext) {
        // The setting default covers a missing key. The check below also covers a stored empty
        // string, so the result is never empty.
        String pkgName = DeviceSettingsUtils.getSettingsString(mContext,
                "music_widget_mix_play_control_pkg_key",
                "com.android.bbkmusic");
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "com.android.bbkmusic";
        }
        LogUtils.i(TAG, "getLastPlayControlPkg packageName = " + pkgName);
        return pkgName;
    }

    public static void saveLastPlayControlPkg(Context mContext, String pkgName) {
        // Only non-third-party cooperation packages are written. Any other package is ignored
        // without notice, and the previously saved package stays.
        if (isInCooperationList(mContext, pkgName)) {
            DeviceSettingsUtils.setSettingsString(mContext,
                    "music_widget_mix_play_control_pkg_key", pkgName);
        }
    }

    /**
     * Returns 3 when the setting is unset, the type that openMusicByType routes to the local-music
     * deep link.
     */
    public static int getPlayControlType(Context mContext) {
        int type = DeviceSettingsUtils.getSettingsInt(mContext,
                "music_widget_mix_play_control_type_key",
                3);
        LogUtils.i(TAG, "getPlayControlType playControlType = " + type);
        return type;
    }

    public static void savePlayControlType(Context mContext, int type) {
        // Types 2 and 7 are never stored. Saving either one leaves the previous stored type in
        // place.
        if (type != 2
                && type != 7) {
            DeviceSettingsUtils.setSettingsInt(mContext,
                    "music_widget_mix_play_control_type_key", type);
        }
    }

    public static boolean isPlayLocal(Context mContext) {
        int isPlayLocal = DeviceSettingsUtils.getSettingsInt(mContext,
                "music_widget_play_local_key",
                0);
        // The stored value is inverted: 0 means play local. An unset setting defaults to 0 and so
        // reads as true.
        return isPlayLocal == 0;
    }

    public static void setPlayLocal(Context mContext, boolean isPlayLocal) {
        // Writes true as 0 and false as 1, the inverse encoding that isPlayLocal reads.
        DeviceSettingsUtils.setSettingsInt(mContext,
                "music_widget_play_local_key",
                isPlayLocal ? 0
                        : 1);
    }

    /**
     * Maps a package to its numeric type id; anything unmatched gets 2. A few families match by
     * prefix, so "com.android.bbkmusic:remote" still yields 0 or 3, while most match exactly.
     * Order matters because "com.zaltatro.android.lite" would otherwise never reach its own branch if
     * "com.zaltatro.android" were tested by prefix.
     */
    public static int getPkgTypeId(String pkg, boolean baseLocalMusicSupport) {
        int id = 2;
        if (pkg.equals("com.tencent.qqmusic")) {
            id = 1;
        } else if (pkg.startsWith("com.android.bbkmusic")) {
            if (baseLocalMusicSupport) {
                id = 3;
            } else {
                id = 0;
            }
        } else if (pkg.startsWith("com.ximalaya.ting.android")) {
            id = 4;
        } else if (pkg.equals("com.zaltatro.android")) {
            id = 5;
        } else if (pkg.startsWith("com.netease.cloudmusic")) {
            id = 6;
        } else if (pkg.startsWith("com.vivo.newsreader")) {
            id = 7;
        } else if (pkg.startsWith("bubei.tingshu")) {
            id = 8;
        } else if (pkg.equals("cn.kuwo.player")) {
            id = 9;
        } else if (pkg.equals("cmccwm.mobilemusic")) {
            id = 10;
        } else if (pkg.equals("com.zaltatro.android.lite")) {
            id = 11;
        } else if (pkg.equals("com.zaltatro.android.elder")) {
            id = 12;
        } else if (pkg.equals("app.podcast.cosmos")) {
            id = 13;
        } else if (pkg.equals("fm.qingting.qtradio")) {
            id = 14;
        } else if (pkg.equals("com.yibasan.lizhifm")) {
            id = 15;
        } else if (pkg.equals("com.luna.music")) {
            id = 16;
        } else if (pkg.equals("com.hiby.music")) {
            id = 17;
        } else if (pkg.equals("com.tencent.blackkey")) {
            id = 18;
        } else if (pkg.equals("com.xs.fm")) {
            id = 19;
        } else if (pkg.equals("com.xs.fm.lite")) {
            id = 20;
        } else if (pkg.equals("com.apple.android.music")) {
            id = 21;
        }

        // Packages served by AppListUtils always fall back to id 2, even if a branch above
        // matched. Example: "com.zaltatro.android" yields 5, or 2 once it is a third-party package.
        if (AppListUtils.isThirdPartyPackage(pkg)) {
            id = 2;
        }

        return id;
    }

    /**
     * Reports STATE_PLAYING when any active, started player belongs to sourcePkg, and STATE_NONE
     * otherwise. Players are matched by their client pid's process name, not by uid.
     */
    public static int getPlaybackStateOf(Context context, String sourcePkg) {
        int playbackState = PlaybackState.STATE_NONE;
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<AudioPlaybackConfiguration> configs = audioService.getActivePlaybackConfigurations();

        // With no active playback configurations there is nothing to match, so STATE_NONE is
        // returned without querying processes.
        if (CollectionUtils.isCollectionEmpty(configs)) {
            return playbackState;
        }

        try {
            // The running-process list is fetched once and reused for every pid lookup in the
            // loop.
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (int i = 0; i < configs.size(); ++i) {
                AudioPlaybackConfiguration configuration = configs.get(i);
                int playerState = SystemVolumeUtils.getPlayerState(configuration);
                // The package with type id 15 is checked apart from the rest. Only its ":player"
                // process counts, and only when SystemVolumeUtils reports a device for that
                // player. Its other processes never count, even though they share the prefix.
                if ("com.yibasan.lizhifm".equals(sourcePkg)) {
                    if (playerState == PLAYER_STATE_STARTED) {
                        AudioDeviceInfo deviceInfo = SystemVolumeUtils
                                .getAudioDeviceInfo(configuration);
                        String activePkg = getProcessNameByPid(appProcessInfoList,
                                SystemVolumeUtils.getClientPid(configuration));
                        LogUtils.d(TAG, "activePkg:" + activePkg
                                + ", audioDeviceInfo:" + deviceInfo);
                        if (deviceInfo != null
                                && "com.yibasan.lizhifm:player".equals(activePkg)) {
                            playbackState = PlaybackState.STATE_PLAYING;
                        }
                    }
                } else if (playerState == PLAYER_STATE_STARTED) {
                    String activePkg = getProcessNameByPid(appProcessInfoList,
                            SystemVolumeUtils.getClientPid(configuration));
                    LogUtils.d(TAG, "activePkg:" + activePkg + ", sourcePkg:" + sourcePkg);
                    // The prefix test lets "pkg:service" processes count for "pkg". An unknown pid
                    // gives "", which fails unless sourcePkg is empty, because every name starts
                    // with "". A null sourcePkg throws here, and the catch returns the state found
                    // so far.
                    if (activePkg != null && activePkg.startsWith(sourcePkg) && !isMusicBlackListed(
                            context, activePkg)) {
                        // There is no break, and later configurations never reset the state. One
                        // match anywhere in the list is enough.
                        playbackState = PlaybackState.STATE_PLAYING;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Error = " + e.toString());
        }
        return playbackState;
    }

    /**
     * Returns the process name for the pid, or "" when no entry matches. A null list throws inside
     * the try and also ends as "".
     */
    private static String getProcessNameByPid(List<ActivityManager.RunningAppProcessInfo> appProcessInfoList,
                                              int pid) {
        try {
            for (final ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Error = " + e.toString());
        }

        return "";
    }

    /**
     * Returns the package of the first started, music-whitelisted player in the given order. When
     * nothing qualifies, or the list is empty, it returns the saved play-control package, which
     * may be null.
     */
    public static String getActivePlayingPkg(Context context,
                                             List<AudioPlaybackConfiguration> configs) {
        if (CollectionUtils.isCollectionEmpty(configs)) {
            return DeviceSettingsUtils.getSettingsString(context,
                    "music_widget_mix_play_control_pkg_key", null);
        }
        try {
            for (int i = 0; i < configs.size(); ++i) {
                AudioPlaybackConfiguration configuration = configs.get(i);
                int cUid = SystemVolumeUtils.getClientUid(configuration);
                // A shared uid resolves to its first whitelisted package, so the whitelist check
                // below sees the package that can pass it.
                String sessionName = AppUtils.getPackageNameForUid(context, cUid);
                int sessionState = SystemVolumeUtils.getPlayerState(configuration);
                LogUtils.d(TAG,
                        "pkgName = " + sessionName + ", playState = " + sessionState + ", uid = "
                                + cUid);
                // Paused or stopped players, unresolved uids and packages missing from the
                // whitelist are all skipped, and the loop moves on to the next configuration.
                if (sessionName != null && sessionState == PLAYER_STATE_STARTED
                        && AppUtils.isMusicWhiteListed(context, sessionName)) {
                    // Type id 15 needs the same proof as in getPlaybackStateOf: its ":player"
                    // process and a reported device. Without both the loop moves on instead of
                    // returning.
                    if ("com.yibasan.lizhifm".equals(sessionName)) {
                        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList =
                                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                                        .getRunningAppProcesses();
                        AudioDeviceInfo deviceInfo = SystemVolumeUtils
                                .getAudioDeviceInfo(configuration);
                        String processName = getProcessNameByPid(appProcessInfoList,
                                SystemVolumeUtils.getClientPid(configuration));
                        LogUtils.d(TAG, "processName:" + processName
                                + ", audioDeviceInfo:" + deviceInfo);
                        if (deviceInfo != null
                                && "com.yibasan.lizhifm:player".equals(processName)) {
                            return sessionName;
                        } else {
                            continue;
                        }
                    } else {
                        // An agent package is accepted only when AppUtils2 finds a media
                        // controller for it. Otherwise a later player can still win.
                        if (isAgentPackage(sessionName)
                                && (AppUtils2.findMediaController(context, sessionName) == null)) {
                            continue;
                        }
                        return sessionName;
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            // An exception during the scan is logged, and the result falls through to the saved
            // package below.
            LogUtils.d(TAG, "getActivePkg error:", e);
        }
        return DeviceSettingsUtils.getSettingsString(context,
                "music_widget_mix_play_control_pkg_key", null);
    }

    /**
     * setPackage limits delivery to receivers in this app. The four broadcast helpers that follow
     * use the same targeting.
     */
    public static void sendWakeUpBroadcast(Context context) {
        Intent intent = new Intent("vivo.intent.action.MUSIC_WIDGET_WAKE_UP");
        intent.setPackage("com.vivo.musicwidgetmix");
        context.sendBroadcast(intent);
    }

    public static void sendCompactServiceBindBroadcast(Context context) {
        Intent intent = new Intent("vivo.intent.action.MUSIC_COMPACT_WIDGET_SERVICE_BIND");
        intent.setPackage("com.vivo.musicwidgetmix");
        context.sendBroadcast(intent);
    }

    public static void sendCompactStyleChangedBroadcast(Context context) {
        Intent intent = new Intent("vivo.intent.action.COMPACT_BUTTON_STYLE_CHANGED");
        intent.setPackage("com.vivo.musicwidgetmix");
        context.sendBroadcast(intent);
    }

    public static void sendShowMusicCardBroadcast(Context context, Bundle bundle) {
        Intent intent = new Intent("vivo.intent.action.ACTION_SHOW_MUSIC_CARD");
        intent.setPackage("com.vivo.musicwidgetmix");
        // The lock-widget bundle travels as a single nested extra under lockWidgetInfo.
        intent.putExtra("lockWidgetInfo", bundle);
        context.sendBroadcast(intent);
    }

    public static void sendCreateMusicCardBroadcast(Context context) {
        Intent intent = new Intent("vivo.intent.action.ACTION_CREATE_MUSIC_CARD");
        intent.setPackage("com.vivo.musicwidgetmix");
        context.sendBroadcast(intent);
    }

    public static void sendDismissKeyguardBroadcast(Context context) {
        Intent intent = new Intent("vivo.intent.action.MUSIC_WIDGET_REQUEST_DISMISS_KEYGUARD");
        // This request goes to the system UI package, not this app, so the keyguard owner is the
        // one to act on it.
        intent.setPackage("com.android.systemui");
        context.sendBroadcast(intent);
    }

    public static void sendPackageRemovedBroadcast(Context context, String pkgName) {
        // No target package is set, so any receiver registered for this action can get the removed
        // package name.
        Intent intent = new Intent("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        intent.putExtra("music_pkg_key", pkgName);
        context.sendBroadcast(intent);
    }

    /**
     * Returns a new mutable ArrayList. The fixed-size list from Arrays.asList would throw
     * UnsupportedOperationException on the removeAll calls made by the filtering methods.
     */
    public static List<String> getLockCooperationList(Context mContext) {
        String[] listString = mContext.getResources()
                .getStringArray(R.array.lock_cooperation_list);
        return new ArrayList<>(Arrays.asList(listString));
    }

    public static List<String> getCooperationList(Context mContext) {
        String[] listString = mContext.getResources().getStringArray(R.array.cooperation_list);
        return new ArrayList<>(Arrays.asList(listString));
    }

    /**
     * Uses the same id table as getPkgTypeId, but the id-0/3 family always gives 0 and third-party
     * packages are not reset to 2. getInstalledMusicIds relies on it, and the removal table in
     * getInstalledSupportedIds must match it. A null pkg throws NullPointerException.
     */
    public static int getPkgTypeIdStatic(String pkg) {
        int id = 2;
        if (pkg.equals("com.tencent.qqmusic")) {
            id = 1;
        } else if (pkg.startsWith("com.android.bbkmusic")) {
            id = 0;
        } else if (pkg.startsWith("com.ximalaya.ting.android")) {
            id = 4;
        } else if (pkg.equals("com.zaltatro.android")) {
            id = 5;
        } else if (pkg.startsWith("com.netease.cloudmusic")) {
            id = 6;
        } else if (pkg.startsWith("com.vivo.newsreader")) {
            id = 7;
        } else if (pkg.startsWith("bubei.tingshu")) {
            id = 8;
        } else if (pkg.equals("cn.kuwo.player")) {
            id = 9;
        } else if (pkg.equals("cmccwm.mobilemusic")) {
            id = 10;
        } else if (pkg.equals("com.zaltatro.android.lite")) {
            id = 11;
        } else if (pkg.equals("com.zaltatro.android.elder")) {
            id = 12;
        } else if (pkg.equals("app.podcast.cosmos")) {
            id = 13;
        } else if (pkg.equals("fm.qingting.qtradio")) {
            id = 14;
        } else if (pkg.equals("com.yibasan.lizhifm")) {
            id = 15;
        } else if (pkg.equals("com.luna.music")) {
            id = 16;
        } else if (pkg.equals("com.hiby.music")) {
            id = 17;
        } else if (pkg.equals("com.tencent.blackkey")) {
            id = 18;
        } else if (pkg.equals("com.xs.fm")) {
            id = 19;
        } else if (pkg.equals("com.xs.fm.lite")) {
            id = 20;
        } else if (pkg.equals("com.apple.android.music")) {
            id = 21;
        }
        return id;
    }

    /**
     * Removes every occurrence of each third-party package from a fresh copy. A null third-party
     * list leaves the full resource list.
     */
    public static List<String> getLockCooperationFiltered(Context mContext) {
        List<String> unSupportList = getLockCooperationList(mContext);
        List<String> supportList = AppListUtils.getThirdPartyPackages();
        if (supportList != null) {
            unSupportList.removeAll(supportList);
        }
        return unSupportList;
    }

    /**
     * Same filtering as getLockCooperationFiltered, applied to cooperation_list. Callers may
     * change the returned list freely.
     */
    public static List<String> getCooperationFiltered(Context mContext) {
        List<String> unSupportList = getCooperationList(mContext);
        List<String> supportList = AppListUtils.getThirdPartyPackages();
        if (supportList != null) {
            unSupportList.removeAll(supportList);
        }
        return unSupportList;
    }

    public static void setKeyguardWidgetMusic(Context mContext, int curIndex) {
        // curIndex is stored as given. isKeyguardWidgetMusicOff treats only 0 as off.
        DeviceSettingsUtils.setSettingsInt(mContext,
                "vivo_keyguard_widget_music", curIndex);
    }

    public static boolean isKeyguardWidgetMusicOff(Context mContext) {
        // An unset setting reads as 1, so the music widget counts as on until a 0 is stored. Any
        // value other than 0 also counts as on.
        int select = DeviceSettingsUtils.getSettingsInt(mContext,
                "vivo_keyguard_widget_music",
                1);

        if (select == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPackageFrozen(Context context, String packageName) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Looks up isFrozenPackage by reflection on the runtime ActivityManager class.
                // When that class has no such method, the result is false.
                Method method = ReflectUtils
                        .findMethod(activityManager.getClass(), "isFrozenPackage",
                                new Class[] {String.class});
                if (method != null) {
                    // A null return from the invoke throws when unboxed to boolean. The exception
                    // is caught, and the result is false.
                    boolean isForozen =
                            (boolean) ReflectUtils.invokeMethod(activityManager, method,
                                    packageName);

                    return isForozen;
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "get app forozen failed.");
        }
        return false;
    }

    public static void forceUnfreezePackage(Context context, String packageName) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // activityManager is not checked for null here. A null service throws, and the
            // exception is caught and logged.
            Method method = ReflectUtils
                    .findMethod(activityManager.getClass(), "forceUnfreezePackage",
                            new Class[] {String.class});
            if (method != null) {
                // The int result is only logged, and callers get no sign of whether unfreezing
                // worked.
                int forceUnFree = (int) ReflectUtils.invokeMethod(activityManager, method,
                        packageName);
                LogUtils.d(TAG,
                        "handleFrozenPackage:forceUnfree=" + forceUnFree + ",packageName="
                                + packageName);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "unforzen failed");
        }
    }

    public static boolean isPodcastPackage(String packageName) {
        // equals on the literal makes a null packageName return false instead of throwing.
        return "app.podcast.cosmos".equals(packageName);
    }

    public static boolean isAgentPackage(String packageName) {
        // Two agent package names count. openMusicPlayer, shouldDismissKeyguard and
        // getActivePlayingPkg all branch on this check.
        return "com.vivo.agent".equals(packageName)
                || "com.vivo.base.agent".equals(packageName);
    }

    public static void installBbkMusicApk(Context context) {
        // Points a VIEW intent at the APK file at a fixed system path. startActivity is not
        // wrapped in a try, so an ActivityNotFoundException or similar error reaches the caller.
        File file = new File("/system/custom/app/BBKMusic/BBKMusic.apk");
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.putExtra("system_install", false);
        intent.setDataAndType(Uri.fromFile(file),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // install_tip passes the localized note for the installer to show, alongside the
        // system_install flag set above.
        intent.putExtra("install_tip",
                context.getResources().getString(R.string.install_note_for_local_music));
        context.startActivity(intent);
    }
}
