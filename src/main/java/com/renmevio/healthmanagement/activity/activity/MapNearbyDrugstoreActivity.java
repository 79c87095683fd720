/*
 * Asks for the fine-location permission on create under request code 115, and on success hands a
 * map app a nearby search for drugstores. The system's answer goes to
 * FePermissions.onRequestPermissionsResult along with a denied callback. That callback shows a
 * non-cancelable dialog whose positive button finishes the screen. onLocationPermissionGranted
 * carries the matching @PermissionGranted(115) mark. It builds a geo URI from lastKnownLocation,
 * starts it or shows a toast when nothing handles it, and finishes either way. The screen joins
 * AppActivityManager on create and leaves it on destroy.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.permission.PermissionGranted;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;
import com.renmevio.healthmanagement.util.ViewUtil;

/**
 * 查找附近药店: with the location permission, hands a "geo:" search for 药店 around the last known
 * position (0,0 when there is none) to whatever map app handles it, then closes.
 */
public class MapNearbyDrugstoreActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // Keep 115 equal to the @PermissionGranted value on onLocationPermissionGranted.
        FePermissions.with(this).permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .rationaleMessage(getResources().getString(R.string.permission_rationale_location))
                .requestCode(115)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                (requestCode1, permissions1, grantResults1, deniedMessage) ->
                        showPermissionSettingDialog(requestCode1, permissions1, grantResults1, deniedMessage));
    }

    void showPermissionSettingDialog(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        // setCancelable(false) leaves the dialog's buttons as the only way to dismiss it.
        new PermissionSettingDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.permission_msg_request_failed_location))
                .setNeutralText(getResources().getString(R.string.permission_text_go_setting))
                .setPositiveText(getResources().getString(R.string.permission_text_i_know))
                .setPositiveListener(this::closeActivity)
                .build()
                .show();
    }

    void closeActivity(View v) {
        finish();
    }

    @PermissionGranted(115)
    public void onLocationPermissionGranted() {
        String geo = "geo:0,0?q=药店";
        Location location = lastKnownLocation();
        if (location != null) {
            // With a fix at latitude 39.9 and longitude 116.4 the URI becomes
            // "geo:39.9,116.4?q=药店"; without a fix the 0,0 center is kept.
            geo = "geo:" + location.getLatitude() + "," + location.getLongitude() + "?q=药店";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
        // resolveActivity returns null when no installed app handles the URI, so the toast
        // replaces a startActivity call that would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ViewUtil.Toasts(this, "未找到可用的地图应用");
        }
        finish();
    }

    /**
     * The newest fix any enabled provider holds, or null.
     */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers; among their cached fixes the one with
        // the latest getTime wins, and on a tie the first one found is kept.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
