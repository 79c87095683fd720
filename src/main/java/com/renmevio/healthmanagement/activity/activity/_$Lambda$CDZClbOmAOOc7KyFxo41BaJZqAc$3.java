package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a calendar month change to the HistoricalRecordActivity held in arg$0; any other object
 * stored there makes the cast throw.
 */
final /* synthetic */ class _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$3 implements CalendarView.OnMonthChangeListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(Date date) {
        ((HistoricalRecordActivity) this.arg$0).onMonthChange(date);
    }

    public /* synthetic */ _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$3(Object obj) {
        this.arg$0 = obj;
    }

    public final void onMonthChange(Date date) {
        $m$0(date);
    }
}
