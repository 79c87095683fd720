package com.renmevio.healthmanagement.activity.activity;

import com.renmevio.healthmanagement.permission.FePermissions;

/**
 * Relays a denied-permission callback to the DrugInstructionsActivity held in target, passing all
 * four arguments through unchanged.
 */
final /* synthetic */ class DrugInstructionsPermissionDeniedRelay implements FePermissions.OnRequestPermissionDeniedListener {
    private final /* synthetic */ Object target;

    private /* synthetic */ void relay(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        ((DrugInstructionsActivity) this.target).showPermissionSettingDialog(requestCode, permissions, grantResults, deniedMessage);
    }

    public /* synthetic */ DrugInstructionsPermissionDeniedRelay(Object target) {
        this.target = target;
    }

    public final void onRequestPermissionDenied(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        relay(requestCode, permissions, grantResults, deniedMessage);
    }
}
