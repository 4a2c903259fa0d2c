/*
 * Chooses, once, the Context the SDK keeps globally: the given one when direct boot is
 * unsupported, the user is unlocked or direct boot is not in use, and otherwise the
 * device-protected context. appInit and appContextInit fill the shared static field, and
 * getGlobalContext reads it.
 */
package com.vivo.vcode.fbe;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * 针对support data encrypt的处理<br/>
 * 直接启动(direct boot)时拿不到用户数据目录，只能写设备加密的目录。
 * 初始化时判断是否直接启动，如果是，切换到设备加密存储区的context；
 * 如果不是直接启动的则不需要切换。
 */
@Keep
public class DirectBootCompat {

    private final static String TAG = RuleUtil.genTag("DirectBootCompat");

    private static Context gContext;

    public static void appInit(Context context) {
        // 初始化全局环境
        appContextInit(context);
    }

    public static void appContextInit(Context context) {
        if (context == null) {
            throw new NullPointerException("Context should not be null!");
        }
        // The first stored context wins, and later calls return here even when they pass a
        // different context.
        if (gContext != null) {
            return;
        }
        LogUtil.d(TAG, "DirectBootCompat app context init");

        // 是否支持direct boot api,不支持，肯定就不管哪种模式启动了，不需要加区分class
        if (!DirectBootHelper.isSupported()) {
            setupContext(context);
            return;
        }

        if (DirectBootHelper.isUserUnlocked(context)) { // 若用户数据区解锁时,可以访问用户数据区，访问设备加密区也可以，随便选一个
            setupContext(context);
        } else { // 用户区没解锁的时候，直接启动,获取设备保护存储区的context
            boolean useDirectBoot = DirectBootHelper.isUseDirectBoot(context);
            LogUtil.d(TAG, "isUseDirectBoot = " + useDirectBoot);
            if (useDirectBoot) {
                Context deviceContext = DirectBootHelper.getDeviceProtectedContext(context);
                // If no device-protected context comes back, nothing is stored, so gContext stays
                // null and a later init call can try again.
                if (deviceContext != null) {
                    setupContext(deviceContext);
                }
            } else { // 普通 boot 启动
                setupContext(context);
            }
        }
    }

    private static void setupContext(Context context) {
        gContext = context;
    }

    /**
     * Returns null until an init call has stored a context.
     */
    public static Context getGlobalContext() {
        return gContext;
    }
}
