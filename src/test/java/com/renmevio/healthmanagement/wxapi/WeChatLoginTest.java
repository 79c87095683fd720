/*
 * Logs in through WeChat from end to end against the stub backend. The login button is pressed
 * with WeChat not installed. A SendAuth reply carrying a code issued by the backend is then
 * delivered to WXEntryActivity. It must end on MainActivity with the WeChat name, openid and login
 * flag stored and no phone number. sendAuthReply builds the reply through MMessageActV2.send, so
 * the intent has the form and checksum the SDK expects, and reads it back from Robolectric's
 * record of started activities.
 */
package com.renmevio.healthmanagement.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * WeChat's reply to SendAuth, delivered as the SDK's own channel (MMessageActV2) delivers it:
     * the reply's bundle, the checksum over content, SDK version and sender package, and WeChat's
     * token, which handleIntent checks first.
     */
    public static Intent sendAuthReply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_sdk_微信登录";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targeting the app's own package makes send start an activity inside it, which the test
        // then reads back.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send starts an activity instead of returning an intent, so the intent is taken from the
        // shadow application's record.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatLogInOpensMainLoggedIn() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.phone_wx_login).performClick();
        // Robolectric has no WeChat installed, so the click only shows this toast; the test then
        // delivers the reply itself.
        assertEquals("请先安装微信再重试", ShadowToast.getTextOfLatestToast());

        // The backend ties the issued code to this openid and name, which the assertions below
        // expect to find stored.
        Intent reply = sendAuthReply(backend.server().issueWeChatCode("wx-openid-1", "微信小王"));
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        // Logging in finishes only after WXEntryActivity has run, so the test waits until
        // MainActivity appears.
        TestSupport.waitForScreen(MainActivity.class);
        assertEquals("微信小王", MyApplication.getUserInfo().getWeixinName());
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        assertEquals("wx-openid-1", prefs.getPreferences("wx_info_openid", ""));
        assertEquals(true, prefs.getPreferences("login_wx", false));
        // A WeChat login stores no phone, so this flag reads false even though the default passed
        // in is true.
        assertFalse(prefs.getPreferences("user_info_phone_boolean", true));
        assertNull(MyApplication.getUserInfo().getPhone());
    }
}
