/*
 * Tells whether a connected network is active and classifies it. Every public method starts from
 * activeInfo, which yields the active NetworkInfo only when it is connected. A null context, a
 * missing ConnectivityManager, a network that is not connected and a thrown exception all read as
 * no network, so the answer is false or -1. getNetWorkSubType reuses getNetWorkType for the Wi-Fi
 * and Ethernet check before it maps a mobile subtype to a generation.
 */
package com.vivo.vcodecommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * The state of the active network.
 */
public final class NetworkUtils {
    private static final String TAG = RuleUtil.genTag(NetworkUtils.class);

    private NetworkUtils() {
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as no network.
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            LogUtil.e(TAG, "get network info error", e);
            return null;
        }
    }

    public static boolean isAvailable(Context context) {
        return activeInfo(context) != null;
    }

    /**
     * 1 for Wi-Fi or Ethernet, 0 for any other connected network (mobile data), -1 for none.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return -1;
        }
        int type = info.getType();
        // For example, TYPE_WIFI gives 1, and TYPE_MOBILE gives 0, as does any other type such as
        // Bluetooth.
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 1 : 0;
    }

    /**
     * -1 for no network, 1 for Wi-Fi or Ethernet, 2 to 5 for a 2G to 5G mobile network, 0 for a
     * mobile network of unknown class.
     */
    public static int getNetWorkSubType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return -1;
        }
        // Wi-Fi and Ethernet return 1 before the subtype is read, because only mobile networks
        // carry a generation class.
        if (getNetWorkType(context) == 1) {
            return 1;
        }
        // For example, an LTE subtype gives 4, while an unlisted subtype such as
        // NETWORK_TYPE_UNKNOWN falls to default and gives 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }
}
