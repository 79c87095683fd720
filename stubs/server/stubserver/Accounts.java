// Stand-in for the app's backend server: user accounts and SMS codes (the SMS gateway's stand-in
// prints each message), plus the stand-in of WeChat's sign-in API and of the WeChat app's auth code.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.newId;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.str;

class Accounts {

    /** Serialised by Gson as the app's UserInfoBean reads it. */
    static final class User {
        String id = newId();
        String phone;
        String password;
        String name;
        String weixinName;
        String remarks;
        String imgPath;
        String openid;
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String[]> weChatCodes = new HashMap<>();
    private final Map<String, String> weChatTokens = new HashMap<>();
    private final Map<String, String> weChatNames = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String avatarUrl;

    Accounts(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User byId(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** A code is good once: using it ends it; a wrong one leaves it in place. */
    private boolean useCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private User newUser(String phone) {
        User u = new User();
        u.phone = phone;
        users.add(u);
        return u;
    }

    Object getCode(Map<String, Object> p) {
        String phone = str(p, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("400", "手机号码不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null, "验证码已发送");
    }

    Object login(Map<String, Object> p) {
        String phone = str(p, "phone");
        if (p.containsKey("code")) {
            if (!useCode(phone, str(p, "code"))) {
                return fail("403", "验证码错误");
            }
            User u = byPhone(phone);
            return ok(u != null ? u : newUser(phone), "登录成功");
        }
        User u = byPhone(phone);
        if (u == null) {
            return fail("404", "该手机号未注册");
        }
        if (u.password == null || !u.password.equals(str(p, "password"))) {
            return fail("402", "密码错误");
        }
        return ok(u, "登录成功");
    }

    Object validate(Map<String, Object> p) {
        User u = byPhone(str(p, "phone"));
        return u == null ? fail("404", "该手机号未注册") : ok(u, "登录成功");
    }

    /** Registers an unknown phone (RegisterActivity uses it so) or sets a known one's password. */
    Object forgetPassword(Map<String, Object> p) {
        String phone = str(p, "phone");
        if (!useCode(phone, str(p, "code"))) {
            return fail("403", "验证码错误");
        }
        User u = byPhone(phone);
        boolean known = u != null;
        if (!known) {
            u = newUser(phone);
        }
        u.password = str(p, "password");
        return ok(u, known ? "密码已重置" : "注册成功");
    }

    Object setPassword(Map<String, Object> p) {
        User u = byId(str(p, "id"));
        if (u == null) {
            return fail("404", "用户不存在");
        }
        u.password = str(p, "password");
        return ok(u, "密码设置成功");
    }

    Object modifyPassword(Map<String, Object> p) {
        User u = byPhone(str(p, "phone"));
        if (u == null) {
            return fail("404", "用户不存在");
        }
        if (u.password == null || !u.password.equals(str(p, "oldPassword"))) {
            return fail("407", "原密码错误");
        }
        u.password = str(p, "newPassword");
        return ok(u, "密码修改成功");
    }

    Object bindPhone(Map<String, Object> p) {
        return setPhone(byId(str(p, "id")), str(p, "phone"), str(p, "code"), "绑定成功");
    }

    Object replacePhone(Map<String, Object> p) {
        return setPhone(byPhone(str(p, "oldPhone")), str(p, "newPhone"), str(p, "code"), "手机号修改成功");
    }

    /** Gives u the phone that code was sent to, unless another user has it. */
    private Object setPhone(User u, String phone, String code, String message) {
        if (u == null) {
            return fail("404", "用户不存在");
        }
        if (!useCode(phone, code)) {
            return fail("403", "验证码错误");
        }
        User other = byPhone(phone);
        if (other != null && other != u) {
            return fail("405", "该手机号已被绑定");
        }
        u.phone = phone;
        return ok(u, message);
    }

    Object editPersonInfo(Map<String, Object> p) {
        User u = byId(str(p, "id"));
        if (u == null) {
            return fail("404", "用户不存在");
        }
        if (p.containsKey("name")) {
            u.name = str(p, "name");
        }
        if (p.containsKey("remarks")) {
            u.remarks = str(p, "remarks");
        }
        return ok(u, "修改成功");
    }

    /** Finds the user by openid, or makes one from the WeChat profile. */
    Object weixinLogin(Map<String, Object> p) {
        String openid = str(p, "openid");
        if (openid == null || openid.isEmpty()) {
            return fail("400", "缺少openid");
        }
        User u = null;
        for (User each : users) {
            if (openid.equals(each.openid)) {
                u = each;
            }
        }
        if (u == null) {
            u = newUser(null);
            u.openid = openid;
            u.imgPath = str(p, "headimgurl");
        }
        u.weixinName = str(p, "nickname");
        return ok(u, "登录成功");
    }

    String issueWeChatCode(String openid, String nickname) {
        String code = newId();
        weChatCodes.put(code, new String[]{openid, nickname});
        return code;
    }

    /** sns/oauth2/access_token and sns/userinfo, answered as WeChat answers them. */
    Object weChat(String api, Map<String, String> q) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if ("oauth2/access_token".equals(api)) {
            // This stub checks only the code and the grant_type and ignores appid and secret,
            // which WeChat's access_token endpoint verifies.
            String[] who = weChatCodes.remove(q.get("code"));
            if (who == null || !"authorization_code".equals(q.get("grant_type"))) {
                return weChatError(40029, "invalid code");
            }
            String token = newId();
            weChatTokens.put(token, who[0]);
            weChatNames.put(who[0], who[1]);
            reply.put("access_token", token);
            // This stub never drops a token from weChatTokens, so it keeps working past these 7200
            // seconds, unlike a WeChat access token; the refresh token is not stored, and a
            // refresh call gets the 40066 reply below.
            reply.put("expires_in", 7200);
            reply.put("refresh_token", newId());
            reply.put("openid", who[0]);
            reply.put("scope", "snsapi_userinfo");
            return reply;
        } else if ("userinfo".equals(api)) {
            String openid = weChatTokens.get(q.get("access_token"));
            if (openid == null || !openid.equals(q.get("openid"))) {
                return weChatError(40001, "invalid credential, access_token is invalid");
            }
            reply.put("openid", openid);
            reply.put("nickname", weChatNames.get(openid));
            reply.put("sex", 0);
            reply.put("province", "");
            reply.put("city", "");
            reply.put("country", "");
            // This stub gives every user the same avatarUrl, where WeChat gives each user's own
            // picture.
            reply.put("headimgurl", avatarUrl);
            reply.put("privilege", new ArrayList<String>());
            return reply;
        }
        return weChatError(40066, "invalid url");
    }

    private static Object weChatError(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        return reply;
    }
}
