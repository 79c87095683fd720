/*
 * Forwards long clicks to CalendarView.onDayLongClick and returns its answer.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.view.View;

final class CalendarViewLongClickListener implements View.OnLongClickListener {
    private final Object receiver;

    /**
     * The result goes back to Android: true marks the long click as handled, and false leaves it
     * unconsumed.
     */
    private final boolean dispatch(View view) {
        return ((CalendarView) receiver).onDayLongClick(view);
    }

    public CalendarViewLongClickListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean onLongClick(View view) {
        return dispatch(view);
    }
}
