package com.renmevio.healthmanagement.view.pulltorefresh;

/**
 * Called by PullToRefreshLayout when the list is pulled down (refresh) or up past its end
 * (loadMore).
 */
public interface BaseRefreshListener {

    void refresh();

    void loadMore();
}
