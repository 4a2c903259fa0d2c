/*
 * Static helpers for launching activities, reading package signing info, finding a package's
 * active media session, checking the keyguard and rate-limiting repeated actions. Most helpers
 * catch their own failures and fall back to null, false or a logged no-op instead of throwing. The
 * only shared state is the pair of static timestamps behind isDebounced, which every caller in the
 * process shares.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AppUtils2 {
    private static long previousTime = 0;
    public static long currentTime;

    /**
     * Invokes setIsVivoWidget reflectively, so on an Intent class without that method it does
     * nothing.
     */
    public static void setVivoWidgetFlag(Intent intent, boolean value) {
        Method method = ReflectUtils.findMethod(intent.getClass(), "setIsVivoWidget",
                new Class[]{boolean.class});
        LogUtils.debug("CommonUtils", "method:" + method);
        if (method != null) {
            LogUtils.debug("CommonUtils", "method:" + method + ", vivoWidget:" + value);
            ReflectUtils.invokeMethod(intent, method, value);
        }
    }

    public static Signature[] getPackageSignatures(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return pi.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug("CommonUtils", "getSignatures error:", e);
        }
        return null;
    }

    /**
     * Only the first signature is hashed, and only for "MD5"; any other algorithm name, or a
     * package with no signatures, yields null.
     */
    public static String getPackageSignatureHash(Context context, String packageName, String algorithm) {
        Signature[] signatures = getPackageSignatures(context, packageName);
        if (CollectionUtils.isArrayEmpty(signatures)) {
            return null;
        }
        for (Signature sign : signatures) {
            if ("MD5".equals(algorithm)) {
                return computeDigest(sign, "MD5");
            }
        }
        return null;
    }

    public static String computeDigest(Signature sig, String algName) {
        String resultString;
        byte[] byteSign = sig.toByteArray();
        // "error!" is returned as-is when the digest algorithm is unavailable.
        resultString = "error!";
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algName);
            if (messageDigest != null) {
                byte[] digestBytes = messageDigest.digest(byteSign);
                StringBuilder md5Buffer = new StringBuilder();
                for (byte b : digestBytes) {
                    // OR-ing with 0x100 forces three hex digits so substring(1, 3) keeps a leading
                    // zero: byte 0x0A gives "10a" and appends "0a", byte -1 gives "1ff" and
                    // appends "ff".
                    md5Buffer.append(Integer.toHexString((0x100 | 0xFF & b)).substring(1, 3));
                }
                resultString = md5Buffer.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtils.debug("CommonUtils", "getSignatureString error:", e);
        }
        return resultString;
    }

    public static void startActivityOnDisplay(Context context, Intent intent) {
        try {
            // On a flip device an explicit component whose class name contains "FlipActivity" goes
            // to display 1; other intents there go to display 0 unless isFlipOutsideSmall holds,
            // and everything else launches without options. Launch failures are logged and
            // swallowed.
            if (intent.getComponent() != null && DeviceInfoUtils.isFlipDevice()
                    && intent.getComponent().getClassName().contains("FlipActivity")) {
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchDisplayId(1);
                context.startActivity(intent, options.toBundle());
                return;
            }
            if (DeviceInfoUtils.isFlipDevice() && !DeviceInfoUtils.isFlipOutsideSmall(context)) {
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchDisplayId(0);
                context.startActivity(intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.debug("CommonUtils", "startActivity failed," + "e.getmessage = " + e.toString(), e);
        }
    }

    public static boolean isDebounced(int i) {
        currentTime = System.currentTimeMillis();

        // True when less than i ms passed since the last accepted call; previousTime moves only on
        // acceptance, so with i = 500 calls at 1000, 1300 and 1600 ms return false, true, false.
        // The first call passes because previousTime starts at 0.
        if (Math.abs(currentTime - previousTime) < i) {
            return true;
        }

        previousTime = currentTime;
        return false;
    }

    /**
     * Any failure, including a missing KeyguardManager, reports the device as unlocked.
     */
    public static boolean isKeyguardLocked3(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.isKeyguardLocked();
        } catch (Exception ignored) {
        }
        return false;
    }

    public static MediaController findMediaController(Context context, String targetPkgName) {
        MediaSessionManager sm = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        List<MediaController> mediaControlllers = sm.getActiveSessions(new ComponentName(context, NotificationListenerService.class));
        if (CollectionUtils.isCollectionNotEmpty(mediaControlllers)) {
            for (MediaController mediaController : mediaControlllers) {
                LogUtils.debug("CommonUtils", "currentController packageName:" + mediaController.getPackageName());
                // A null target never matches, so the method returns null; otherwise the first
                // controller from the target package decides the result.
                if (targetPkgName == null || !targetPkgName.equals(mediaController.getPackageName())) {
                    continue;
                }

                if (AppUtils.isAgentPackage(targetPkgName)) {
                    // For agent packages that first match is returned only on API 30+ when its tag
                    // is "ScreenMediaSession", otherwise null without checking later controllers.
                    return (Build.VERSION.SDK_INT >= 30 && "ScreenMediaSession".equals(mediaController.getTag())) ? mediaController : null;
                }
                return mediaController;
            }
        }
        return null;
    }
}
