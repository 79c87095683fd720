/*
 * Callback with no arguments, run when a dialog button is clicked.
 */
package com.renmevio.healthmanagement.view.dialog.listener;

public interface OnBtnClickL {
    /**
     * 按鈕击
     */
    void onBtnClick();
}
