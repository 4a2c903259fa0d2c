/*
 * Sizes the music list for the flip and steep layouts, scaling the item height and the column
 * count by the app's font scale.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;

/**
 * Function: 音乐列表尺寸工具类
 */
public class LandscapeUtils {

    public static int getListItemHeight(Context context, boolean flip) {
        float fontScale = MainApplication.getInstance().getFontScale();
        // The dimension is truncated to an int before scaling, and the product is truncated again.
        return (int) ((int) context.getResources().getDimension(flip ?
                R.dimen.flip_music_list_item_height : R.dimen.steep_music_list_item_height)
                * fontScale);
    }

    public static int getLoadingMoreItemHeight(Context context, boolean flip) {
        return (int) context.getResources().getDimension(flip ?
                R.dimen.flip_music_list_loading_more_item_height
                : R.dimen.steep_music_list_loading_more_item_height);
    }

    /**
     * 获取列数，按字体缩放调整，为0时取3
     */
    public static int getColumnCount(boolean flip) {
        float fontScale = MainApplication.getInstance().getFontScale();
        // Example: a font scale of 1.3 gives 4/1.3 → 3 columns for flip and 6/1.3 → 4 for steep;
        // only a scale large enough to truncate to 0 falls back to 3.
        int columnCount = (int) ((flip ? 4 : 6) / fontScale);
        return columnCount == 0 ? 3 : columnCount;
    }
}
