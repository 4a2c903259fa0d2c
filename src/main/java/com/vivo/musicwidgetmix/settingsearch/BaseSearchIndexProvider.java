package com.vivo.musicwidgetmix.settingsearch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A search index provider that indexes nothing; a screen overrides what it has to list.
 */
public class BaseSearchIndexProvider implements Indexable.SearchIndexProvider {

    @Override
    public List<SearchResultItem> getRawDataToIndex(Context context, boolean enabled) {
        // A new list on each call, so a subclass may call super and add to it. enabled is not read
        // here.
        return new ArrayList<>();
    }
}
