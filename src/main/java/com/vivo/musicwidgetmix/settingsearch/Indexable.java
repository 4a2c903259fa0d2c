package com.vivo.musicwidgetmix.settingsearch;

import android.content.Context;

import java.util.List;

/**
 * A screen the system Settings search can find. The screen hands Settings a SearchIndexProvider
 * in its static field SEARCH_INDEX_DATA_PROVIDER.
 */
public interface Indexable {

    /**
     * Settings finds the provider through the screen's static SEARCH_INDEX_DATA_PROVIDER field, so
     * that field name must not change.
     */
    interface SearchIndexProvider {
        /**
         * The entries to index for this screen, each naming how to open it; enabled tells whether
         * the screen is available to search.
         */
        List<SearchResultItem> getRawDataToIndex(Context context, boolean enabled);
    }
}
