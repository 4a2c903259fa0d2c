package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * Told when NestedScrollRefreshLoadMoreLayout starts refreshing.
 */
public interface RefreshListener {
    /**
     * Runs when refreshing starts; nothing about its outcome comes back through it.
     */
    void onRefresh();
}
