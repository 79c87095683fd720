package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.permission.FePermissions;

/**
 * Relays a denied-permission callback to the Drugs_Collections_Activity held in arg$0, passing all
 * four arguments through unchanged.
 */
final /* synthetic */ class _$Lambda$6t7mjD1EtSY3fyZLWumFhd1Z4vM$1 implements FePermissions.OnRequestPermissionDeniedListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(int i, String[] strArr, int[] iArr, String str) {
        ((Drugs_Collections_Activity) this.arg$0)._lambda$_com_renmevio_healthmanagement_activity_activity_Drugs_Collections_Activity_33486(i, strArr, iArr, str);
    }

    public /* synthetic */ _$Lambda$6t7mjD1EtSY3fyZLWumFhd1Z4vM$1(Object obj) {
        this.arg$0 = obj;
    }

    public final void onRequestPermissionDenied(int i, String[] strArr, int[] iArr, String str) {
        $m$0(i, strArr, iArr, str);
    }
}
