/*
 * Forwards plain View clicks to CalendarView.onDayClick with the clicked view.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.view.View;

final class CalendarViewClickListener implements View.OnClickListener {
    /**
     * The receiver is cast on each click, so a receiver of another type fails then, not at
     * construction.
     */
    private final Object receiver;

    private final void dispatch(View view) {
        ((CalendarView) receiver).onDayClick(view);
    }

    public CalendarViewClickListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
