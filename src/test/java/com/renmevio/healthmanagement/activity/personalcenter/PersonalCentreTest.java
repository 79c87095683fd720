/*
 * Robolectric tests of the personal centre: the user summary and log-out, editing the nickname and
 * job, a WeChat user who binds a phone and then sets a password, replacing the phone, changing the
 * password, the about screen, and the get-code button. logIn registers an account and logs in
 * through LoginActivity, so the preferences are written as the app writes them. centre opens
 * MainActivity on its centre tab, and next follows the intent the previous screen started. Changes
 * are checked on the server through TestSupport.call or TestSupport.login as well as on screen.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.bean.UserInfoBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.wxapi.WXEntryActivity;
import com.renmevio.healthmanagement.wxapi.WeChatLoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.renmevio.healthmanagement.TestSupport.getCode;
import static com.renmevio.healthmanagement.TestSupport.login;
import static com.renmevio.healthmanagement.TestSupport.map;
import static com.renmevio.healthmanagement.TestSupport.tap;
import static com.renmevio.healthmanagement.TestSupport.text;
import static com.renmevio.healthmanagement.TestSupport.type;
import static com.renmevio.healthmanagement.TestSupport.waitForScreen;
import static com.renmevio.healthmanagement.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    /** Registers the phone at the server, then logs in on the login screen (which saves the preferences). */
    private void logIn(String phone, String password) throws Exception {
        TestSupport.register(backend.server(), phone, password);
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.username_edit, phone);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_text).performClick();
        // Takes the log-in's start of MainActivity off the list, so later waits for it see only new ones.
        waitForScreen(MainActivity.class);
    }

    private static Activity centre() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.centrality_pressed).performClick();
        // Idles the main looper so that the tab switch and the filling of the centre's views run
        // before any view is read.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /** Follows the screen the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the list; the class check fails clearly if a
        // different screen opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void centreShowsTheUserAndLogOutClearsIt() throws Exception {
        logIn("13900000001", "secret1");
        // A birthday thirty years ago plus one day has not yet come round this year, so the centre
        // must show an age of 29.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        // birthDate is set on a JSON copy of the user bean, which is then parsed back and
        // installed as the current user.
        JsonObject user = new JsonParser().parse(new Gson().toJson(MyApplication.getUserInfo())).getAsJsonObject();
        user.addProperty("birthDate", new SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime()));
        MyApplication.setUserInfo(new Gson().fromJson(user, UserInfoBean.class));

        Activity main = centre();
        assertEquals("13900000001", text(main, R.id.person_phone));
        assertEquals("修改手机号", text(main, R.id.person_phone_textView));
        // A user with no name shows the placeholder.
        assertEquals("无", text(main, R.id.person_name));
        assertEquals("29", text(main, R.id.person_age));
        assertEquals(View.VISIBLE, main.findViewById(R.id.passage_manage).getVisibility());

        // Log-out starts LoginActivity, finishes the main screen, clears the user and resets the
        // log-in keys. The default x would come back if user_info_phone were missing, so the empty
        // string shows it was written as empty.
        main.findViewById(R.id.sign_out_login).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.lastStarted());
        assertTrue(main.isFinishing());
        assertNull(MyApplication.getUserInfo());
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        assertFalse(prefs.getPreferences("is_login_app", true));
        assertFalse(prefs.getPreferences("user_info_phone_boolean", true));
        assertEquals("", prefs.getPreferences("user_info_phone", "x"));
    }

    private static void editInPopup(Activity info, TextView value, String newText) {
        ((View) value.getParent()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        ((TextView) v.findViewById(R.id.ed_input)).setText(newText);
        v.findViewById(R.id.btn_Compelete).performClick();
        TestSupport.waitFor(() -> newText.equals(value.getText().toString()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalInformationEditsNicknameAndJob() throws Exception {
        logIn("13900000002", "secret2");
        Activity main = centre();
        main.findViewById(R.id.person_detail_info).performClick();
        Activity info = next(main, PersonalInformationActivity.class);
        // The value views are static fields of PersonalInformationActivity.
        editInPopup(info, PersonalInformationActivity.mPersonNickname, "小李");
        editInPopup(info, PersonalInformationActivity.mPersonJob, "药剂师");
        // The validate call returns the stored user, which keeps the nickname in name and the job
        // in remarks.
        JsonObject held = new JsonParser().parse(TestSupport.call("validate", map("phone", "13900000002")))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("小李", held.get("name").getAsString());
        assertEquals("药剂师", held.get("remarks").getAsString());
        info.finish();
        // A fresh centre shows the new name, so the edit also reached the current user.
        assertEquals("小李", text(centre(), R.id.person_name));
    }

    @Test
    public void weChatUserBindsPhoneThenSetsPassword() throws Exception {
        // The server issues a WeChat code for the openid and nickname, sendAuthReply wraps it in
        // the intent WXEntryActivity reads, and the log-in then completes asynchronously.
        Robolectric.buildActivity(WXEntryActivity.class,
                WeChatLoginTest.sendAuthReply(backend.server().issueWeChatCode("wx-openid-2", "微信小张"))).setup();
        TestSupport.waitFor(() -> MyApplication.getUserInfo() != null);
        assertEquals(MainActivity.class.getName(), TestSupport.lastStarted());
        Activity main = centre();
        assertEquals("微信小张", text(main, R.id.person_name));
        assertEquals("绑定手机号", text(main, R.id.person_phone_textView));
        ImageView avatar = main.findViewById(R.id.business_image);
        // The avatar counts as shown once the image loader has set a RoundedDrawable.
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // For this user without a phone, binding_phone opens BindPhoneActivity; in replacePhone
        // the same button opens ModifyPhoneActivity.
        main.findViewById(R.id.binding_phone).performClick();
        Activity bind = next(main, BindPhoneActivity.class);
        type(bind, R.id.new_phone_num, "13900000003");
        getCode(backend.server(), bind, "13900000003");
        tap(bind, R.id.reset_immediately);
        waitForScreen(MainActivity.class);
        main = centre();
        assertEquals("13900000003", text(main, R.id.person_phone));
        assertEquals("修改手机号", text(main, R.id.person_phone_textView));

        main.findViewById(R.id.passage_manage).performClick();
        Activity manage = next(main, PasswordManageAvtivity.class);
        // The forget-password entry is hidden for this user, and a new password is set without an
        // old one being typed.
        assertEquals(View.GONE, manage.findViewById(R.id.forget_password).getVisibility());
        manage.findViewById(R.id.modify_password).performClick();
        Activity set = next(manage, ModifyPasswordActivity.class);
        type(set, R.id.new_phone_num, "wxpass1");
        type(set, R.id.new_phone_num_again, "wxpass1");
        tap(set, R.id.reset_immediately);
        TestSupport.waitFor(set::isFinishing);
        assertEquals("200", login("13900000003", "wxpass1"));
    }

    @Test
    public void replacePhone() throws Exception {
        logIn("13900000004", "secret4");
        Activity main = centre();
        main.findViewById(R.id.binding_phone).performClick();
        Activity modify = next(main, ModifyPhoneActivity.class);
        assertEquals("13900000004", text(modify, R.id.old_phone_num));
        type(modify, R.id.new_phone_num, "13900000005");
        getCode(backend.server(), modify, "13900000005");
        tap(modify, R.id.reset_immediately);
        waitForScreen(MainActivity.class);
        assertEquals("13900000005", MyApplication.getUserInfo().getPhone());
        assertEquals("200", login("13900000005", "secret4"));
        // After the change the old phone is answered with 404.
        assertEquals("404", login("13900000004", "secret4"));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneWith407() throws Exception {
        logIn("13900000006", "secret6");
        // The extra ispassword set to 1 opens the form that also asks for the old password, which
        // the server checks.
        Activity change = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("ispassword", "1")).setup().get();
        type(change, R.id.old_phone_num, "wrongold");
        type(change, R.id.new_phone_num, "secret66");
        type(change, R.id.new_phone_num_again, "secret66");
        tap(change, R.id.reset_immediately);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.old_phone_num, "secret6");
        tap(change, R.id.reset_immediately);
        TestSupport.waitFor(change::isFinishing);
        assertEquals("200", login("13900000006", "secret66"));
    }

    @Test
    public void aboutUsShowsTheVersionAndThePrivacyPolicy() throws Exception {
        Activity about = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals("1.0.6", text(about, R.id.version_number));
        about.findViewById(R.id.privacy_policy).performClick();
        Activity policy = next(about, PrivacyPolicyActivity.class);
        // The appabout reply carries HTML in data, and the screen must show the same text that
        // Html.fromHtml makes of it.
        String html = new JsonParser().parse(TestSupport.call("appabout", map())).getAsJsonObject().get("data").getAsString();
        TestSupport.waitFor(() -> text(policy, R.id.privacy_policy).length() > 0);
        assertEquals(Html.fromHtml(html).toString(), text(policy, R.id.privacy_policy));
    }

    @Test
    public void bindPhoneGetCodeCanBeRetriedAfterANetworkError() {
        Activity bind = Robolectric.setupActivity(BindPhoneActivity.class);
        type(bind, R.id.new_phone_num, "13900000007");
        // The server is stopped before the tap, so the request fails with the network toast and
        // the button is enabled again.
        backend.server().stop();
        tap(bind, R.id.identifyingcode_btn);
        waitForToast("请检查您的网络");
        assertTrue(bind.findViewById(R.id.identifyingcode_btn).isEnabled());
    }

    @Test
    public void replacePhoneWithTheCodeTypedAfterTheCountdown() throws Exception {
        logIn("13900000008", "secret8");
        Activity modify = Robolectric.setupActivity(ModifyPhoneActivity.class);
        type(modify, R.id.new_phone_num, "13900000009");
        tap(modify, R.id.identifyingcode_btn);
        TextView button = modify.findViewById(R.id.identifyingcode_btn);
        TestSupport.waitFor(() -> button.getText().toString().endsWith("秒后重试"));
        // Ends the countdown now rather than in a minute.
        Field seconds = ModifyPhoneActivity.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);
        seconds.setInt(modify, 0);
        TestSupport.waitFor(() -> "获取验证码".equals(button.getText().toString()));
        type(modify, R.id.validate_num_code, backend.server().smsCode("13900000009"));
        tap(modify, R.id.reset_immediately);
        waitForScreen(MainActivity.class);
        assertEquals("13900000009", MyApplication.getUserInfo().getPhone());
    }
}
