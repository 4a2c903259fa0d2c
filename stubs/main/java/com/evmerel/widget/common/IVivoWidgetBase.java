/*
 * Stand-in for the vendor launcher SDK's com.evmerel.widget.common.IVivoWidgetBase: the interface a
 * launcher widget view implements, so the launcher can hand it its widget id, its state and colour
 * changes and extra commands, and ask it for the shortcuts its long-press menu shows.
 */
package com.evmerel.widget.common;

import android.os.Bundle;

public interface IVivoWidgetBase {
    /** The launcher's id of the widget this view shows. */
    void updateWidgetId(int widgetId);

    void onWidgetStateChange(int state, Bundle extras);

    void onWidgetColorChange(String colorName, Bundle extras);

    /** An extra command from the launcher, e.g. a tap on the widget's title under it. */
    void onCommandToWidgetExtra(int cmd, Bundle extras);

    /** The long-press shortcuts, as WidgetDeepShortcutsUtils.buildDeepShortcut writes them. */
    String getWidgetDeepShortcutsData();
}
