package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.permission.FePermissions;

/**
 * Relays a denied-permission callback to the DrugInstructionsActivity held in arg$0, passing all
 * four arguments through unchanged.
 */
final /* synthetic */ class _$Lambda$IFIsvSeBoIFQWYiQ0kiaqC7NQTs$1 implements FePermissions.OnRequestPermissionDeniedListener {
    private final /* synthetic */ Object arg$0;

    private /* synthetic */ void $m$0(int i, String[] strArr, int[] iArr, String str) {
        ((DrugInstructionsActivity) this.arg$0).showPermissionSettingDialog(i, strArr, iArr, str);
    }

    public /* synthetic */ _$Lambda$IFIsvSeBoIFQWYiQ0kiaqC7NQTs$1(Object obj) {
        this.arg$0 = obj;
    }

    public final void onRequestPermissionDenied(int i, String[] strArr, int[] iArr, String str) {
        $m$0(i, strArr, iArr, str);
    }
}
