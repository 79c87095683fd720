/*
 * Adapts HeaderView's back-button callback to CalendarView, forwarding the clicked view to
 * onHeaderBackClick.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.view.View;

final class CalendarViewBackButtonClickListener implements HeaderView.OnBackButtonClickListener {
    /**
     * The receiver is cast at each call, so a receiver that is not a CalendarView throws
     * ClassCastException only at click time.
     */
    private final Object receiver;

    private final void dispatch(View view) {
        ((CalendarView) receiver).onHeaderBackClick(view);
    }

    public CalendarViewBackButtonClickListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onBackButtonClick(View view) {
        dispatch(view);
    }
}
