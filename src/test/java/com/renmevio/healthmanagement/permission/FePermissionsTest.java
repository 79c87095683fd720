/*
 * Checks that FePermissions sends a permission result back to the host activity. A grant calls
 * only the host method whose PermissionGranted value equals the request code. A permission the app
 * already holds calls that method at once, without asking. A denial goes to the listener together
 * with the rationale given when asking. Robolectric's ShadowActivity records each request, and the
 * tests deliver the result themselves through FePermissions.onRequestPermissionsResult.
 */
package com.renmevio.healthmanagement.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FePermissionsTest {

    /**
     * Host whose two annotated methods only count their calls, so a test can see which request
     * code reached which method and how many times.
     */
    public static class HostActivity extends Activity {
        int cameraGranted;
        int locationGranted;

        @PermissionGranted(110)
        public void onCameraGranted() {
            cameraGranted++;
        }

        @PermissionGranted(114)
        public void onLocationGranted() {
            locationGranted++;
        }
    }

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void grantCallsTheMethodOfThatRequestCodeOnly() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // A fresh Robolectric app does not hold the camera permission, so request() has to ask the
        // system; the shadow keeps that request for the checks below.
        FePermissions.with(activity).permissions(CAMERA).rationaleMessage("需要相机").requestCode(110).request();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(110, asked.requestCode);
        assertArrayEquals(CAMERA, asked.requestedPermissions);
        // Asking alone calls nothing on the host; the annotated method runs only once a granted
        // result arrives.
        assertEquals(0, activity.cameraGranted);

        // This listener throws, so reaching it on a grant fails the test.
        FePermissions.onRequestPermissionsResult(activity, 110, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED},
                (code, permissions, results, message) -> { throw new AssertionError("denied"); });
        assertEquals(1, activity.cameraGranted);
        // Code 110 must not reach the method annotated with 114.
        assertEquals(0, activity.locationGranted);

        // Already granted: the method runs at once, without a request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FePermissions.with(activity).permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .rationaleMessage("需要定位").requestCode(114).request();
        assertEquals(1, activity.locationGranted);
        // Still 1: the second request used code 114 and left the camera method alone.
        assertEquals(1, activity.cameraGranted);
    }

    @Test
    public void denialReachesTheListenerWithTheRationale() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FePermissions.with(activity).permissions(CAMERA).rationaleMessage("需要相机").requestCode(110).request();

        // Slot 0 receives the request code and slot 1 the message, written from inside the lambda,
        // which cannot assign a local variable.
        final Object[] denied = new Object[2];
        int[] results = {PackageManager.PERMISSION_DENIED};
        FePermissions.onRequestPermissionsResult(activity, 110, CAMERA, results,
                (code, permissions, grantResults, message) -> {
                    denied[0] = code;
                    denied[1] = message;
                });
        assertEquals(110, denied[0]);
        // The listener gets back the rationale passed to rationaleMessage for this request code.
        assertEquals("需要相机", denied[1]);
        assertEquals(0, activity.cameraGranted);
    }
}
