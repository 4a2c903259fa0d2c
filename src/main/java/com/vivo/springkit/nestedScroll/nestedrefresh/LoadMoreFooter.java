package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * A footer view of NestedScrollRefreshLoadMoreLayout, told when loading more starts.
 */
public interface LoadMoreFooter {
    /**
     * Only the start is signalled; the footer hears the end through RefreshCallback.onComplete.
     */
    void startLoadMore();
}
