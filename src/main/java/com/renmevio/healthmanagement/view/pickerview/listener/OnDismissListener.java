/*
 * Single callback invoked with an untyped object when something is dismissed.
 */
package com.renmevio.healthmanagement.view.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
