package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.permission.FePermissions;

/**
 * Relays a denied-permission callback to the CollectionDrugsDetileActivity held in arg$0, passing
 * all four arguments through unchanged.
 */
final /* synthetic */ class _$Lambda$EY__vGgDbJSgokOig28X0n6hQFM$1 implements FePermissions.OnRequestPermissionDeniedListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(int i, String[] strArr, int[] iArr, String str) {
        ((CollectionDrugsDetileActivity) this.arg$0).showPermissionSettingDialog(i, strArr, iArr, str);
    }

    public /* synthetic */ _$Lambda$EY__vGgDbJSgokOig28X0n6hQFM$1(Object obj) {
        this.arg$0 = obj;
    }

    public final void onRequestPermissionDenied(int i, String[] strArr, int[] iArr, String str) {
        $m$0(i, strArr, iArr, str);
    }
}
