package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * A header view of NestedScrollRefreshLoadMoreLayout, told when the refresh starts.
 */
public interface RefreshHeader {
    /**
     * Only the start is signalled; the header hears the end through RefreshCallback.onComplete.
     */
    void startRefresh();
}
