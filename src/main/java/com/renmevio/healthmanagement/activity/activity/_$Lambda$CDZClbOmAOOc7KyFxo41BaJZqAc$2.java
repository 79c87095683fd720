package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.Date;

/**
 * Relays a calendar date long press to the HistoricalRecordActivity held in arg$0; any other
 * object stored there makes the cast throw.
 */
final /* synthetic */ class _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$2 implements CalendarView.OnDateLongClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(Date date) {
        ((HistoricalRecordActivity) this.arg$0).onDateLongClick(date);
    }

    public /* synthetic */ _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc$2(Object obj) {
        this.arg$0 = obj;
    }

    public final void onDateLongClick(Date date) {
        $m$0(date);
    }
}
