/*
 * Callback that receives the position of a clicked banner item.
 */
package com.renmevio.healthmanagement.view.banner;

/**
 * 点击banner图的监听
 */

public interface OnItemClickListener {

    void onItemClick(int position);
}
