/*
 * Routes a View click to HeaderView.onFirstHeaderButtonClick; listeners 2 and 3 route to the
 * second and third button handlers.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.view.View;

final class HeaderViewClickListener1 implements View.OnClickListener {
    /**
     * The receiver must be a HeaderView, and the cast happens at click time.
     */
    private final Object receiver;

    private final void dispatch(View view) {
        ((HeaderView) receiver).onFirstHeaderButtonClick(view);
    }

    public HeaderViewClickListener1(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
