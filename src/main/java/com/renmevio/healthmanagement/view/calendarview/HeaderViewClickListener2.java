/*
 * Routes a View click to HeaderView.onSecondHeaderButtonClick, passing along the clicked view.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.view.View;

final class HeaderViewClickListener2 implements View.OnClickListener {
    /**
     * The receiver must be a HeaderView, and the cast happens at click time.
     */
    private final Object receiver;

    private final void dispatch(View view) {
        ((HeaderView) receiver).onSecondHeaderButtonClick(view);
    }

    public HeaderViewClickListener2(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
