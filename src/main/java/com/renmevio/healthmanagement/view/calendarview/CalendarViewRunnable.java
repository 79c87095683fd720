/*
 * Runnable that calls CalendarView.onPostedRun each time run executes, wherever it is scheduled.
 */
package com.renmevio.healthmanagement.view.calendarview;

final class CalendarViewRunnable implements Runnable {
    private final Object receiver;

    private final void dispatch() {
        ((CalendarView) receiver).onPostedRun();
    }

    public CalendarViewRunnable(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
