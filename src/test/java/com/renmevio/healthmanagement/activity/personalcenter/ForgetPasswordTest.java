/*
 * Tests of the two forgot-password screens: Login_ForgetPasswordActivity, reached from log-in, and
 * ForgetPasswordActivity, reached from the personal centre. They run against a backend rule seeded
 * with one account that is also the current user, as the phone check in the third test shows.
 * getCode asks the server for a code for the phone. Success is checked through TestSupport.login,
 * which answers 200 for the new password and 402 for the old one. The failure tests type a code
 * sure to differ from the server's and require that the screen, the current user and the old
 * password stay as they were.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renmevio.healthmanagement.TestSupport.getCode;
import static com.renmevio.healthmanagement.TestSupport.login;
import static com.renmevio.healthmanagement.TestSupport.tap;
import static com.renmevio.healthmanagement.TestSupport.text;
import static com.renmevio.healthmanagement.TestSupport.type;
import static com.renmevio.healthmanagement.TestSupport.waitForScreen;
import static com.renmevio.healthmanagement.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "oldpass1";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend(PHONE, PASSWORD);

    @Test
    public void fromLoginScreenTheNewPasswordLogsIn() throws Exception {
        Activity a = Robolectric.setupActivity(Login_ForgetPasswordActivity.class);
        type(a, R.id.validate_num, PHONE);
        // No code is typed before the reset in this test, so getCode also fills in the code the
        // server issued.
        getCode(backend.server(), a, PHONE);
        type(a, R.id.validate_num_password, "newpass1");
        tap(a, R.id.reset_immediately);
        waitForScreen(MainActivity.class);
        assertEquals("200", login(PHONE, "newpass1"));
        // After the reset, the old password is refused with 402.
        assertEquals("402", login(PHONE, PASSWORD));
    }

    @Test
    public void fromPersonalCentreTheNewPasswordLogsIn() throws Exception {
        Activity manage = Robolectric.setupActivity(PasswordManageAvtivity.class);
        tap(manage, R.id.forget_password);
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        // The screen opened from the centre fills in the current user's phone, so none is typed.
        assertEquals(PHONE, text(a, R.id.validate_num));
        getCode(backend.server(), a, PHONE);
        type(a, R.id.validate_num_password, "newpass2");
        tap(a, R.id.reset_immediately);
        // Success finishes both the reset screen and the password-manage screen behind it.
        TestSupport.waitFor(() -> a.isFinishing() && manage.isFinishing());
        assertEquals("200", login(PHONE, "newpass2"));
    }

    /** A code the server refuses: its message shows and the screens and the user stay as they were. */
    @Test
    public void fromPersonalCentreAWrongCodeChangesNothing() throws Exception {
        Activity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        getCode(backend.server(), a, PHONE);
        // Typed after getCode, so it replaces the code that getCode entered.
        type(a, R.id.validate_num_code, wrongCode());
        type(a, R.id.validate_num_password, "newpass3");
        tap(a, R.id.reset_immediately);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        assertEquals(PHONE, MyApplication.getUserInfo().getPhone());
    }

    @Test
    public void fromLoginScreenAWrongCodeOpensNothing() throws Exception {
        Activity a = Robolectric.setupActivity(Login_ForgetPasswordActivity.class);
        type(a, R.id.validate_num, PHONE);
        getCode(backend.server(), a, PHONE);
        type(a, R.id.validate_num_code, wrongCode());
        type(a, R.id.validate_num_password, "newpass4");
        tap(a, R.id.reset_immediately);
        waitForToast("验证码错误");
        // No screen was started, and the old password still logs in.
        assertNull(TestSupport.lastStarted());
        assertEquals("200", login(PHONE, PASSWORD));
    }

    /**
     * Returns a six-digit code other than the server's.
     */
    private String wrongCode() {
        return "000000".equals(backend.server().smsCode(PHONE)) ? "111111" : "000000";
    }
}
