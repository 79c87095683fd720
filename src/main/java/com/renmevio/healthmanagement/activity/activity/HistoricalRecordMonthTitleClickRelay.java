package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a tap on the month title to the HistoricalRecordActivity held in target; any other object
 * stored there makes the cast throw.
 */
final /* synthetic */ class HistoricalRecordMonthTitleClickRelay implements CalendarView.OnMonthTitleClickListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(Date date) {
        ((HistoricalRecordActivity) this.target).onMonthTitleClick(date);
    }

    public /* synthetic */ HistoricalRecordMonthTitleClickRelay(Object target) {
        this.target = target;
    }

    public final void onMonthTitleClick(Date date) {
        relay(date);
    }
}
