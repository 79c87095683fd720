package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a calendar date long press to the HistoricalRecordActivity held in target; any other
 * object stored there makes the cast throw.
 */
final /* synthetic */ class HistoricalRecordDateLongClickRelay implements CalendarView.OnDateLongClickListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(Date date) {
        ((HistoricalRecordActivity) this.target).onDateLongClick(date);
    }

    public /* synthetic */ HistoricalRecordDateLongClickRelay(Object target) {
        this.target = target;
    }

    public final void onDateLongClick(Date date) {
        relay(date);
    }
}
