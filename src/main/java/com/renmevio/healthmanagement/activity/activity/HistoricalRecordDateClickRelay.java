package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a calendar date tap to the HistoricalRecordActivity held in target; any other object
 * stored there makes the cast throw.
 */
final /* synthetic */ class HistoricalRecordDateClickRelay implements CalendarView.OnDateClickListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(Date date) {
        ((HistoricalRecordActivity) this.target).onDateClick(date);
    }

    public /* synthetic */ HistoricalRecordDateClickRelay(Object target) {
        this.target = target;
    }

    public final void onDateClick(Date date) {
        relay(date);
    }
}
