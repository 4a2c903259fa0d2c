/*
 * Stand-in for the vendor widget host SDK's com.evmerel.widget.common.VivoWidgetApplication: the
 * Application of an app whose widgets open windows in the host. It closes a widget's window when
 * the app asks.
 */
package com.evmerel.widget.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import widget.sdk.host.window.WindowController;

public class VivoWidgetApplication extends Application {
    public static VivoWidgetApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /** Finishes every activity still showing the window of the widget the extras name. */
    public void closeWindow(Bundle extras) {
        int widgetId = extras == null ? 0 : extras.getInt("widgetId", 0);
        for (Activity activity : new ArrayList<>(WindowController.getInstance().activities)) {
            if (activity.getIntent().getIntExtra("widgetId", 0) == widgetId) {
                WindowController.getInstance().activities.remove(activity);
                activity.finish();
            }
        }
    }
}
