/*
 * Checks SignUtil.sign against an expected MD5 built by hand. It also checks that the stub backend
 * accepts signed requests sent through TestSupport.call, whether a value is a list or an array,
 * and refuses one whose sign does not fit its values.
 */
package com.renmevio.healthmanagement.util;

import com.renmevio.healthmanagement.TestSupport;

import org.junit.Test;
import org.xutils.common.util.MD5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

import static com.renmevio.healthmanagement.TestSupport.call;
import static com.renmevio.healthmanagement.TestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request signature: keys in ascending order, lists and nested maps walked, arrays as stripped JSON. */
public class SignUtilTest {

    @Test
    public void signsListsNestedMapsAndArraysInKeyOrder() {
        // Keys go in as b, c, a and the inner map as y before x, so the expected string shows the
        // sorting. a's map gives akv. b's list gives its map sorted as x1y2, then s, 3 and the
        // inner list pq. c's array gives uv.
        Map<String, Object> m = map(
                "b", Arrays.asList(map("y", 2, "x", "1"), "s", 3, new ArrayList<>(Arrays.asList("p", "q"))),
                "c", new String[]{"u", "v"},
                "a", map("k", "v"));
        assertEquals(MD5.md5("YOUR_SIGN_KEY" + "akv" + "bx1y2s3pq" + "cuv"), SignUtil.sign(m));
    }

    @Test
    public void serverAcceptsListAndArraySignsAndRefusesAWrongOne() throws Exception {
        BackendServer server = TestSupport.startServer();
        try {
            List<Object> items = new ArrayList<>();
            items.add(map("imgPath", "http://localhost:18765/files/a.jpg", "type", "2"));
            String ok = call("appUserArchivesadd", map("items", items, "type", "1", "userId", "u1",
                    "checkDate", "2026-12-16", "hospitalName", "市医院"));
            assertTrue(ok, ok.contains("\"code\":\"200\""));
            // A String array value must be signed the same way the server checks it, or the answer
            // would not be 200.
            ok = call("appUserArchives_delete", map("items", new String[]{"a1", "a2"}));
            assertTrue(ok, ok.contains("\"code\":\"200\""));

            // A sign computed over other values than those sent.
            Map<String, Object> forged = map("items", items, "type", "1", "userId", "u1", "checkDate", "2026-12-16");
            forged.put("sign", "0");
            String refused = call("appUserArchivesadd", forged);
            assertTrue(refused, refused.contains("\"code\":\"401\""));
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // holding its port for later tests.
            server.stop();
        }
    }
}
