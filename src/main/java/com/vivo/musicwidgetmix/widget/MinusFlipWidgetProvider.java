/*
 * Widget provider with no overrides: all broadcasts get default handling.
 */
package com.vivo.musicwidgetmix.widget;

import android.appwidget.AppWidgetProvider;

public class MinusFlipWidgetProvider extends AppWidgetProvider {
}
