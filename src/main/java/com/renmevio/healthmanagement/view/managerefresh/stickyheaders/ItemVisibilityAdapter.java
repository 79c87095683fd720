package com.renmevio.healthmanagement.view.managerefresh.stickyheaders;

/**
 * Interface for a {@link android.support.v7.widget.RecyclerView.Adapter} to indicate item visibility.
 */
public interface ItemVisibilityAdapter {
    /**
     * Returns whether the item at the given position is visible.
     *
     * @param position the index within the adapter's data set
     * @return true if item is visible
     */
    boolean isPositionVisible(int position);
}
