package com.renmevio.healthmanagement;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import org.xutils.common.util.MD5;
import com.renmevio.healthmanagement.util.SignUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the backend stand-in on url_head's port, waiting for replies, a logged-in user. */
public final class TestSupport {

    public static final int PORT = 18765;
    private static final String APP = "http://localhost:" + PORT + "/hm/app/";

    private TestSupport() {
    }

    public static BackendServer startServer() {
        return BackendServer.start(PORT);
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

    /** Registers the phone with the password (through an SMS code, as RegisterActivity does) and logs it in. */
    public static LoginBackInfoBean registerAndLogIn(BackendServer server, String phone, String password) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        call("getcode", map);
        map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", MD5.md5(password));
        map.put("code", server.smsCode(phone));
        call("forget_password", map);
        map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", MD5.md5(password));
        LoginBackInfoBean login = new Gson().fromJson(call("login", map), LoginBackInfoBean.class);
        MyApplication.setUserInfo(login.getData());
        return login;
    }
}
