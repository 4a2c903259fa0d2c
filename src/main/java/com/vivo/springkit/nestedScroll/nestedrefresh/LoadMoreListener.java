package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * Told when NestedScrollRefreshLoadMoreLayout starts loading more.
 */
public interface LoadMoreListener {
    /**
     * Runs when loading starts; nothing about its outcome comes back through it.
     */
    void onLoadMore();
}
