/*
 * Tests that SplashActivity logs in by itself from stored preferences in each log-in mode. Each
 * test seeds PreferencesUtils with the keys that mode leaves: login_phone_password with the phone
 * and the MD5 hash of the password, login_phone_msg with the phone only, or login_wx with the
 * WeChat profile fields. startAndExpect then builds the splash, answers its last permission
 * request with two grants, runs the main looper forward 1024 ms and waits for the screen it opens.
 */
package com.renmevio.healthmanagement.activity.login;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.SplashActivity;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.xutils.common.util.MD5;

import java.time.Duration;

import static com.renmevio.healthmanagement.TestSupport.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Automatic log-in on start, after the storage/camera grant, in each mode the log-in screens store. */
@RunWith(RobolectricTestRunner.class)
public class SplashAutoLoginTest {

    private static final String PHONE = "13900139000";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    private PreferencesUtils prefs;

    @Before
    public void setUp() {
        prefs = PreferencesUtils.getInstance();
    }

    /** Starts the app at its launcher, grants what it asks for, and waits for the screen it opens. */
    private static void startAndExpect(Class<?> screen) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The result array holds two grants, one for each permission in a request for two; the
        // splash moves on from this callback.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs any step the splash posted with a delay of up to 1024 ms, so that it starts the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1024));
        waitForScreen(screen);
    }

    @Test
    public void passwordMode() throws Exception {
        // The account must exist on the server for the stored credentials to log in.
        TestSupport.register(backend.server(), PHONE, "secret1");
        prefs.putPreferences("is_login_app", true);
        prefs.putPreferences("login_phone_password", true);
        prefs.putPreferences("user_info_phone", PHONE);
        prefs.putPreferences("user_info_phone_password", MD5.md5("secret1"));
        startAndExpect(MainActivity.class);
        assertEquals(PHONE, MyApplication.getUserInfo().getPhone());
    }

    @Test
    public void smsMode() throws Exception {
        TestSupport.register(backend.server(), PHONE, "secret1");
        prefs.putPreferences("is_login_app", true);
        prefs.putPreferences("login_phone_msg", true);
        prefs.putPreferences("user_info_phone", PHONE);
        startAndExpect(MainActivity.class);
        assertEquals(PHONE, MyApplication.getUserInfo().getPhone());
        // The default unset would come back if the key were absent, so the empty string shows SMS
        // mode writes the password key as empty.
        assertEquals("", prefs.getPreferences("user_info_phone_password", "unset"));
    }

    /** A WeChat log-in as WXEntryActivity stores it; the profile must survive for the next start. */
    @Test
    public void weChatModeTwice() {
        storeWeChatLogIn();
        startAndExpect(MainActivity.class);
        String id = MyApplication.getUserInfo().getId();
        assertEquals("微信用户", MyApplication.getUserInfo().getWeixinName());

        // Clears the in-memory user so that the second start must rebuild it from the preferences;
        // an equal id shows the server returned the same account for the stored openid.
        MyApplication.setUserInfo(null);
        startAndExpect(MainActivity.class);
        assertEquals(id, MyApplication.getUserInfo().getId());
    }

    /** A WeChat-mode start that cannot reach the server falls back to the log-in screen. */
    @Test
    public void weChatModeWithTheServerDownOpensLogIn() {
        storeWeChatLogIn();
        // Stops the server before the start, so the WeChat log-in request fails.
        backend.server().stop();
        startAndExpect(LoginActivity.class);
    }

    private void storeWeChatLogIn() {
        prefs.putPreferences("is_login_app", true);
        prefs.putPreferences("login_wx", true);
        prefs.putPreferences("wx_info_openid", "openid-1");
        prefs.putPreferences("wx_info_nickname", "微信用户");
        prefs.putPreferences("wx_info_sex", "1");
        prefs.putPreferences("wx_info_headimgurl", "http://localhost:18765/files/avatar.png");
    }
}
