/*
 * Single callback that reports a selected item by its integer index.
 */
package com.renmevio.healthmanagement.view.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
