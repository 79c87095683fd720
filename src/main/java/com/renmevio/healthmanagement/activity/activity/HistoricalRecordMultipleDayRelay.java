package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.List;

/**
 * Holds no state. A multiple-day selection does nothing, as the lambda in HistoricalRecordActivity.
 */
final /* synthetic */ class HistoricalRecordMultipleDayRelay implements CalendarView.OnMultipleDaySelectedListener {
    private final /* synthetic */ void relay(int month, List dates) {
    }

    public /* synthetic */ HistoricalRecordMultipleDayRelay() {
    }

    public final void onMultipleDaySelected(int month, List dates) {
        relay(month, dates);
    }
}
