/*
 * Stores, as booleans in SharedPreferences, whether promotional tips are still shown, and opens a
 * promotion page chosen by an integer type. The read methods default to true, so a tip counts as
 * shown until a hide or dismiss method writes false. Those writes use apply, which updates memory
 * at once and saves to disk asynchronously.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vivo.musicwidgetmix.manager.MusicWidgetManager;

public class VipUtils {
    private static final String TAG = "VipUtils";
    public static void hideQqVipTip(Context context) {
        // This flag lives under "is_show" in its own preferences file, separate from the
        // "vip_tip_pref" file used by the other methods.
        SharedPreferences pref = context.getSharedPreferences("qq_vip_tip",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_show", false).apply();
    }

    public static boolean isImusicVipShow(Context context) {
        // A null context reports the tip as shown instead of throwing.
        if (context == null) {
            LogUtils.e(TAG, "getIMusicVIPShow context is null");
            return true;
        }
        SharedPreferences pref =
                context.getSharedPreferences("vip_tip_pref", Context.MODE_PRIVATE);
        return pref.getBoolean("imusic_show", true);
    }

    public static void dismissImusicVipTip(Context context) {
        SharedPreferences pref = context.getSharedPreferences("vip_tip_pref",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("imusic_show", false).apply();
    }

    /**
     * Writes the same key and value as dismissImusicVipTip, so either call leaves the tip hidden.
     */
    public static void suppressImusicVipTip(Context context) {
        SharedPreferences pref = context.getSharedPreferences("vip_tip_pref",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("imusic_show", false).apply();
    }

    /**
     * Uses the same null handling and default as isImusicVipShow, but reads its own key in the
     * same file.
     */
    public static boolean isKugouVipShow(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "getKugouVIPShow context is null");
            return true;
        }
        SharedPreferences pref =
                context.getSharedPreferences("vip_tip_pref", Context.MODE_PRIVATE);
        return pref.getBoolean("kugou_show", true);
    }

    public static void hideKugouVipTip(Context context) {
        SharedPreferences pref = context.getSharedPreferences("vip_tip_pref",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("kugou_show", false).apply();
    }

    /**
     * Type 0 opens a deep link through AppUtils2.startActivityOnDisplay. Type 1 starts another
     * app's link directly with context.startActivity. Type 5 hands off to MusicWidgetManager. Any
     * other value does nothing.
     */
    public static void openVipPage(Context context, int type) {
        switch (type) {
            case 0: {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("vivomusic://web?from=deeplink&url=https://music-promo.example/imusic/wk211026892146c1"));
                    // NEW_TASK is required when the context is not an activity. CLEAR_TOP finishes
                    // the activities above the target if the target is already running in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppUtils2.startActivityOnDisplay(context, intent);
                } catch (Exception e) {
                    LogUtils.e(TAG, "enter imusic vip failed.");
                }
                break;
            }
            case 1: {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("qqmusic://qq.com/ui/openVivoNewUserActivity"));
                    // If no app handles the link, startActivity throws ActivityNotFoundException.
                    // The catch logs it, so the request does nothing.
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e(TAG, "enter qq vip failed.");
                }
                break;
            }
            case 5: {
                MusicWidgetManager.getInstance().enterVipView();
                break;
            }
            default:
                break;
        }
    }
}
