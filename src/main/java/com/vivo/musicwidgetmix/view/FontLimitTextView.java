/*
 * A text view that limits how far the system font scale can enlarge its text, by calling
 * FontUtils.limitFontScale with MAX_FONT_LEVEL after the superclass constructor.
 */
package com.vivo.musicwidgetmix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.musicwidgetmix.utils.FontUtils;

public class FontLimitTextView extends AppCompatTextView {
    public FontLimitTextView(Context context) {
        // Delegates to the two-argument constructor, so the font limit is applied exactly once.
        this(context, null);
    }

    public FontLimitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes the platform textViewStyle as the default style attribute.
        applyFontLimit(context, attrs, android.R.attr.textViewStyle);
    }

    public FontLimitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontLimit(context, attrs, defStyleAttr);
    }

    private void applyFontLimit(Context context, AttributeSet attrs, int defStyleAttr) {
        FontUtils.limitFontScale(context, this, FontUtils.MAX_FONT_LEVEL);
    }

}
