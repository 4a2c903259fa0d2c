/*
 * Reports connectivity from ConnectivityManager's active network. getConnectionState reduces it to
 * the codes 11 (connected), 12 (connecting) or 13 (every other case), and isConnected turns that
 * into a boolean. getNetworkType separately classifies the link as Wi-Fi or as one of the mobile
 * subtype groups.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Function: 网络工具类
 */

public class NetworkUtils2 {

    /**
     * 判断是否联网
     */
    public static boolean isConnected(Context context) {
        boolean isconnected = false;
        if (context == null) {
            return false;
        }
        context = context.getApplicationContext();
        int state = getConnectionState(context);
        // Only code 11 counts, so a network that is still connecting reports false.
        if (state == 11) {
            isconnected = true;
        }
        return isconnected;
    }

    /**
     * 获取网络状态
     * 需要ACCESS_NETWORK_STATE权限
     */
    public static int getConnectionState(Context context) {
        // 13 is returned for a null context, a missing ACCESS_NETWORK_STATE permission, no active
        // network, and a disconnected or any other state; only CONNECTED and CONNECTING replace
        // it.
        int connectionState = 13;
        if (context == null) {
            return connectionState;
        }
        context = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // The permission is checked before the active network is queried, because
        // getActiveNetworkInfo requires ACCESS_NETWORK_STATE.
        if (!PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            LogUtils.debug("NetworkUtils", "==getConnectionState== checkPermission fail");
            return connectionState;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            LogUtils.debug("NetworkUtils", "==getConnectionState== networkinfo is null");
            return connectionState;
        }
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            LogUtils.debug("NetworkUtils", "==getConnectionState== CONNECTED");
            connectionState = 11;
        } else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
            LogUtils.debug("NetworkUtils", "==getConnectionState== CONNECTING");
            connectionState = 12;
        } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            LogUtils.debug("NetworkUtils", "==getConnectionState== DISCONNECTED");
        }
        return connectionState;
    }

    /**
     * 获取当前的网络类型
     *  0：没有网络或未知
     *  1：WIFI网络
     *  2、3、4、5：按移动网络子类型区分
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return netType;
        }
        NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()) {
            // Wi-Fi is checked first and wins when it is connected or connecting, even if the
            // active network is of another type.
            NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.State wifiState = networkInfo.getState();
                if (wifiState != null) {
                    if (wifiState == NetworkInfo.State.CONNECTED
                            || wifiState == NetworkInfo.State.CONNECTING) {
                        netType = 1;
                        // 当前WiFi方式连接就返回1
                        return netType;
                    }
                }
            }
            // Mobile subtype codes fall into groups that return 5, 4, 3 (the group the code marks
            // as LTE) or 2; unknown subtypes, non-mobile active networks other than Wi-Fi, and a
            // missing or unavailable active network all return 0.
            int nType = networkinfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                switch (networkinfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                    case 16:
                        netType = 5;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        netType = 4;
                        break;
                    case 13:
                    case 18:
                        // LTE 网络
                        netType = 3;
                        break;
                    case 20:
                        netType = 2;
                        break;
                    default:
                        netType = 0;
                        break;
                }
            }
        }
        return netType;
    }
}
