/* Stand-in for the app's own backend server: app version, users, dealers and their profiles
   (methods 1, 2, 4, 5, 13, 16, 19, 20, 25, 26, 28, 29, 30, 36, 51, 80), computed from State. */
package obbetix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import obbetix.server.BackendServer.Api;

import static obbetix.server.State.now;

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
    }
}
