package com.renmevio.healthmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import org.xutils.common.util.MD5;
import com.renmevio.healthmanagement.util.SignUtil;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the backend stand-in on url_head's port, waiting for replies, a logged-in user, typing and tapping as a user does. */
public final class TestSupport {

    public static final int PORT = 18765;
    private static final String APP = "http://localhost:" + PORT + "/hm/app/";

    private TestSupport() {
    }

    public static BackendServer startServer() {
        return BackendServer.start(PORT);
    }

    /**
     * A rule for a test class: the backend stand-in runs through each test (its own set-up and tear-down included)
     * and stops after it; with a phone, that user is registered and logged in first.
     */
    public static final class Backend implements TestRule {
        private final String phone;
        private final String password;
        private BackendServer server;

        public Backend() {
            this(null, null);
        }

        public Backend(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        public BackendServer server() {
            return server;
        }

        @Override
        public Statement apply(Statement test, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    server = startServer();
                    // MyApplication keeps the user in a static field, which outlives an earlier test.
                    MyApplication.setUserInfo(null);
                    try {
                        if (phone != null) {
                            registerAndLogIn(server, phone, password);
                        }
                        test.evaluate();
                    } finally {
                        server.stop();
                    }
                }
            };
        }
    }

    /** Idles the main looper until the condition holds (replies of xUtils and OkHttp arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void waitForScreen(Class<?> screen) {
        waitFor(() -> screen.getName().equals(lastStarted()));
    }

    /** Idles the main looper in real time until the time has passed (under waitFor's 10 s), so replies that come meanwhile land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screens load (and load more) after 1 s. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The class of the screen the app opened last (Robolectric keeps started intents newest first), or null. */
    public static String lastStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    /** The first view of the type that matches, the view itself or under it (depth first), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test((T) view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a user can: only while it is enabled. */
    public static void tap(Activity a, int id) {
        assertTrue("enabled: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The value of a private field, declared in c, of o. */
    public static Object field(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps get-code, waits for the countdown, types the code the SMS brought. */
    public static void getCode(BackendServer server, Activity a, String phone) {
        tap(a, R.id.identifyingcode_btn);
        TextView button = a.findViewById(R.id.identifyingcode_btn);
        waitFor(() -> button.getText().toString().endsWith("秒后重试"));
        type(a, R.id.validate_num_code, server.smsCode(phone));
    }

    /** A map of the keys and values in turn. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A signed standard request, as the app sends it; returns the reply body. */
    public static String call(String endpoint, Map<String, Object> map) throws Exception {
        map.put("sign", SignUtil.sign(map));
        HttpURLConnection c = (HttpURLConnection) new URL(APP + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("params=" + URLEncoder.encode(new Gson().toJson(map), "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** Registers the phone with the password, through an SMS code as RegisterActivity does. */
    public static void register(BackendServer server, String phone, String password) throws Exception {
        call("getcode", map("phone", phone));
        call("forget_password", map("phone", phone, "password", MD5.md5(password), "code", server.smsCode(phone)));
    }

    /** Registers the phone with the password and logs it in. */
    public static void registerAndLogIn(BackendServer server, String phone, String password) throws Exception {
        register(server, phone, password);
        MyApplication.setUserInfo(new Gson().fromJson(loginReply(phone, password), LoginBackInfoBean.class).getData());
    }

    /** The code the server answers a log-in with ("200" when phone and password match). */
    public static String login(String phone, String password) throws Exception {
        return new JSONObject(loginReply(phone, password)).getString("code");
    }

    private static String loginReply(String phone, String password) throws Exception {
        return call("login", map("phone", phone, "password", MD5.md5(password)));
    }
}
