package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the DrugInstructionsActivity held in arg$0; any other object stored there
 * makes the cast throw.
 */
final /* synthetic */ class _$Lambda$IFIsvSeBoIFQWYiQ0kiaqC7NQTs implements View.OnClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(View view) {
        ((DrugInstructionsActivity) this.arg$0).onBackClicked(view);
    }

    public /* synthetic */ _$Lambda$IFIsvSeBoIFQWYiQ0kiaqC7NQTs(Object obj) {
        this.arg$0 = obj;
    }

    public final void onClick(View view) {
        $m$0(view);
    }
}
