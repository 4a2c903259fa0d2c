package com.vivo.musicwidgetmix.view.nano;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.musicwidgetmix.utils.DisplayUtils;

/**
 * Holds the widget's face inside the popup at the size and place the launcher gave the widget, so
 * the popup opens out of the widget itself.
 */
public class LauncherAppWidgetView extends FrameLayout {

    public LauncherAppWidgetView(Context context) {
        this(context, null);
    }

    public LauncherAppWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the widget's size from the host's extras ("width", "height", in pixels); a size the
     * extras lack stays as it is.
     */
    public void setWidgetContainerInfo(Bundle extra) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet added to a parent has no layout params, so call this after it is in the
        // popup.
        if (extra == null || params == null) {
            return;
        }
        // A missing key keeps the current value, which may be MATCH_PARENT or WRAP_CONTENT.
        params.width = extra.getInt("width", params.width);
        params.height = extra.getInt("height", params.height);
        setLayoutParams(params);
    }

    /**
     * The face stays pinned at the widget's fixed corner and is lifted above the spreading panel
     * as the popup opens.
     */
    public void setAnimValue(float progress, boolean isBottomWidget, boolean isRightAligned) {
        // The pivot is the widget's fixed corner, so scaling keeps that corner still. A
        // bottom-right widget pivots at (width, height).
        setPivotX(isRightAligned ? getWidth() : 0f);
        setPivotY(isBottomWidget ? getHeight() : 0f);
        // Progress runs from 0 to 1, so the lift goes from 0 to 4 dp; at 0.5 it is 2 dp.
        setTranslationZ(DisplayUtils.dp2px(4f) * progress);
    }
}
