package com.renmevio.healthmanagement.view.calendarview.logic.presenter_view;

/**
 * The screen that shows the calendar; MainPresenter tells it when to set up each part.
 */
public interface MainView {

    void prepareTextView();

    void prepareCalendarView();

    void animateViews();
}
