/*
 * Adapts HeaderView's next-button callback to CalendarView, passing the clicked view to
 * onHeaderNextClick.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.view.View;

final class CalendarViewNextButtonClickListener implements HeaderView.OnNextButtonClickListener {
    /**
     * The receiver is cast on each call, so a receiver that is not a CalendarView throws
     * ClassCastException at click time.
     */
    private final Object receiver;

    private final void dispatch(View view) {
        ((CalendarView) receiver).onHeaderNextClick(view);
    }

    public CalendarViewNextButtonClickListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onNextButtonClick(View view) {
        dispatch(view);
    }
}
