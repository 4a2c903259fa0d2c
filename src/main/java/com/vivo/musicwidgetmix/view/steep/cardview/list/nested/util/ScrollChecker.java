/*
 * Static helpers that report whether a view can scroll further and give window and screen sizes.
 * Direction -1 means up or left and 1 means down or right. A ListView's vertical checks go through
 * ListViewCompat, and every other check uses the View's own canScroll methods.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list.nested.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;

/**
 * 滑动工具
 *
 */
public class ScrollChecker {

    public static boolean canScrollUp(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, -1);
        }
        return view.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, 1);
        }
        return view.canScrollVertically(1);
    }

    /**
     * For a ListView, the horizontal checks use the view's own horizontal check, as for any
     * other view.
     */
    public static boolean canScrollLeft(View view) {
        return view.canScrollHorizontally(-1);
    }

    public static boolean canScrollRight(View view) {
        return view.canScrollHorizontally(1);
    }

    /**
     * Width comes from the window while getScreenHeight returns the screen height, so the two may
     * describe different areas.
     */
    public static int getScreenWidth(Context context) {
        return DeviceSettingsUtils.getWindowWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceSettingsUtils.getScreenHeight(context);
    }
}
