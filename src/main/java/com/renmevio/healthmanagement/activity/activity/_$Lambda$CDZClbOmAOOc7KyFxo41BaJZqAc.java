package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.view.calendarview.CalendarView;

import java.util.List;

/**
 * Holds no state. A multiple-day selection does nothing, as the lambda in HistoricalRecordActivity.
 */
final /* synthetic */ class _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc implements CalendarView.OnMultipleDaySelectedListener {
    private final /* synthetic */ void $m$0(int i, List list) {
    }

    public /* synthetic */ _$Lambda$CDZClbOmAOOc7KyFxo41BaJZqAc() {
    }

    public final void onMultipleDaySelected(int i, List list) {
        $m$0(i, list);
    }
}
