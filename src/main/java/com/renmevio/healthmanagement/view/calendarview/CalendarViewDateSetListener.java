/*
 * Forwards a DatePickerDialog's chosen date to CalendarView.onDatePicked, passing year, month and
 * day unchanged.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class CalendarViewDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final Object receiver;

    /**
     * DatePickerDialog reports the month zero-based, with 0 for January, and it reaches
     * onDatePicked as is, with no adjustment here.
     */
    private final void dispatch(DatePicker datePicker, int year, int month, int dayOfMonth) {
        ((CalendarView) receiver).onDatePicked(datePicker, year, month, dayOfMonth);
    }

    public CalendarViewDateSetListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        dispatch(datePicker, year, month, dayOfMonth);
    }
}
