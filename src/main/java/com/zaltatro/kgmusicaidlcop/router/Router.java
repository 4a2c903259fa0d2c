/*
 * Starts activities of the app named by packageName and reports 0 when startActivity returned, or
 * -1 when an exception was caught or pkgName was empty. There are two paths. Explicit component
 * intents go to the web or splash activity and carry pkgName inside a Bundle under KEY_BUNDLE.
 * Implicit ACTION_VIEW intents use a custom-scheme URI and are confined to that package by
 * setPackage. Every builder adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity,
 * because Android will not start an activity from such a context without it.
 */
package com.zaltatro.kgmusicaidlcop.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class Router {
    public static final String KEY_PKG_NAME = " pkgname";
    public static final String KEY_BUNDLE = "permission_bundle";
    public static final String targetH5Action = "com.zaltatro.android.combinesdk.showH5action";
    private static final String targetActivity = "com.zaltatro.android.app.splash.SplashActivity";
    private static final String packageName = "com.zaltatro.android";
    public static final String acceptAction = "";
    private static final String targetAction = "com.zaltatro.android.show_permission_fragment";
    private static final String targetWebActivity = "com.zaltatro.android.app.flexowebview.KGFlexoWebActivity";


    /**
     * Opens the web activity of the com.zaltatro.android package; returns 0 when the activity was
     * started and -1 on any exception, for example when that package is not installed.
     */
    public static int startKgMusicWebView(Context mContext, String pkgName, Bundle outcomeBundle) {
        try {
            Intent intent = new Intent();
            ComponentName component = new ComponentName(packageName, targetWebActivity);
            intent.setPackage(packageName);
            intent.setComponent(component);
            intent.addFlags(0x00400000);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A caller's Bundle is changed in place: pkgName is written into it under KEY_PKG_NAME
            // before it is attached, so that object keeps the entry afterwards.
            if (outcomeBundle == null) {
                outcomeBundle = new Bundle();
            }
            outcomeBundle.putString(KEY_PKG_NAME, pkgName);
            intent.putExtra(KEY_BUNDLE, outcomeBundle);
            mContext.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Reuses startKgMusicByAction with the H5 action and no targetUrl, so this intent goes to the
     * splash activity, not the web activity.
     */
    public static int startKgMusicJumpH5(Context mContext, String pkgName, Bundle outcomeBundle) {
        return startKgMusicByAction(mContext, pkgName, targetH5Action, outcomeBundle, null);
    }

    public static int startKgMusicByMine(Context mContext, String pkgName) {
        return startKgMusicByAction(mContext, pkgName, targetAction, null, null);
    }


    /**
     * Builds an explicit intent to the splash activity with dispatchAction as its action;
     * targetUrl is added as a separate extra only when non-null. For example, startKgMusicByMine
     * passes targetAction with a null Bundle, so a fresh Bundle holding only pkgName is sent.
     */
    public static int startKgMusicByAction(Context mContext, String pkgName, String dispatchAction, Bundle outcomeBundle, String targetUrl) {
        try {
            Intent intent = new Intent();
            ComponentName component = new ComponentName(packageName, targetActivity);
            intent.setPackage(packageName);
            intent.setComponent(component);
            intent.addFlags(0x00400000);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setAction(dispatchAction);
            if (outcomeBundle == null) {
                outcomeBundle = new Bundle();
            }
            outcomeBundle.putString(KEY_PKG_NAME, pkgName);
            intent.putExtra(KEY_BUNDLE, outcomeBundle);
            if (targetUrl != null) {
                intent.putExtra("targetUrl", targetUrl);
            }
            mContext.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Only forwards to startKugouBySplash, so an empty pkgName yields -1 here too.
     */
    public static int startKugouByDispatcher(Context mContext, String pkgName) {
        return startKugouBySplash(mContext, pkgName);

    }

    /**
     * Returns -1 for an empty pkgName before touching the context; otherwise sends ACTION_VIEW
     * with a fixed URI and no extras, and the system resolves the activity within packageName.
     */
    static int startKugouMute(Context mContext, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(0x00400000);
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse("kugou://mutebindservice.com");
            intent.setData(contentUrl);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    static int startKugouBySplash(Context mContext, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }
        try {
            Intent intent = new Intent();
            // The receiver gets the caller's package through the "packageName" extra here, not
            // through a Bundle under KEY_BUNDLE as in the explicit-component methods.
            intent.putExtra("cmd", "start");
            intent.putExtra("packageName", pkgName);
            intent.setPackage(packageName);
            intent.addFlags(0x00400000);
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse("kugou://m.zaltatro.com/thirdsdkbind?");
            intent.setData(contentUrl);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
