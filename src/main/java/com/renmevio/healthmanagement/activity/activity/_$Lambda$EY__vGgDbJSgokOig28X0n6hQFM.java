package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the CollectionDrugsDetileActivity held in arg$0; any other object stored
 * there makes the cast throw.
 */
final /* synthetic */ class _$Lambda$EY__vGgDbJSgokOig28X0n6hQFM implements View.OnClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(View view) {
        ((CollectionDrugsDetileActivity) this.arg$0).closeActivity(view);
    }

    public /* synthetic */ _$Lambda$EY__vGgDbJSgokOig28X0n6hQFM(Object obj) {
        this.arg$0 = obj;
    }

    public final void onClick(View view) {
        $m$0(view);
    }
}
