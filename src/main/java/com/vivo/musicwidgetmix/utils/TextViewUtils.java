/*
 * Applies a variable font from a fixed system path to TextViews. The variation settings string is
 * built from a weight and a width level, and each resulting Typeface is cached by path plus
 * settings. setHanyiVarTypeface calls createVarTypeface, which formats the settings and passes
 * them to loadTypeface. Any failure is logged and leaves the TextView's typeface as it was.
 */
package com.vivo.musicwidgetmix.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

public class TextViewUtils {
    private static final String TAG = "TextViewUtils";
    private static final String DEFAULT_FONT_PATH = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final int DEFAULT_FONT_WIDTH = 500;
    private static final int FONT_WIDTH_4 = 400;
    private static final int FONT_WIDTH_3 = 300;
    private static final int FONT_WIDTH_2 = 200;
    private static final int FONT_WIDTH_1 = 100;

    /**
     * A concurrent map, so calls from several threads can read and insert safely. Entries are
     * never removed, so the cache holds every weight and width pair that has been requested.
     */
    private static ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /**
     * 设置HanYi Var Typeface，宽度为默认值(500)
     *
     * @param textView      目标TextView
     * @param fontWeightVal HanYi字体字重，实际wght值为该值乘以10
     */
    public static void setHanyiVarTypeface(TextView textView, int fontWeightVal) {
        // Width level 0 falls through to the default width of 500.
        setHanyiVarTypeface(textView, fontWeightVal, 0);
    }

    /**
     * 设置HanYi Var Typeface
     *
     * @param textView      目标TextView
     * @param fontWeightVal HanYi字体字重，实际wght值为该值乘以10
     * @param fontWidthVal  HanYi字体宽度级别，1~4依次对应wdth 400~100，其他值为默认宽度500
     */
    public static void setHanyiVarTypeface(TextView textView, int fontWeightVal, int fontWidthVal) {
        if (textView == null) {
            LogUtils.e(TAG, "setHanyiVarTypeFace TextView is null");
            return;
        }
        try {
            Typeface typeface = createVarTypeface(fontWeightVal, fontWidthVal);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } catch (Exception exception) {
            LogUtils.e(TAG, "setHanyiVarTypeFace error: e=", exception);
        }
    }

    /**
     * 获取HanYi Var Typeface
     *
     * @param fontWeightVal HanYi字体字重，实际wght值为该值乘以10
     * @param fontWidthVal  HanYi字体宽度级别，1~4依次对应wdth 400~100，其他值为默认宽度500
     * @return HanYi Typeface
     */
    private static Typeface createVarTypeface(int fontWeightVal, int fontWidthVal) {
        // Weight 70 with level 2 gives "'wght' 700,'wdth' 300". Any level outside 1 to 4 gives
        // width 500.
        return loadTypeface(DEFAULT_FONT_PATH, "'wght' " + fontWeightVal * 10 + ",'wdth' "
                + (fontWidthVal == 1 ? FONT_WIDTH_4
                        : fontWidthVal == 2 ? FONT_WIDTH_3
                        : fontWidthVal == 3 ? FONT_WIDTH_2
                        : fontWidthVal == 4 ? FONT_WIDTH_1
                        : DEFAULT_FONT_WIDTH));
    }

    /**
     * 加载Typeface，按路径和字体变量设置缓存
     *
     * @param path         字体路径
     * @param fontSettings 字体变量设置
     * @return 字体
     */
    private static Typeface loadTypeface(String path, String fontSettings) {
        // The key is the path joined with the settings string, so each weight and width pair gets
        // its own entry.
        String key = path + fontSettings;
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        }

        try {
            Typeface typeface;
            // Variation settings need Typeface.Builder, which is available from API 26. Older
            // versions load the plain file and ignore the settings, but still cache the result
            // under the settings key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = new Typeface.Builder(path)
                        .setFontVariationSettings(fontSettings)
                        .build();
            } else {
                typeface = Typeface.createFromFile(path);
            }
            typefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            // A failed load is not cached, so the next call tries again.
            LogUtils.e(TAG, "getTypeface exception: ", e);
            return null;
        }
    }
}
