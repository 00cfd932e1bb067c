/* Stand-in for the app's own backend server: cars for sale, favourites, subscriptions, the city of a
   location and the used-car valuation (methods 7, 9, 10, 11, 21, 22, 23, 33, 78), computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import obbetix.server.BackendServer.Api;
import obbetix.server.BackendServer.Fail;
import obbetix.server.BackendServer.Req;

import static obbetix.server.State.d;
import static obbetix.server.State.i;
import static obbetix.server.State.s;

final class CarMethods {
    private CarMethods() {}

    /** Upper bounds (litres) of the displacement filter codes 1-7: ≤1.0, 1.1-1.6, 1.7-2.0, 2.1-2.5, 2.6-3.0, 3.1-4.0, >4.0. */
    private static final double[] DISPLACEMENT = {0, 1.05, 1.65, 2.05, 2.55, 3.05, 4.05, 99};

    static void register(Map<Integer, Api> m) {
        // GetCityByLocation: the nearest known city; the app may swap lat and lng, so the larger value is taken as longitude
        m.put(7, (r, out) -> {
            double lat = Math.min(r.d("lat"), r.d("lng")), lng = Math.max(r.d("lat"), r.d("lng"));
            if (lng <= 0) throw new Fail("定位失败");
            JsonObject best = null;
            for (JsonObject c : r.st.t("cities"))
                if (best == null || dist(c, lat, lng) < dist(best, lat, lng)) best = c;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"CityId", "CityName", "ProvinceId"}) o.add(k, best.get(k));
            return o;
        });
        // GetCarSourceList: filtered, sorted, paged; "count" is the number of matches
        m.put(9, (r, out) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : r.st.t("cars")) if (matches(r, c)) rows.add(c);
            rows.sort(order(r.i("Sort")));
            out.addProperty("count", rows.size());
            JsonArray a = new JsonArray();
            for (JsonElement c : State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20))) a.add(simple(r, c.getAsJsonObject()));
            return a;
        });
        // GetCarSourceInfo: the whole car with picture addresses; counts a view
        m.put(10, (r, out) -> {
            JsonObject c = car(r, r.i("CarId"));
            c.addProperty("Hits", i(c, "Hits") + 1);
            JsonObject o = c.deepCopy();
            o.addProperty("DefaultPhoto", State.mid(State.abs(r.base, s(c, "DefaultPhoto"))));
            o.add("CarPhotoList", photos(r, c.getAsJsonArray("CarPhotoList")));
            o.addProperty("CityName", s(r.st.city(i(c, "CityId")), "CityName"));
            return o;
        });
        // PostFavoriteCar: ActionType 1 asks ("1"/"0"), 2 adds, 3 removes
        m.put(22, (r, out) -> {
            JsonObject u = r.user(), c = car(r, r.i("CarId")), f = null;
            for (JsonObject x : r.st.t("favourites"))
                if (s(x, "UserId").equals(s(u, "UserId")) && i(x, "CarId") == i(c, "CarId")) f = x;
            switch (r.i("ActionType")) {
                case 1:
                    return new JsonPrimitive(f == null ? "0" : "1");
                case 2:
                    if (f != null) throw new Fail("已收藏该车源");
                    f = new JsonObject();
                    f.addProperty("UserId", s(u, "UserId"));
                    f.addProperty("CarId", i(c, "CarId"));
                    f.addProperty("GetTime", State.now());
                    r.st.t("favourites").add(f);
                    out.addProperty("msg", "收藏成功");
                    return null;
                case 3:
                    if (f == null) throw new Fail("未收藏该车源");
                    r.st.t("favourites").remove(f);
                    out.addProperty("msg", "已取消收藏");
                    return null;
                default:
                    throw new Fail("操作类型错误");
            }
        });
    }

    private static double dist(JsonObject c, double lat, double lng) {
        return Math.pow(d(c, "Lat") - lat, 2) + Math.pow((d(c, "Lng") - lng) * Math.cos(Math.toRadians(lat)), 2);
    }

    static JsonObject car(Req r, int id) {
        JsonObject c = r.st.find("cars", "CarId", String.valueOf(id));
        if (c == null) throw new Fail("车源不存在");
        return c;
    }

    static JsonArray photos(Req r, JsonArray list) {
        JsonArray a = new JsonArray();
        if (list != null) for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("PicturePath", State.mid(State.abs(r.base, s(p, "PicturePath"))));
            a.add(p);
        }
        return a;
    }

    /** A car as the lists give it (CarSimpleData). */
    static JsonObject simple(Req r, JsonObject c) {
        JsonObject o = new JsonObject(), dealer = r.st.dealer(i(c, "DealerId"));
        for (String k : new String[] {"CarId", "CarTitle", "SalePrice", "WholesalePrice", "CarYear", "DrivingMileage", "UpdateTime"}) o.add(k, c.get(k));
        o.addProperty("DefaultPhoto", State.mid(State.abs(r.base, s(c, "DefaultPhoto"))));
        o.addProperty("AuthStatus", i(dealer, "AuthStatus"));
        o.addProperty("IsAssure", r.st.assured(dealer));
        o.addProperty("IsExpress", "1".equals(s(c, "IsExpress")));
        return o;
    }

    /** The filters of method 9. A dealer's own lists pick CarStatus (1 on sale, 2 sold, 3 off sale); all others see cars on sale. */
    private static boolean matches(Req r, JsonObject c) {
        JsonObject model = r.st.model(i(c, "ModelId"));
        double price = d(c, "SalePrice"), mile = d(c, "DrivingMileage"), litres = d(c, "Displacement");
        int age = LocalDate.now().getYear() - year(c), city = i(c, "CityId");
        return i(c, "CarStatus") == (r.has("DealerId") ? r.i("CarStatus", 1) : 1)
                && (!r.has("DealerId") || r.i("DealerId") == i(c, "DealerId"))
                && (r.i("CityId") <= 0 || r.i("CityId") == city)
                && (r.i("ProvinceId") <= 0 || r.i("ProvinceId") == city / 10000 * 10000)
                && (r.i("BrandId") <= 0 || r.i("BrandId") == i(model, "BrandId"))
                && (r.i("SerialId") <= 0 || r.i("SerialId") == i(model, "SerialId"))
                && (r.i("ModelId") <= 0 || r.i("ModelId") == i(c, "ModelId"))
                && price >= r.d("MinPrice") && (r.d("MaxPrice") <= 0 || price <= r.d("MaxPrice"))
                && age >= r.i("MinAge") && (r.i("MaxAge") <= 0 || age <= r.i("MaxAge"))
                && mile >= r.d("MinMileage") && (r.d("MaxMileage") <= 0 || mile <= r.d("MaxMileage"))
                && (!r.has("Color") || r.s("Color").equals(s(c, "CarColor")))
                && (r.i("Displacement") <= 0 || r.i("Displacement") > 7
                    || litres >= DISPLACEMENT[r.i("Displacement") - 1] && litres < DISPLACEMENT[r.i("Displacement")])
                && (r.i("EmissionStandard") <= 0 || r.i("EmissionStandard") > 5
                    || s(c, "EmissionStandard").equals("国" + "一二三四五".charAt(r.i("EmissionStandard") - 1)));
    }

    /** Sort 1 newest, 2 price up, 3 price down, 4 youngest car, 5 least mileage; otherwise newest. */
    private static Comparator<JsonObject> order(int sort) {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject c) -> s(c, "UpdateTime")).reversed();
        switch (sort) {
            case 2: return Comparator.comparingDouble((JsonObject c) -> d(c, "SalePrice")).thenComparing(newest);
            case 3: return Comparator.comparingDouble((JsonObject c) -> -d(c, "SalePrice")).thenComparing(newest);
            case 4: return Comparator.comparing((JsonObject c) -> State.date(s(c, "RegisteDate"))).reversed().thenComparing(newest);
            case 5: return Comparator.comparingDouble((JsonObject c) -> d(c, "DrivingMileage")).thenComparing(newest);
            default: return newest;
        }
    }

    /** Registration year (RegisteDate, else CarYear). */
    static int year(JsonObject c) {
        String reg = s(c, "RegisteDate");
        return reg.matches("\\d{4}.*") ? Integer.parseInt(reg.substring(0, 4)) : i(c, "CarYear");
    }
}
