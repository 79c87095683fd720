package com.renmevio.healthmanagement.view.calendarview;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class CalendarViewDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final Object receiver;

    private final void dispatch(DatePicker datePicker, int i, int i2, int i3) {
        ((CalendarView) receiver).onDatePicked(datePicker, i, i2, i3);
    }

    public CalendarViewDateSetListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        dispatch(datePicker, i, i2, i3);
    }
}
