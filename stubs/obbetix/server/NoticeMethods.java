/* Stand-in for the app's own backend server: wanted notices (收购, "buys") and express wholesale notices
   (批发, "sales") (methods 17, 18, 31, 37, 38) and the car service shops (72, 74), computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import obbetix.server.BackendServer.Api;
import obbetix.server.BackendServer.Fail;
import obbetix.server.BackendServer.Req;

import static obbetix.server.State.i;
import static obbetix.server.State.s;

final class NoticeMethods {
    private NoticeMethods() {}

    static void register(Map<Integer, Api> m) {
        // PostExpressPurchase: a wanted notice (with ExpressId: one's own notice changed)
        m.put(17, (r, out) -> {
            if (r.s("Description").trim().isEmpty()) throw new Fail("请填写求购描述");
            save(r, "buys", notice(r));
            return null;
        });
        // PostExpressWholesale: an express wholesale notice with photos (with ExpressId: one's own notice changed)
        m.put(18, (r, out) -> {
            JsonArray photos = r.o.has("Photo") && r.o.get("Photo").isJsonArray() ? r.o.getAsJsonArray("Photo") : new JsonArray();
            if (photos.size() == 0 || r.d("SalePrice") <= 0 || r.d("DrivingMileage") <= 0 || r.s("RegistrationDate").isEmpty()
                    || r.s("EmissionStandard").isEmpty()) throw new Fail("批发信息不完整");
            JsonObject n = notice(r);
            n.addProperty("ModelId", r.i("ModelId"));
            n.addProperty("RegistrationDate", State.date(r.s("RegistrationDate")));
            n.addProperty("SalePrice", r.d("SalePrice"));
            n.addProperty("DrivingMileage", State.num(r.d("DrivingMileage")));
            n.addProperty("EmissionStandard", r.s("EmissionStandard"));
            n.add("Photo", stored(photos));
            save(r, "sales", n);
            return null;
        });
        // GetExpressPurchaseListNew / GetExpressWholesaleListNew: newest first, by DealerId or region
        m.put(37, (r, out) -> list(r, "buys"));
        m.put(38, (r, out) -> list(r, "sales"));
        // PostHandleCarExpress: ActionType 1 refresh (to the top), 2 delete, 3 done
        m.put(31, (r, out) -> {
            String table = r.st.find("buys", "ExpressId", r.s("ExpressId")) != null ? "buys" : "sales";
            JsonObject n = r.st.find(table, "ExpressId", r.s("ExpressId"));
            if (n == null) throw new Fail("信息不存在");
            switch (r.i("ActionType")) {
                case 1: n.addProperty("CreateTime", State.now()); break;
                case 2: r.st.t(table).remove(n); break;
                case 3: n.addProperty("Status", 2); break;
                default: throw new Fail("操作类型错误");
            }
            return null;
        });
        // GetCarServiceShopList: the shops of one category (TypeId)
        m.put(72, (r, out) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject shop : r.st.t("shops")) if (!r.has("TypeId") || r.i("TypeId") == i(shop, "TypeId")) rows.add(shop);
            JsonArray a = new JsonArray();
            for (JsonElement e : State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20))) {
                JsonObject shop = e.getAsJsonObject().deepCopy();
                shop.addProperty("ShopPhoto", State.abs(r.base, s(shop, "ShopPhoto")));
                a.add(shop);
            }
            return a;
        });
        // GetCarServicePropertyList: the service categories
        m.put(74, (r, out) -> State.page(r.st.t("properties"), r.i("PageIndex", 1), r.i("PageSize", 20)));
    }

    /** The fields both notices share; the poster must belong to the dealer. */
    private static JsonObject notice(Req r) {
        JsonObject u = r.st.user(r.s("Inputer")), model = r.st.find("models", "SerialId", String.valueOf(r.i("SerialId")));
        if (u == null || i(u, "DealerId") != r.i("DealerId")) throw new Fail("发布人信息有误");
        if (r.i("CityId") <= 0 || r.i("SerialId") <= 0 && r.s("CarTitle").isEmpty()) throw new Fail("请选择车辆和城市");
        JsonObject n = new JsonObject();
        n.addProperty("ExpressId", r.st.next());
        n.addProperty("Status", 1);
        n.addProperty("Hits", 0);
        n.addProperty("DealerId", r.i("DealerId"));
        n.addProperty("Inputer", s(u, "UserId"));
        n.addProperty("SerialId", r.i("SerialId"));
        n.addProperty("SerialName", !r.s("SerialName").isEmpty() ? r.s("SerialName") : !r.s("CarTitle").isEmpty() ? r.s("CarTitle")
                : s(model, "BrandName") + " " + s(model, "SerialName"));
        n.addProperty("CityId", r.i("CityId"));
        n.addProperty("LinkPhone", r.has("LinkPhone") ? r.s("LinkPhone") : s(u, "MobilePhone"));
        n.addProperty("Description", r.s("Description"));
        n.addProperty("CreateTime", State.now());
        return n;
    }

    /** Adds the new notice, or puts it in the place of the dealer's notice ExpressId (its id, hits and status kept). */
    private static void save(Req r, String table, JsonObject n) {
        if (r.i("ExpressId") <= 0) {
            r.st.t(table).add(n);
            return;
        }
        JsonObject old = r.st.find(table, "ExpressId", r.s("ExpressId"));
        if (old == null) throw new Fail("信息不存在");
        if (i(old, "DealerId") != r.i("DealerId")) throw new Fail("无权修改该信息");
        for (String k : new String[] {"ExpressId", "Hits", "Status"}) n.add(k, old.get(k));
        r.st.t(table).set(r.st.t(table).indexOf(old), n);
    }

    /** Photos as stored: paths under UploadFiles without host or size. */
    static JsonArray stored(JsonArray photos) {
        JsonArray a = new JsonArray();
        for (JsonElement e : photos) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("PicturePath", State.rel(s(p, "PicturePath")));
            a.add(p);
        }
        return a;
    }

    private static JsonArray list(Req r, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : r.st.t(table))
            if ((!r.has("DealerId") || r.i("DealerId") == i(n, "DealerId")) && (r.i("CityId") <= 0 || r.i("CityId") == i(n, "CityId"))
                    && (r.i("ProvinceId") <= 0 || r.i("ProvinceId") == i(n, "CityId") / 10000 * 10000)) rows.add(n);
        rows.sort(Comparator.comparing((JsonObject n) -> s(n, "CreateTime")).reversed());
        JsonArray a = new JsonArray();
        for (JsonElement e : State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20))) {
            JsonObject n = e.getAsJsonObject(), v = n.deepCopy(), u = r.st.user(s(n, "Inputer")), dl = r.st.dealer(i(n, "DealerId"));
            v.addProperty("LinkMan", s(u, "LinkMan"));
            v.addProperty("DealerShortName", s(dl, "DealerShortName"));
            v.addProperty("AuthStatus", i(dl, "AuthStatus"));
            v.addProperty("IsAssure", r.st.assured(dl));
            if (n.has("Photo")) v.add("Photo", CarMethods.photos(r, n.getAsJsonArray("Photo")));
            a.add(v);
        }
        return a;
    }
}
