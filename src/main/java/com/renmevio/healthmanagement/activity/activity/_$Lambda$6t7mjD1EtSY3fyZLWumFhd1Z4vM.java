package com.renmevio.healthmanagement.activity.activity;

import android.view.View;

/**
 * Relays each click to the Drugs_Collections_Activity held in arg$0; any other object stored there
 * makes the cast throw.
 */
final /* synthetic */ class _$Lambda$6t7mjD1EtSY3fyZLWumFhd1Z4vM implements View.OnClickListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(View view) {
        ((Drugs_Collections_Activity) this.arg$0)._lambda$_com_renmevio_healthmanagement_activity_activity_Drugs_Collections_Activity_33971(view);
    }

    public /* synthetic */ _$Lambda$6t7mjD1EtSY3fyZLWumFhd1Z4vM(Object obj) {
        this.arg$0 = obj;
    }

    public final void onClick(View view) {
        $m$0(view);
    }
}
