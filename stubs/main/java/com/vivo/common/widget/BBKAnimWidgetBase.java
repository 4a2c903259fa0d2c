/*
 * Stand-in for the vendor launcher's com.vivo.common.widget.BBKAnimWidgetBase: a widget view that
 * animates while its launcher page is showing. The launcher calls onActive when the page comes into
 * view and onInactive when it leaves.
 */
package com.vivo.common.widget;

public interface BBKAnimWidgetBase {
    void onActive(int width, int height);

    void onInactive(int reason);
}
