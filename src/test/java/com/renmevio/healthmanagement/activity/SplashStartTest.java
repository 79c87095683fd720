/*
 * SplashActivity tests covering the permission step at launch. The answer helper builds the
 * activity, checks that storage and camera were requested together, and replays a chosen result
 * for both permissions. A grant is followed by the login screen once the looper has advanced, with
 * the splash finishing. A denial shows a PermissionSettingDialog whose positive button finishes
 * the splash without starting anything.
 */
package com.renmevio.healthmanagement.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher asks for storage and camera, and the answer decides what follows. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * Both permissions receive the same result. Calling onRequestPermissionsResult directly
     * replays the callback the system would deliver.
     */
    private SplashActivity answer(int result) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow keeps the last permission request, including the request code the activity
        // chose.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // On a grant, the permissions are also granted on the shadow application, so the
            // permission state agrees with the result passed in.
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        return splash;
    }

    @Test
    public void grantOpensTheLoginScreen() {
        SplashActivity splash = answer(PackageManager.PERMISSION_GRANTED);
        // Advances the main looper clock by 1100 ms, so delayed posts due within that time run
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(LoginActivity.class.getName(), TestSupport.lastStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void denialShowsTheDialogWhosePositiveButtonFinishes() {
        SplashActivity splash = answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be this app's PermissionSettingDialog and already showing, while the
        // splash keeps running.
        assertTrue(dialog instanceof PermissionSettingDialog && dialog.isShowing());
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // A null result means the positive button started no activity; it only finished the
        // splash.
        assertEquals(null, TestSupport.lastStarted());
    }
}
