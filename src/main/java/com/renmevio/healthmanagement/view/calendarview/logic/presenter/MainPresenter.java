/*
 * Forwards each call straight to the MainView given at construction and holds no other state, so
 * the order of setup steps is left to the caller.
 */
package com.renmevio.healthmanagement.view.calendarview.logic.presenter;

import com.renmevio.healthmanagement.view.calendarview.logic.presenter_view.MainView;

/**
 * Hands each setup step to the view.
 */
public class MainPresenter {

    private final MainView mView;

    public MainPresenter(MainView view) {
        mView = view;
    }

    public void addCalendarView() {
        mView.prepareCalendarView();
    }

    public void addTextView() {
        mView.prepareTextView();
    }

    public void animate() {
        mView.animateViews();
    }
}
