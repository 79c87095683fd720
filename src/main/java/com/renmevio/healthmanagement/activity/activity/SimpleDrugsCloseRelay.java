package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the SimpleDrugsActivity held in target; any other object stored there makes
 * the cast throw.
 */
final /* synthetic */ class SimpleDrugsCloseRelay implements View.OnClickListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(View view) {
        ((SimpleDrugsActivity) this.target).closeOnClick(view);
    }

    public /* synthetic */ SimpleDrugsCloseRelay(Object target) {
        this.target = target;
    }

    public final void onClick(View view) {
        relay(view);
    }
}
