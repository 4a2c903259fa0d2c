/*
 * AppCompatTextView for lyric lines: each constructor lets the superclass read its attributes and
 * then applies a variable typeface through TextViewUtils.setHanyiVarTypeface.
 */
package com.vivo.musicwidgetmix.lrc;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.musicwidgetmix.utils.TextViewUtils;

/**
 * 歌词TextView
 */
public class LyricListTextView extends AppCompatTextView {
    public LyricListTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public LyricListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public LyricListTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        // Called after super in every constructor, so it takes effect after any typeface the
        // attributes set.
        TextViewUtils.setHanyiVarTypeface(this, 90);
    }
}
