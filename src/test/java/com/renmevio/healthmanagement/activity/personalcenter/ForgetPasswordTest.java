package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.renmevio.healthmanagement.TestSupport.getCode;
import static com.renmevio.healthmanagement.TestSupport.login;
import static com.renmevio.healthmanagement.TestSupport.tap;
import static com.renmevio.healthmanagement.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void fromLoginScreenTheNewPasswordLogsIn() throws Exception {
        TestSupport.registerAndLogIn(backend.server(), "13800000001", "oldpass1");
        Activity a = Robolectric.setupActivity(Login_ForgetPasswordActivity.class);
        type(a, R.id.validate_num, "13800000001");
        getCode(backend.server(), a, "13800000001");
        type(a, R.id.validate_num_password, "newpass1");
        tap(a, R.id.reset_immediately);
        TestSupport.waitFor(() -> MainActivity.class.getName().equals(TestSupport.lastStarted()));
        assertEquals("200", login("13800000001", "newpass1"));
        assertEquals("402", login("13800000001", "oldpass1"));
    }

    @Test
    public void fromPersonalCentreTheNewPasswordLogsIn() throws Exception {
        TestSupport.registerAndLogIn(backend.server(), "13800000002", "oldpass2");
        Activity manage = Robolectric.setupActivity(PasswordManageAvtivity.class);
        tap(manage, R.id.forget_password);
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("13800000002", ((TextView) a.findViewById(R.id.validate_num)).getText().toString());
        getCode(backend.server(), a, "13800000002");
        type(a, R.id.validate_num_password, "newpass2");
        tap(a, R.id.reset_immediately);
        TestSupport.waitFor(() -> a.isFinishing() && manage.isFinishing());
        assertEquals("200", login("13800000002", "newpass2"));
    }

    /** A code the server refuses: its message shows and the screens and the user stay as they were. */
    @Test
    public void fromPersonalCentreAWrongCodeChangesNothing() throws Exception {
        TestSupport.registerAndLogIn(backend.server(), "13800000003", "oldpass3");
        Activity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        getCode(backend.server(), a, "13800000003");
        type(a, R.id.validate_num_code, wrongCode("13800000003"));
        type(a, R.id.validate_num_password, "newpass3");
        tap(a, R.id.reset_immediately);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("13800000003", MyApplication.getUserInfo().getPhone());
    }

    @Test
    public void fromLoginScreenAWrongCodeOpensNothing() throws Exception {
        TestSupport.registerAndLogIn(backend.server(), "13800000004", "oldpass4");
        Activity a = Robolectric.setupActivity(Login_ForgetPasswordActivity.class);
        type(a, R.id.validate_num, "13800000004");
        getCode(backend.server(), a, "13800000004");
        type(a, R.id.validate_num_code, wrongCode("13800000004"));
        type(a, R.id.validate_num_password, "newpass4");
        tap(a, R.id.reset_immediately);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestSupport.lastStarted());
        assertEquals("200", login("13800000004", "oldpass4"));
    }

    private String wrongCode(String phone) {
        return "000000".equals(backend.server().smsCode(phone)) ? "111111" : "000000";
    }
}
