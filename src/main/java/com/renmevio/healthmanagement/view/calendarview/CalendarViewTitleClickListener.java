/*
 * Adapts HeaderView's title-click callback, which carries no view, to
 * CalendarView.onHeaderTitleClick.
 */
package com.renmevio.healthmanagement.view.calendarview;

final class CalendarViewTitleClickListener implements HeaderView.OnTitleClickListener {
    /**
     * The receiver is cast per call, so a wrong receiver type only shows up when the title is
     * clicked.
     */
    private final Object receiver;

    private final void dispatch() {
        ((CalendarView) receiver).onHeaderTitleClick();
    }

    public CalendarViewTitleClickListener(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onTitleClick() {
        dispatch();
    }
}
