package com.renmevio.healthmanagement.view.managerefresh.stickyheaders.util;

import android.support.v7.widget.RecyclerView;

/**
 * Orientation helper
 * for any layout manager that support changing orientations
 * such as {@link android.support.v7.widget.LinearLayoutManager}.
 */
public interface OrientationProvider {
    /**
     * Returns the current layout orientation of the RecyclerView
     * such as {@link android.support.v7.widget.OrientationHelper#HORIZONTAL}
     * or {@link android.support.v7.widget.OrientationHelper#VERTICAL}.
     *
     * @param recyclerView the RecyclerView to get layout orientation
     * @return the layout orientation of the RecyclerView
     */
    int getOrientation(RecyclerView recyclerView);

    /**
     * Returns the value of whether the layout is reversed.
     *
     * @param recyclerView the RecyclerView to check
     * @return whether the layout is reversed
     */
    boolean isReverseLayout(RecyclerView recyclerView);
}
