package com.renmevio.healthmanagement.view.managerefresh.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Interface for {@link android.support.v7.widget.RecyclerView.Adapter}
 * to create and update the header views from your data set.
 * <p/>
 * {@link VH} is the view holder type that contains the header view for a RecyclerView.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Returns the header id for the item at the given position.
     *
     * @param position the item position
     * @return the header id
     */
    long getHeaderId(int position);

    /**
     * Creates a new view holder for a header view.
     *
     * @param parent The RecyclerView that this ViewHolder will be attached to.
     * @return A new ViewHolder that holds a header View.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Updates the contents of the {@link android.support.v7.widget.RecyclerView.ViewHolder#itemView} to reflect the
     * header for the item at the given position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 header for the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    void onBindHeaderViewHolder(VH holder, int position);

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in the data set.
     */
    int getItemCount();
}
