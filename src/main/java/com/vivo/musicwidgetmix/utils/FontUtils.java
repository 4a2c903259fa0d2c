package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;

/**
 * The system font size as one of seven levels (3 is the default size) and capping a text view's
 * size at a level.
 */
public class FontUtils {

    /** The largest level; its scale is the 1.54 the layouts are capped at. */
    public static final int MAX_FONT_LEVEL = 7;

    /** Font scale of levels 1 to 7. */
    private static final float[] LEVEL_SCALES = {0.88f, 0.94f, 1.0f, 1.12f, 1.25f, 1.4f, 1.54f};

    /**
     * The level whose scale is nearest the system font scale; scales past the last level give 7.
     */
    public static int getSystemFontSizeLevel(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        // level is 1-based, while LEVEL_SCALES is 0-based, hence level - 1.
        int level = 1;
        for (int i = 1; i < LEVEL_SCALES.length; i++) {
            // The comparison is strict, so a scale exactly halfway between two levels keeps the
            // lower level.
            if (Math.abs(LEVEL_SCALES[i] - fontScale) < Math.abs(LEVEL_SCALES[level - 1] - fontScale)) {
                level = i + 1;
            }
        }
        return level;
    }

    /** The scale of a level; levels outside 1 to 7 are clamped. */
    public static float getFontScale(int level) {
        // Level 0 gives 0.88 and level 9 gives 1.54.
        int index = Math.max(1, Math.min(MAX_FONT_LEVEL, level)) - 1;
        return LEVEL_SCALES[index];
    }

    /**
     * Sets the view's text to the size it would have at {@code maxLevel} when the system font
     * scale is larger, and back to its own size otherwise. The size the view had at the first call
     * is kept on the view, so repeated calls do not shrink it further.
     */
    public static void limitFontScale(Context context, TextView textView, int maxLevel) {
        Object tag = textView.getTag(R.id.font_limit_base_size);
        // On the first call the current size becomes the base and is stored in the tag.
        float baseSize = tag instanceof Float ? (Float) tag : textView.getTextSize();
        textView.setTag(R.id.font_limit_base_size, baseSize);
        float fontScale = context.getResources().getConfiguration().fontScale;
        float maxScale = getFontScale(maxLevel);
        // The base size in pixels already includes the font scale, so that scale is divided out.
        // With base 30 px at scale 1.54 and max level 5 (1.25), the size is 30 / 1.54 x 1.25,
        // about 24.4 px.
        float size = fontScale > maxScale ? baseSize / fontScale * maxScale : baseSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
