package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the SimpleDrugsActivity held in arg$0; any other object stored there makes
 * the cast throw.
 */
final /* synthetic */ class _$Lambda$IwCKYeLpuviu_U2oxg99PDe23O8 implements View.OnClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(View view) {
        ((SimpleDrugsActivity) this.arg$0).closeOnClick(view);
    }

    public /* synthetic */ _$Lambda$IwCKYeLpuviu_U2oxg99PDe23O8(Object obj) {
        this.arg$0 = obj;
    }

    public final void onClick(View view) {
        $m$0(view);
    }
}
