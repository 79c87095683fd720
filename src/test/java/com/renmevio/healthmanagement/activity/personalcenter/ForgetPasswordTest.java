package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;

import java.util.HashMap;
import java.util.Map;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void tap(Activity a, int id) {
        assertTrue("enabled: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps get-code, waits for the countdown, types the code the SMS brought. */
    static void getCode(BackendServer server, Activity a, String phone) {
        tap(a, R.id.identifyingcode_btn);
        TextView button = a.findViewById(R.id.identifyingcode_btn);
        TestSupport.waitFor(() -> button.getText().toString().endsWith("秒后重试"));
        type(a, R.id.validate_num_code, server.smsCode(phone));
    }

    static String login(String phone, String password) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", MD5.md5(password));
        return new JSONObject(TestSupport.call("login", map)).getString("code");
    }

    @Test
    public void fromLoginScreenTheNewPasswordLogsIn() throws Exception {
        TestSupport.registerAndLogIn(server, "13800000001", "oldpass1");
        Activity a = Robolectric.setupActivity(Login_ForgetPasswordActivity.class);
        type(a, R.id.validate_num, "13800000001");
        getCode(server, a, "13800000001");
        type(a, R.id.validate_num_password, "newpass1");
        tap(a, R.id.reset_immediately);
        TestSupport.waitFor(() -> MainActivity.class.getName().equals(TestSupport.lastStarted()));
        assertEquals("200", login("13800000001", "newpass1"));
        assertEquals("402", login("13800000001", "oldpass1"));
    }

    @Test
    public void fromPersonalCentreTheNewPasswordLogsIn() throws Exception {
        TestSupport.registerAndLogIn(server, "13800000002", "oldpass2");
        Activity manage = Robolectric.setupActivity(PasswordManageAvtivity.class);
        tap(manage, R.id.forget_password);
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("13800000002", ((TextView) a.findViewById(R.id.validate_num)).getText().toString());
        getCode(server, a, "13800000002");
        type(a, R.id.validate_num_password, "newpass2");
        tap(a, R.id.reset_immediately);
        TestSupport.waitFor(() -> a.isFinishing() && manage.isFinishing());
        assertEquals("200", login("13800000002", "newpass2"));
    }
}
