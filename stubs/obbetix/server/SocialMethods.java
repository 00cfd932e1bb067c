/* Stand-in for the app's own backend server: friends, phone book matching and groups
   (methods 39, 40, 41, 42, 45, 46, 47, 48, 77), computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obbetix.server.BackendServer.Api;
import obbetix.server.BackendServer.Req;

import static obbetix.server.State.s;

final class SocialMethods {
    private SocialMethods() {}

    static void register(Map<Integer, Api> m) {
        // GetFriendsList
        m.put(41, (r, out) -> {
            JsonArray a = new JsonArray();
            for (String id : friends(r, s(r.user(), "UserId"))) a.add(r.st.employee(r.st.user(id), r.base));
            return a;
        });
    }

    static List<String> friends(Req r, String userId) {
        List<String> l = new ArrayList<>();
        for (JsonObject f : r.st.t("friends")) {
            String other = s(f, "UserId").equals(userId) ? s(f, "FriendId") : s(f, "FriendId").equals(userId) ? s(f, "UserId") : null;
            if (other != null && r.st.user(other) != null && !l.contains(other)) l.add(other);
        }
        return l;
    }
}
