/* Stand-in for the app's own backend server: friends, phone book matching and groups
   (methods 39, 40, 41, 42, 45, 46, 47, 48, 77), computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obbetix.server.BackendServer.Api;
import obbetix.server.BackendServer.Fail;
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
        // GetMobileMailList: which phone numbers (MobilePhone "a,b" or an array) belong to users
        m.put(39, (r, out) -> {
            JsonElement src = r.body.isJsonArray() ? r.body : r.o.get("MobilePhone");
            List<String> phones = new ArrayList<>();
            if (src != null && src.isJsonArray()) for (JsonElement e : src.getAsJsonArray()) phones.add(e.getAsString().trim());
            else for (String p : r.s("MobilePhone").split(",")) phones.add(p.trim());
            JsonArray a = new JsonArray();
            for (String p : phones) {
                if (p.isEmpty()) continue;
                JsonObject u = r.st.find("users", "MobilePhone", p), v = new JsonObject();
                v.addProperty("MobilePhone", p);
                v.addProperty("IsExist", u == null ? 0 : 1);
                v.addProperty("UserId", s(u, "UserId"));
                v.addProperty("rongcloud_token", u == null ? "" : r.st.token(u));
                a.add(v);
            }
            return a;
        });
        // PostAddFriends: both become friends; GroupType -2 ends the friendship
        m.put(40, (r, out) -> {
            JsonObject u = r.user(), f = r.st.user(r.s("FriendId"));
            if (f == null || f == u) throw new Fail("好友不存在");
            boolean known = friends(r, s(u, "UserId")).contains(s(f, "UserId"));
            if (r.i("GroupType") == -2) {
                if (!known) throw new Fail("对方不是你的好友");
                r.st.t("friends").removeIf(x -> s(x, "UserId").equals(s(u, "UserId")) && s(x, "FriendId").equals(s(f, "UserId"))
                        || s(x, "UserId").equals(s(f, "UserId")) && s(x, "FriendId").equals(s(u, "UserId")));
            } else if (!known) {
                JsonObject x = new JsonObject();
                x.addProperty("UserId", s(u, "UserId"));
                x.addProperty("FriendId", s(f, "UserId"));
                r.st.t("friends").add(x);
            }
            return null;
        });
        // GetGroupsList: the user's groups, or every group when no UserId is sent
        m.put(42, (r, out) -> {
            String me = r.has("UserId") ? s(r.user(), "UserId") : null;
            JsonArray a = new JsonArray();
            for (JsonObject g : r.st.t("groups")) if (me == null || g.getAsJsonArray("Members").contains(new JsonPrimitive(me))) a.add(group(r, g));
            return a;
        });
        // PostJoinGroups / PostQuitGroups
        m.put(45, (r, out) -> {
            JsonArray members = group(r).getAsJsonArray("Members");
            JsonPrimitive me = new JsonPrimitive(s(r.user(), "UserId"));
            if (members.contains(me)) throw new Fail("你已在该群中");
            members.add(me);
            return null;
        });
        m.put(46, (r, out) -> {
            if (!group(r).getAsJsonArray("Members").remove(new JsonPrimitive(s(r.user(), "UserId")))) throw new Fail("你不在该群中");
            return null;
        });
        // GetUserListByGroup
        m.put(47, (r, out) -> {
            JsonArray a = new JsonArray();
            for (JsonElement id : group(r).getAsJsonArray("Members")) if (r.st.user(id.getAsString()) != null) a.add(r.st.employee(r.st.user(id.getAsString()), r.base));
            return a;
        });
        // GetGroupInfo
        m.put(48, (r, out) -> group(r, group(r)));
        // GetPersonalUserId: the user with that MobilePhone (or chat id UserId)
        m.put(77, (r, out) -> {
            JsonObject u = r.has("MobilePhone") ? r.st.find("users", "MobilePhone", r.s("MobilePhone")) : r.st.user(r.s("UserId"));
            if (u == null) throw new Fail("该用户不存在");
            return r.st.employee(u, r.base);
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

    private static JsonObject group(Req r) {
        JsonObject g = r.st.find("groups", "GroupId", r.s("GroupId"));
        if (g == null) throw new Fail("群不存在");
        return g;
    }

    /** A group as GroupInfoModel reads it; PortraitUri joins the first members' avatars with "|". */
    private static JsonObject group(Req r, JsonObject g) {
        JsonObject v = g.deepCopy();
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (JsonElement id : g.getAsJsonArray("Members")) {
            JsonObject u = r.st.user(id.getAsString());
            String head = u == null ? "" : s(r.st.employee(u, r.base), "HeadPortrait").split("\\|")[0];
            if (!head.isEmpty() && n++ < 4) b.append(b.length() > 0 ? "|" : "").append(head);
        }
        v.remove("Members");
        v.addProperty("PortraitUri", b.toString());
        return v;
    }
}
