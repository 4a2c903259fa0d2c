package com.vivo.musicwidgetmix;

/**
 * The app's styleable arrays under the names its custom views read them by. Each array is the one
 * aapt builds from res/values/attrs*.xml, so the views' attribute indexes follow the order the
 * attrs are declared there.
 */
public final class AppResources {
    /**
     * Only a holder of constants; it is never instantiated.
     */
    private AppResources() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        /**
         * Each field holds the R.styleable array itself, not a copy, so the
         * R.styleable.<View>_<attr> indexes read from it unchanged.
         */
        public static final int[] LyricView = R.styleable.LyricView;
        public static final int[] LyricListView = R.styleable.LyricListView;
        public static final int[] MusicAnimTextView = R.styleable.MusicAnimTextView;
        public static final int[] MusicListView = R.styleable.MusicListView;
        public static final int[] NestedScrollLayout = R.styleable.NestedScrollLayout;
        public static final int[] AnimButton = R.styleable.AnimButton;
    }
}
