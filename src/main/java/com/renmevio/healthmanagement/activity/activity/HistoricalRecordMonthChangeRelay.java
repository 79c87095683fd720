package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a calendar month change to the HistoricalRecordActivity held in target; any other object
 * stored there makes the cast throw.
 */
final /* synthetic */ class HistoricalRecordMonthChangeRelay implements CalendarView.OnMonthChangeListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(Date date) {
        ((HistoricalRecordActivity) this.target).onMonthChange(date);
    }

    public /* synthetic */ HistoricalRecordMonthChangeRelay(Object target) {
        this.target = target;
    }

    public final void onMonthChange(Date date) {
        relay(date);
    }
}
