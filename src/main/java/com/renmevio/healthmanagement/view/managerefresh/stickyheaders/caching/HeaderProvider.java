package com.renmevio.healthmanagement.view.managerefresh.stickyheaders.caching;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Class to retrieve sticky headers for any item view that may or may not currently have an associated header view.
 */
public interface HeaderProvider {
    /**
     * Returns the header view for the item at the specified position.
     *
     * @param parent   the RecyclerView to which the header view will be added
     * @param position the position of the item in the RecyclerView adapter
     * @return the header view
     */
    View getHeader(RecyclerView parent, int position);

    /**
     * Clears the provided header data.
     */
    void invalidate();
}
