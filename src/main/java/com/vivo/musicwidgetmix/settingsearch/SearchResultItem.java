package com.vivo.musicwidgetmix.settingsearch;

import android.content.Context;

import java.util.Locale;

/**
 * One entry of the Settings search index: the text found (title, under the screen's title), in the
 * language of the context it was made with, and the intent that opens the screen (action, target
 * package and class).
 */
public class SearchResultItem {
    public final Locale locale;
    public String title;
    public String screenTitle;
    public String className;
    public String intentAction;
    public String intentTargetPackage;

    public SearchResultItem(Context context) {
        // Only the first locale of the context counts; titles must be resolved with the same
        // context so the text and the locale agree.
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }
}
