package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the CollectionDrugsDetileActivity held in target; any other object stored
 * there makes the cast throw.
 */
final /* synthetic */ class CollectionDrugsDetileCloseRelay implements View.OnClickListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(View view) {
        ((CollectionDrugsDetileActivity) this.target).closeActivity(view);
    }

    public /* synthetic */ CollectionDrugsDetileCloseRelay(Object target) {
        this.target = target;
    }

    public final void onClick(View view) {
        relay(view);
    }
}
