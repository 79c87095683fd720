/*
 * Robolectric tests of password log-in, SMS log-in with the agreement link, and registration, each
 * run against the server of a TestSupport.Backend rule. Screens are driven through TestSupport's
 * type and tap helpers. Checks the screen makes on its own give a toast that is read at once
 * through ShadowToast, while answers from the server are awaited with waitForToast or
 * waitForScreen. After success each test checks MyApplication's user and the PreferencesUtils keys
 * that SplashAutoLoginTest seeds for automatic log-in, so the two files rely on the same key
 * names.
 */
package com.renmevio.healthmanagement.activity.login;

import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.personalcenter.ZhuCeXieYiActivity;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import static com.renmevio.healthmanagement.TestSupport.lastStarted;
import static com.renmevio.healthmanagement.TestSupport.login;
import static com.renmevio.healthmanagement.TestSupport.tap;
import static com.renmevio.healthmanagement.TestSupport.type;
import static com.renmevio.healthmanagement.TestSupport.waitFor;
import static com.renmevio.healthmanagement.TestSupport.waitForScreen;
import static com.renmevio.healthmanagement.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account jobs that start on the log-in screens: password log-in, SMS log-in, registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * An eleven-digit phone; the first test types it one digit short to trip the length check.
     */
    private static final String PHONE = "13800138000";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    private static PreferencesUtils prefs() {
        return PreferencesUtils.getInstance();
    }

    @Test
    public void passwordLogIn() throws Exception {
        // The account must exist on the server before the screen opens, so that the right password
        // can succeed later.
        TestSupport.register(backend.server(), PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A phone one digit short is refused on the device with toast_wrong_phone; no request is
        // made, so the toast can be read at once.
        type(login, R.id.username_edit, "1380013800");
        type(login, R.id.password_edit, "secret1");
        tap(login, R.id.login_text);
        assertEquals(login.getString(R.string.toast_wrong_phone), ShadowToast.getTextOfLatestToast());

        type(login, R.id.username_edit, PHONE);
        // A five-character password is refused on the device with toast_wrong_password before any
        // request is made.
        type(login, R.id.password_edit, "12345");
        tap(login, R.id.login_text);
        assertEquals(login.getString(R.string.toast_wrong_password), ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong password reaches the server, whose error toast arrives
        // asynchronously, hence waitForToast.
        type(login, R.id.password_edit, "secret2");
        tap(login, R.id.login_text);
        waitForToast("密码错误");

        type(login, R.id.password_edit, "secret1");
        tap(login, R.id.login_text);
        waitForScreen(MainActivity.class);
        assertEquals(PHONE, MyApplication.getUserInfo().getPhone());
        // Password mode leaves is_login_app and login_phone_password true, login_phone_msg false,
        // the phone, and the MD5 hash of the password rather than the password itself.
        assertTrue(prefs().getPreferences("is_login_app", false));
        assertTrue(prefs().getPreferences("login_phone_password", false));
        assertFalse(prefs().getPreferences("login_phone_msg", true));
        assertEquals(PHONE, prefs().getPreferences("user_info_phone", ""));
        assertEquals(MD5.md5("secret1"), prefs().getPreferences("user_info_phone_password", ""));
    }

    @Test
    public void smsLogInAndAgreement() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        TextView getCode = screen.findViewById(R.id.identifyingcode_text);
        type(screen, R.id.username_edit, PHONE);
        getCode.performClick();
        waitForToast("发送验证码成功");
        // The button counts down from 59 once a second, disabled meanwhile.
        waitFor(() -> getCode.getText().toString().matches("5\\d秒后重试"));
        assertFalse(getCode.isEnabled());
        // Reads the two-digit seconds at the start of the label, so a label of 57秒后重试 expects
        // 56秒后重试 next, which proves that the countdown ticks.
        String next = (Integer.parseInt(getCode.getText().toString().substring(0, 2)) - 1) + "秒后重试";
        waitFor(() -> next.equals(getCode.getText().toString()));

        String code = backend.server().smsCode(PHONE);
        // Picks a six-digit code that is sure to differ from the one the server issued.
        type(screen, R.id.validate_num_code, code.equals("000000") ? "111111" : "000000");
        tap(screen, R.id.login_text);
        waitForToast("验证码错误");

        type(screen, R.id.validate_num_code, code);
        tap(screen, R.id.login_text);
        waitForScreen(MainActivity.class);
        assertEquals(PHONE, MyApplication.getUserInfo().getPhone());
        // SMS mode sets login_phone_msg and leaves login_phone_password false.
        assertTrue(prefs().getPreferences("login_phone_msg", false));
        assertFalse(prefs().getPreferences("login_phone_password", true));
        assertEquals(PHONE, prefs().getPreferences("user_info_phone", ""));

        tap(screen, R.id.zhucexieyi);
        assertEquals(ZhuCeXieYiActivity.class.getName(), lastStarted());
        // The agreement screen is built fresh rather than from the started intent, and its text
        // loads asynchronously, hence the wait.
        ZhuCeXieYiActivity agreement = Robolectric.buildActivity(ZhuCeXieYiActivity.class).setup().get();
        TextView text = agreement.findViewById(R.id.privacy_policy);
        waitFor(() -> text.getText().toString().startsWith("用户注册协议"));
    }

    @Test
    public void register() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.validate_num, PHONE);
        tap(screen, R.id.identifyingcode_btn);
        waitForToast("发送验证码成功");
        type(screen, R.id.validate_num_code, backend.server().smsCode(PHONE));
        type(screen, R.id.validate_num_password, "secret1");
        // A confirmation that does not match is refused on the device, so its toast is read at
        // once.
        type(screen, R.id.confirm_num_password, "secret2");
        tap(screen, R.id.reset_immediately);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.confirm_num_password, "secret1");
        tap(screen, R.id.reset_immediately);
        waitForScreen(MainActivity.class);
        assertEquals(PHONE, MyApplication.getUserInfo().getPhone());
        assertTrue(prefs().getPreferences("login_phone_password", false));
        assertEquals(MD5.md5("secret1"), prefs().getPreferences("user_info_phone_password", ""));

        // Logs in again through TestSupport.login directly against the server; 200 shows the
        // registered password works there.
        assertEquals("200", login(PHONE, "secret1"));
    }
}
