package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a calendar date tap to the HistoricalRecordActivity held in arg$0; any other object
 * stored there makes the cast throw.
 */
final /* synthetic */ class _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$1 implements CalendarView.OnDateClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(Date date) {
        ((HistoricalRecordActivity) this.arg$0).onDateClick(date);
    }

    public /* synthetic */ _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$1(Object obj) {
        this.arg$0 = obj;
    }

    public final void onDateClick(Date date) {
        $m$0(date);
    }
}
