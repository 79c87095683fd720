/*
 * Long-press callback for a RecyclerView item, with the same arguments as the click callback plus
 * a boolean result.
 */
package com.renmevio.healthmanagement.view.managerefresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item长按点击监听器。
 */
public interface OnItemLongClickListener {

    boolean onItemLongClick(RecyclerView.ViewHolder vh, View view, int adapterPosition, int rotateViewType);
}
