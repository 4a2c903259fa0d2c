/*
 * Registers a widget provider that only logs its lifecycle callbacks and otherwise defers to
 * AppWidgetProvider. No RemoteViews are built or pushed here, so this class never sets the
 * widget's content.
 */
package com.vivo.musicwidgetmix.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.musicwidgetmix.utils.LogUtils;

public class MusicSteepTripleDoubleWidgetProvider extends AppWidgetProvider {

    /**
     * Forwards unchanged; the superclass turns widget broadcasts into calls to the callbacks
     * below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The default handling runs before the count is logged; an empty id array logs 0.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        LogUtils.d("DarkMusicTripleWidgetWidgetProvider", "onUpdate = " + appWidgetIds.length);

    }

    /**
     * Size or option changes are only logged; no layout is chosen here.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        LogUtils.d("DarkMusicTripleWidgetWidgetProvider", "onAppWidgetOptionsChanged");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.d("DarkMusicTripleWidgetWidgetProvider", "onDeleted appWidgetIds = " + appWidgetIds.length);

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        LogUtils.d("DarkMusicTripleWidgetWidgetProvider", "onEnabled");

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        LogUtils.d("DarkMusicTripleWidgetWidgetProvider", "onDisabled");

        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        LogUtils.d("DarkMusicTripleWidgetWidgetProvider", "onRestored");

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
