/* Stand-in for the app's own backend server: app version, users, dealers and their profiles
   (methods 1, 2, 4, 5, 13, 16, 19, 20, 25, 26, 28, 29, 30, 36, 51, 80), computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import obbetix.server.BackendServer.Api;
import obbetix.server.BackendServer.Fail;
import obbetix.server.BackendServer.Req;

import static obbetix.server.State.i;
import static obbetix.server.State.now;
import static obbetix.server.State.s;

/**
 * Fills the method table with handlers keyed by number, each a lambda that reads the request
 * through Req and the shared State, and then returns JSON, returns null, or throws Fail with a
 * message. SMS codes written to State by method 5 are used up by code() in methods 4, 20 and 28,
 * so each code passes only once. Settings rows are made with default values the first time
 * config() is called for a user.
 */
final class AccountMethods {
    private AccountMethods() {}

    static void register(Map<Integer, Api> m) {
        // CheckAppVersion: the version the server holds
        m.put(80, (r, out) -> {
            JsonObject v = new JsonObject();
            v.addProperty("VersionId", 1);
            v.addProperty("TypeId", r.i("TypeId", 2));
            v.addProperty("VersionNumber", BackendServer.appVersion);
            v.addProperty("Description", "版本 " + BackendServer.appVersion + "：优化车源发布与浏览体验。");
            v.addProperty("FilePath", r.base + "down/app.apk");
            v.addProperty("UpdateTime", now());
            return v;
        });
        // GetApiVersions: server time (epoch seconds) and the payment signing key
        m.put(1, (r, out) -> {
            JsonObject v = new JsonObject();
            v.addProperty("AppVersion", BackendServer.appVersion);
            v.addProperty("CityVersion", "1");
            v.addProperty("CarModelVersion", "1");
            v.addProperty("private_key", r.st.privateKey);
            v.addProperty("server_time", String.valueOf(System.currentTimeMillis() / 1000));
            return v;
        });
        // LoginRegUser: phone + password
        m.put(2, (r, out) -> {
            JsonObject u = r.st.find("users", "MobilePhone", r.s("MobilePhone"));
            if (u == null) throw new Fail("该手机号码未注册");
            if (!s(u, "Password").equals(r.s("Password"))) throw new Fail("密码错误");
            return r.st.employee(u, r.base);
        });
        // PostUserRegister: a new dealer (under review) and its main account; the first password goes out by SMS
        m.put(4, (r, out) -> {
            String phone = r.s("MobilePhone");
            if (r.s("DealerName").trim().isEmpty() || r.s("LinkName").trim().isEmpty() || r.i("CityId") <= 0) throw new Fail("注册信息不完整");
            if (r.st.find("users", "MobilePhone", phone) != null) throw new Fail("该手机号码已注册");
            code(r, phone);
            JsonObject d = new JsonObject(), u = new JsonObject();
            String userId = UUID.randomUUID().toString(), psw = "a" + (100000 + new Random().nextInt(900000));
            d.addProperty("DealerId", r.st.next());
            d.addProperty("DealerName", r.s("DealerName").trim());
            d.addProperty("DealerShortName", r.s("DealerName").trim());
            d.addProperty("CityId", r.i("CityId"));
            d.addProperty("LinkMan", r.s("LinkName"));
            d.addProperty("LinkPhone", phone);
            d.addProperty("UserId", userId);
            d.addProperty("BusinessLicense", State.rel(r.s("BusinessLicense")));
            d.addProperty("AuthStatus", 0);
            d.addProperty("Hits", 0);
            for (String k : new String[] {"Address", "Logo", "MapCoordinate"}) d.addProperty(k, "");
            u.addProperty("UserId", userId);
            u.addProperty("UserName", phone);
            u.addProperty("MobilePhone", phone);
            u.addProperty("LinkPhone", phone);
            u.addProperty("Password", psw);
            u.addProperty("LinkMan", r.s("LinkName"));
            u.addProperty("NickName", r.s("LinkName"));
            u.addProperty("DealerId", i(d, "DealerId"));
            u.addProperty("AccountType", 1);
            u.addProperty("AuthStatus", 0);
            u.addProperty("BusinessCard", State.rel(r.s("BusinessCard")));
            u.addProperty("HeadPortrait", "");
            r.st.t("dealers").add(d);
            r.st.t("users").add(u);
            sms(phone, "您的注册申请已提交，审核通过前可用初始密码 " + psw + " 登录");
            return null;
        });
        // PostSendSMS: a six-digit code for the phone
        m.put(5, (r, out) -> {
            if (!r.s("MobilePhone").matches("1\\d{10}")) throw new Fail("手机号码格式错误");
            String c = String.valueOf(100000 + new Random().nextInt(900000));
            r.st.sms.put(r.s("MobilePhone"), c);
            sms(r.s("MobilePhone"), "验证码 " + c);
            return null;
        });
        // GetPassword: a new password with an SMS code
        m.put(20, (r, out) -> {
            JsonObject u = r.st.find("users", "MobilePhone", r.s("MobilePhone"));
            if (u == null) throw new Fail("该手机号码未注册");
            code(r, r.s("MobilePhone"));
            u.addProperty("Password", password(r.s("Password")));
            return null;
        });
        // PostBindUserAppConfigure: stores the sent settings for EmployeeId
        m.put(29, (r, out) -> {
            JsonObject c = config(r, r.s("EmployeeId"));
            for (Map.Entry<String, JsonElement> e : r.o.entrySet()) if (!e.getValue().isJsonNull()) c.add(e.getKey(), e.getValue());
            return null;
        });
        // GetUserAppConfigure
        m.put(30, (r, out) -> config(r, r.s("EmployeeId")));
        // GetToken: the user's chat token
        m.put(36, (r, out) -> {
            JsonObject t = new JsonObject();
            t.addProperty("token", r.st.token(r.user()));
            return t;
        });
        // GetDealerInfo
        m.put(13, (r, out) -> {
            JsonObject d = r.st.dealer(r.i("DealerId"));
            if (d == null) throw new Fail("商家不存在");
            return r.st.dealerView(d, r.base);
        });
        // GetUserInfo (UserId with or without dashes)
        m.put(16, (r, out) -> r.st.employee(r.user(), r.base));
        // GetDealerList: by region, most visited first
        m.put(19, (r, out) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : r.st.t("dealers"))
                if ((r.i("CityId") <= 0 || r.i("CityId") == i(d, "CityId")) && (r.i("ProvinceId") <= 0 || r.i("ProvinceId") == i(d, "CityId") / 10000 * 10000)) rows.add(d);
            rows.sort(Comparator.comparingInt((JsonObject d) -> -i(d, "Hits")));
            JsonArray a = new JsonArray();
            for (JsonElement d : State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20))) a.add(r.st.dealerView(d.getAsJsonObject(), r.base));
            return a;
        });
        // PostModifyPassword
        m.put(25, (r, out) -> {
            JsonObject u = r.user();
            if (!s(u, "Password").equals(r.s("OldPassword"))) throw new Fail("原密码错误");
            u.addProperty("Password", password(r.s("NewPassword")));
            return null;
        });
        // PostModifyUserInfo: HeadPortrait and/or LinkMan
        m.put(26, (r, out) -> {
            JsonObject u = r.user();
            if (!r.has("HeadPortrait") && r.s("LinkMan").trim().isEmpty()) throw new Fail("没有要修改的信息");
            if (r.has("HeadPortrait")) u.addProperty("HeadPortrait", State.rel(r.s("HeadPortrait")));
            if (r.has("LinkMan")) u.addProperty("LinkMan", r.s("LinkMan").trim());
            return null;
        });
        // PostModifyUserMobilePhone: the new phone's SMS code, and a new password with it
        m.put(28, (r, out) -> {
            JsonObject u = r.user();
            if (r.st.find("users", "MobilePhone", r.s("MobilePhone")) != null) throw new Fail("该手机号码已注册");
            code(r, r.s("MobilePhone"));
            u.addProperty("Password", password(r.s("Password")));
            u.addProperty("MobilePhone", r.s("MobilePhone"));
            u.addProperty("UserName", r.s("MobilePhone"));
            return null;
        });
        // PostAuthInfo: TypeId 1 the person (name, BusinessCard photo), 2 the store (company name, BusinessLicense photo), then under review
        m.put(51, (r, out) -> {
            JsonObject u = r.user(), target = r.i("TypeId") == 2 ? r.st.dealer(r.i("DealerId")) : u;
            String photo = r.i("TypeId") == 2 ? "BusinessLicense" : "BusinessCard";
            if (r.s("AuthName").trim().isEmpty() || !r.has(photo) || target == null || r.i("TypeId") == 2 && i(u, "DealerId") != r.i("DealerId")) throw new Fail("认证信息有误");
            if (i(target, "AuthStatus") == 0 || i(target, "AuthStatus") == 1) throw new Fail(i(target, "AuthStatus") == 1 ? "已认证" : "正在审核中");
            target.addProperty(r.i("TypeId") == 2 ? "DealerName" : "AuthName", r.s("AuthName").trim());
            target.addProperty(photo, State.rel(r.s(photo)));
            target.addProperty("AuthStatus", 0);
            return null;
        });
    }

    /** The SMS gateway: prints the message. */
    static void sms(String phone, String text) {
        System.out.println("[SMS " + phone + "] " + text);
    }

    /** Uses up the SMS code sent to the phone, or refuses. */
    static void code(Req r, String phone) {
        if (r.s("AuthCode").isEmpty() || !r.s("AuthCode").equals(r.st.sms.get(phone))) throw new Fail("验证码错误");
        r.st.sms.remove(phone);
    }

    static String password(String p) {
        if (!p.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}")) throw new Fail("密码必须为6-20位英文字母混合数字");
        return p;
    }

    static JsonObject config(Req r, String userId) {
        JsonObject u = r.st.user(userId);
        if (u == null) throw new Fail("用户不存在");
        JsonObject c = r.st.find("configs", "EmployeeId", s(u, "UserId"));
        if (c == null) {
            c = new JsonObject();
            for (String k : new String[] {"IsPushExpress", "IsPushNews", "IsPushSubscribe", "IsRinging", "IsVibration"}) c.addProperty(k, 1);
            c.addProperty("NotDisturbanceMode", 0);
            c.addProperty("device_type", 2);
            c.addProperty("registration_id", "");
            c.addProperty("channel_id", "");
            c.addProperty("user_id", s(u, "UserId"));
            c.addProperty("EmployeeId", s(u, "UserId"));
            r.st.t("configs").add(c);
        }
        c.addProperty("rongcloud_token", r.st.token(u));
        return c;
    }
}
