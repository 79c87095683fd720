package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.permission.FePermissions;

/**
 * Relays a denied-permission callback to the CollectionDrugsDetileActivity held in target, passing
 * all four arguments through unchanged.
 */
final /* synthetic */ class CollectionDrugsDetilePermissionDeniedRelay implements FePermissions.OnRequestPermissionDeniedListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        ((CollectionDrugsDetileActivity) this.target).showPermissionSettingDialog(requestCode, permissions, grantResults, deniedMessage);
    }

    public /* synthetic */ CollectionDrugsDetilePermissionDeniedRelay(Object target) {
        this.target = target;
    }

    public final void onRequestPermissionDenied(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        relay(requestCode, permissions, grantResults, deniedMessage);
    }
}
