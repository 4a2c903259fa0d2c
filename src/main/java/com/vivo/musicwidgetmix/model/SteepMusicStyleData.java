/*
 * Defines the data of a custom music widget: integer codes for color style, button style and
 * button size, a StyleData holder for the chosen options, and MusicStyleColor, a set of six color
 * strings. MusicStyleColorHolder picks MusicStyleColor instances by ColorStyle id, and StyleData
 * carries one as its custom color. MusicStyleColor keeps its strings exactly as given and applies
 * defaults only in its getters, so an empty value is legal and means the getter's fallback is
 * used.
 */
package com.vivo.musicwidgetmix.model;

import android.text.TextUtils;

import com.vivo.musicwidgetmix.utils.StringUtils;

/**
 * 自定义音乐小部件的相关数据
 */
public interface SteepMusicStyleData {

    public static final String VIVO_SETTINGS_STEEP_STYLE_TAG = "musicwidgetmix_steep_style_data";

    /**
     * 音乐颜色风格
     */
    public static interface ColorStyle {

        /**
         * 以下类型为音乐风格 id
         * 1: 温暖
         * 2: 轻松
         * 3: 甜蜜
         * 4: 静谧
         * 5： 怀旧
         */
        public static final int MUSIC_STYLE_ID_WARM = 1;
        /**
         * These ids are matched one by one in MusicStyleColorHolder.getColorByMusicTag. Zero is
         * not among them, and that method treats 0 as a draw from all styles combined.
         */
        public static final int MUSIC_STYLE_ID_RELAX = 2;
        public static final int MUSIC_STYLE_ID_SWEET = 3;
        public static final int MUSIC_STYLE_ID_QUIET = 4;
        public static final int MUSIC_STYLE_ID_NOSTALGIA = 5;

    }

    /**
     * 按钮样式类型
     */
    public static interface ButtonStyle {
        /**
         * 以下类型为按钮样式
         * 1：圆形
         * 2：矩形
         * 3：叉子
         * 4：通用
         */
        public static final int BUTTON_STYLE_CIRCLE = 1;
        public static final int BUTTON_STYLE_RECT = 2;
        public static final int BUTTON_STYLE_X = 3;
        /**
         * The button style that every new StyleData starts with.
         */
        public static final int BUTTON_STYLE_NORMAL = 4;
    }

    /**
     * 按钮大小类型
     */
    public static interface ButtonSize {
        /**
         * 以下类型为按钮大小
         * 0: 小号
         * 1：中号
         * 2：大号
         */
        public static final int BUTTON_SIZE_SMALL = 0;
        /**
         * Size codes start at 0 while style codes start at 1, so zero is a valid size here (small)
         * but matches no button style.
         */
        public static final int BUTTON_SIZE_MEDIUM = 1;
        public static final int BUTTON_SIZE_BIG = 2;
    }

    /**
     * 按钮配置类
     */
    public static class StyleData {

        /**
         * 是否为深色主题
         */
        private boolean isDarkMode = false;

        /**
         * 是否为默认颜色
         */
        private boolean isDefaultColor = true;

        /**
         * 自定义的主题颜色
         */
        private MusicStyleColor customColor = new MusicStyleColor("", "", "", "", "", "");

        /**
         * 按钮样式风格
         */
        private int buttonStyle = ButtonStyle.BUTTON_STYLE_NORMAL;

        /**
         * 按钮的尺寸
         */
        private int buttonSize = ButtonSize.BUTTON_SIZE_MEDIUM;

        /**
         * 获取主题
         */
        public boolean isDarkMode() {
            return isDarkMode;
        }

        /**
         * 设置主题
         */
        public void setDarkMode(boolean darkMode) {
            this.isDarkMode = darkMode;
        }

        /**
         * 是否为默认颜色
         */
        public boolean isDefaultColor() {
            return isDefaultColor;
        }

        /**
         * This flag is independent of customColor: setCustomColor leaves it untouched, and it
         * starts true.
         */
        public void setDefaultColor(boolean defaultColor) {
            isDefaultColor = defaultColor;
        }

        /**
         * 获取自定义颜色
         */
        public MusicStyleColor getCustomColor() {
            return customColor;
        }

        /**
         * 设置自定义颜色
         */
        public void setCustomColor(MusicStyleColor customColor) {
            // Accepts null; MusicStyleColorHolder.getColor turns a null custom color back into an
            // all-empty MusicStyleColor.
            this.customColor = customColor;
        }

        /**
         * 获取按钮样式类型
         */
        public int getButtonStyle() {
            return buttonStyle;
        }

        /**
         * 设置按钮样式类型
         */
        public void setButtonStyle(int buttonStyle) {
            this.buttonStyle = buttonStyle;
        }

        /**
         * 获取按钮大小
         */
        public int getButtonSize() {
            return buttonSize;
        }

        /**
         * 设置按钮大小
         */
        public void setButtonSize(int buttonSize) {
            this.buttonSize = buttonSize;
        }
    }

    /**
     * 音乐主题风格颜色实体类
     */
    public static class MusicStyleColor {
        /**
         * The left and right getters, flip variants included, return these fallbacks when the
         * stored string is null or empty.
         */
        public static final String DEFAULT_LEFT_COLOR = "#53B7ED";
        public static final String DEFAULT_RIGHT_COLOR = "#DA4C46";
        public static final String DEFAULT_INTER_COLOR = "";

        private int styleId;
        private String styleName;
        private String leftColor;
        private String rightColor;
        private String interColor;
        private String flipLeftColor;
        private String flipRightColor;
        private String flipInterColor;

        /**
         * Stores the six strings as given, null or empty included. The normal and flip sets are
         * independent of each other, e.g. the first warm entry uses #38D6E5 for left but #00DBF0
         * for flip-left.
         */
        public MusicStyleColor(String left, String right, String inter, String flipLeft, String flipRight, String flipInter) {
            leftColor = left;
            rightColor = right;
            interColor = inter;
            flipLeftColor = flipLeft;
            flipRightColor = flipRight;
            flipInterColor = flipInter;
        }

        public String getLeftColor() {
            // TextUtils.isEmpty treats null and "" alike, so either one yields the default.
            return TextUtils.isEmpty(leftColor) ? DEFAULT_LEFT_COLOR : leftColor;
        }

        public String getRightColor() {
            return TextUtils.isEmpty(rightColor) ? DEFAULT_RIGHT_COLOR : rightColor;
        }

        /**
         * Dark mode replaces the stored inter color with white. In light mode an empty inter falls
         * back to black, e.g. the first warm entry, whose inter is empty, gives #000000 in light
         * mode and #FFFFFF in dark mode.
         */
        public String getInterColor(boolean isDark) {
            if (isDark) {
                return "#FFFFFF";
            } else {
                return TextUtils.isEmpty(interColor) ? "#000000" : interColor;
            }

        }

        public String getFlipLeftColor() {
            return TextUtils.isEmpty(flipLeftColor) ? DEFAULT_LEFT_COLOR : flipLeftColor;
        }

        public String getFlipRightColor() {
            return TextUtils.isEmpty(flipRightColor) ? DEFAULT_RIGHT_COLOR : flipRightColor;
        }

        /**
         * Applies the same rule as getInterColor(boolean) to the flip inter color.
         */
        public String getFlipInterColor(boolean isDark) {
            if (isDark) {
                return "#FFFFFF";
            } else {
                return TextUtils.isEmpty(flipInterColor) ? "#000000" : flipInterColor;
            }
        }

        /**
         * Returns the raw stored value with no fallback, so unlike the overload taking a dark flag
         * it can return an empty string or null.
         */
        public String getInterColor() {
            return interColor;
        }

        /**
         * Ignores every stored color and depends on the mode alone.
         */
        public String getPreNextInterColor(boolean isDarkMode) {
            if (isDarkMode) {
                return "#FFFFFF";
            } else {
                return "#000000";
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
        /**
         * Compares only the raw left, right and inter strings, so two colors that differ only in
         * their flip values count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            MusicStyleColor other = (MusicStyleColor)obj;
            return this.leftColor.equals(other.leftColor)
                    && this.rightColor.equals(other.rightColor)
                    && this.interColor.equals(other.interColor);
        }

        @Override
        public String toString() {
            // Prints the raw fields, so an empty color shows as '' rather than as its getter
            // default.
            return "MusicStyleColor{" +
                    "styleId=" + styleId +
                    ", styleName='" + styleName + '\'' +
                    ", leftColor='" + leftColor + '\'' +
                    ", rightColor='" + rightColor + '\'' +
                    ", interColor='" + interColor + '\'' +
                    ", flipLeftColor='" + flipLeftColor + '\'' +
                    ", flipRightColor='" + flipRightColor + '\'' +
                    ", flipInterColor='" + flipInterColor + '\'' +
                    '}';
        }

        /**
         * 判断音乐主题风格是否组成部分都为空
         * 如果返回true表示均为空
         */
        public boolean isEmptyColor(){
            // Checks raw values, not getter results, and ignores the three flip colors. The
            // all-empty color that StyleData starts with, and that MusicStyleColorHolder.getColor
            // builds, returns true here.
            return StringUtils.isEmpty(leftColor) && StringUtils.isEmpty(rightColor) && StringUtils.isEmpty(interColor);
        }
    }
}
