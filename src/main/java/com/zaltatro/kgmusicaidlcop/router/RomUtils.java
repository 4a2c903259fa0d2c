/*
 * Detects the device maker by comparing Build.MANUFACTURER with one fixed name, case-sensitively.
 */
package com.zaltatro.kgmusicaidlcop.router;

import android.os.Build;

public class RomUtils{
    private static final String TAG = "RomUtils";

    /**
     * 判断是否是小米机器
     */
    public static boolean isMIUI() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
