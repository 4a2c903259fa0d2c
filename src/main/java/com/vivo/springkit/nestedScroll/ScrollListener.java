package com.vivo.springkit.nestedScroll;

import android.view.View;

/**
 * Told when the scrolling child of a nested-scroll layout scrolls, and when the layout moves that
 * child by an over-scroll offset (positive pulls down or right, 0 is back at rest).
 */
public interface ScrollListener {
    /**
     * Same arguments as View.OnScrollChangeListener, so it serves as one by method reference.
     */
    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onOffsetChanged(float offset);
}
