package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a tap on the month title to the HistoricalRecordActivity held in arg$0; any other object
 * stored there makes the cast throw.
 */
final /* synthetic */ class _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$4 implements CalendarView.OnMonthTitleClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(Date date) {
        ((HistoricalRecordActivity) this.arg$0).onMonthTitleClick(date);
    }

    public /* synthetic */ _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$4(Object obj) {
        this.arg$0 = obj;
    }

    public final void onMonthTitleClick(Date date) {
        $m$0(date);
    }
}
