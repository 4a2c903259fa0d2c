package com.vivo.musicwidgetmix.view.steep.cardview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.musicwidgetmix.utils.DisplayUtils;

/**
 * The raised, rounded panel of the output-device list (OutputSwitchHelper). It draws a light or
 * a dark surface with a soft elevation shadow.
 */
public class OutputSwitchShadowLayout extends LinearLayout {

    private final GradientDrawable surface = new GradientDrawable();

    public OutputSwitchShadowLayout(Context context) {
        this(context, null);
    }

    public OutputSwitchShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rounded drawable is also the view's outline, so the elevation shadow follows the
        // corners.
        surface.setCornerRadius(DisplayUtils.dp2px(17));
        setBackground(surface);
        setElevation(DisplayUtils.dp2px(8));
        // The panel starts on the light surface until told otherwise.
        setDarkMode(false);
    }

    public void setDarkMode(boolean darkMode) {
        // Only the shared drawable's colour changes; the corners and shadow stay.
        surface.setColor(darkMode ? Color.parseColor("#262626") : Color.WHITE);
        invalidate();
    }
}
