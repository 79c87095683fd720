package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the DrugInstructionsActivity held in target; any other object stored there
 * makes the cast throw.
 */
final /* synthetic */ class DrugInstructionsBackRelay implements View.OnClickListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(View view) {
        ((DrugInstructionsActivity) this.target).onBackClicked(view);
    }

    public /* synthetic */ DrugInstructionsBackRelay(Object target) {
        this.target = target;
    }

    public final void onClick(View view) {
        relay(view);
    }
}
