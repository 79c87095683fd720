/*
 * Click callback for a RecyclerView item, passing its holder, clicked view, adapter position and
 * rotateViewType.
 */
package com.renmevio.healthmanagement.view.managerefresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item点击事件监听器。
 */
public interface OnItemClickListener {

    void onItemClick(RecyclerView.ViewHolder vh, View view, int adapterPosition, int rotateViewType);
}
