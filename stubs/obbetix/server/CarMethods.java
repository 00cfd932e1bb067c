/* Stand-in for the app's own backend server: cars for sale, favourites, subscriptions, the city of a
   location and the used-car valuation (methods 7, 9, 10, 11, 21, 22, 23, 32, 33, 78), computed from State. */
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
        // GetCityByLocation: the nearest known city
        m.put(7, (r, out) -> {
            double lat = r.d("lat"), lng = r.d("lng");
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
        // PostCarSourceInfo: a new car on sale (CarId 0) or the dealer's own car changed
        m.put(11, (r, out) -> {
            JsonObject u = r.st.user(r.s("Inputer"));
            JsonArray photos = r.o.has("CarPhotoList") && r.o.get("CarPhotoList").isJsonArray() ? r.o.getAsJsonArray("CarPhotoList") : new JsonArray();
            if (u == null || i(u, "DealerId") != r.i("DealerId")) throw new Fail("发布人信息有误");
            if (photos.size() == 0 || r.i("ModelId") <= 0 || r.i("CityId") <= 0 || r.d("SalePrice") <= 0 || r.d("WholesalePrice") <= 0
                    || r.d("DrivingMileage") <= 0 || r.s("RegisteDate").isEmpty()) throw new Fail("车源信息不完整");
            JsonObject c;
            if (r.i("CarId") > 0) {
                c = car(r, r.i("CarId"));
                if (i(c, "DealerId") != r.i("DealerId")) throw new Fail("无权修改该车源");
            } else {
                c = new JsonObject();
                c.addProperty("CarId", r.st.next());
                c.addProperty("CarStatus", 1);
                c.addProperty("Hits", 0);
                c.addProperty("IsOrder", 0);
                r.st.t("cars").add(c);
            }
            for (Map.Entry<String, JsonElement> e : r.o.entrySet())
                if (!e.getKey().matches("CarId|CarStatus|Hits|IsOrder|CityName")) c.add(e.getKey(), e.getValue());
            JsonObject model = r.st.model(r.i("ModelId"));
            c.add("CarPhotoList", NoticeMethods.stored(photos));
            c.addProperty("DefaultPhoto", s(c.getAsJsonArray("CarPhotoList").get(0).getAsJsonObject(), "PicturePath"));
            for (String k : new String[] {"RegisteDate", "VerificationDate", "SALIDate"}) c.addProperty(k, State.date(s(c, k)));
            c.addProperty("DrivingMileage", State.num(r.d("DrivingMileage")));
            if (s(c, "CarTitle").isEmpty()) c.addProperty("CarTitle", s(model, "BrandName") + " " + s(model, "SerialName") + " " + s(model, "ModelName"));
            for (String k : new String[] {"Displacement", "EmissionStandard"}) if (s(c, k).isEmpty()) c.addProperty(k, s(model, k));
            c.addProperty("CarYear", year(c));
            c.addProperty("UpdateTime", State.now());
            return new JsonPrimitive(i(c, "CarId"));
        });
        // GetMyFavoriteList: newest first, with the time each was kept
        m.put(21, (r, out) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : r.st.t("favourites"))
                if (s(f, "UserId").equals(s(r.user(), "UserId")) && r.st.find("cars", "CarId", s(f, "CarId")) != null) rows.add(f);
            rows.sort(Comparator.comparing((JsonObject f) -> s(f, "GetTime")).reversed());
            JsonArray a = new JsonArray();
            for (JsonElement f : State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20))) {
                JsonObject o = simple(r, car(r, i(f.getAsJsonObject(), "CarId")));
                o.add("GetTime", f.getAsJsonObject().get("GetTime"));
                a.add(o);
            }
            return a;
        });
        // PostHandleCarSource: on the dealer's cars "3,7,12", ActionType 1 on sale again (refreshed), 2 off sale, 3 sold, 4 delete
        m.put(23, (r, out) -> {
            JsonObject u = r.user();
            int action = r.i("ActionType");
            if (action < 1 || action > 4) throw new Fail("操作类型错误");
            List<JsonObject> cars = new ArrayList<>();
            for (String id : r.s("CarId").split(",")) {
                JsonObject c = r.st.find("cars", "CarId", id.trim());
                if (c == null) throw new Fail("车源不存在");
                if (i(c, "DealerId") != i(u, "DealerId")) throw new Fail("无权操作该车源");
                cars.add(c);
            }
            for (JsonObject c : cars) {
                if (action == 4) r.st.t("cars").remove(c);
                c.addProperty("CarStatus", action == 1 ? 1 : action == 2 ? 3 : 2);
                c.addProperty("UpdateTime", State.now());
            }
            return null;
        });
        // PostCarSubscribe: the car list's filter kept for the user; 33 lists it, its detail lists the cars of method 9 that match it
        m.put(32, (r, out) -> {
            JsonObject sub = new JsonObject();
            sub.addProperty("SubscribeId", r.st.next());
            sub.addProperty("UserId", s(r.user(), "UserId"));
            for (String k : new String[] {"ProvinceId", "CityId", "BrandId", "SerialId", "ModelId", "MinPrice", "MaxPrice", "MinAge",
                    "MaxAge", "MinMileage", "MaxMileage", "Displacement", "EmissionStandard", "Sort", "Gearbox"}) sub.addProperty(k, r.i(k));
            sub.addProperty("Color", r.s("Color"));
            sub.addProperty("GetTime", State.now());
            r.st.t("subscriptions").add(sub);
            out.addProperty("msg", "订阅成功");
            return null;
        });
        // GetCarSubscribeList
        m.put(33, (r, out) -> {
            JsonArray a = new JsonArray();
            for (JsonObject sub : r.st.t("subscriptions")) if (s(sub, "UserId").equals(s(r.user(), "UserId"))) a.add(sub);
            return a;
        });
        // PostExpressBatch: [{CarId, SalePrice}] marks cars for express wholesale (急批) at that price
        m.put(78, (r, out) -> {
            if (!r.body.isJsonArray() || r.body.getAsJsonArray().size() == 0) throw new Fail("请先选择车源");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : r.body.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                car(r, i(x, "CarId"));
                if (d(x, "SalePrice") <= 0) throw new Fail("请输入正确的急批价");
                items.add(x);
            }
            for (JsonObject x : items) {
                JsonObject c = car(r, i(x, "CarId"));
                c.addProperty("IsExpress", "1");
                c.addProperty("WholesalePrice", d(x, "SalePrice"));
                c.addProperty("UpdateTime", State.now());
            }
            return null;
        });
    }

    /** The used-car valuation (service/getUsedCarPrice?modelId&regDate=Y-M&mile=万公里&zone=CityId), in 万元 as EvalPrice reads it:
     *  the model's new price less 10% a year and 1.5% per 10,000 km (at most half), 3% more in first-tier cities. */
    static JsonObject evaluate(State st, Map<String, String> q) {
        JsonObject o = new JsonObject(), model;
        String[] reg = q.getOrDefault("regDate", "").split("-");
        double mile;
        try {
            model = st.model(Integer.parseInt(q.get("modelId")));
            mile = Double.parseDouble(q.get("mile"));
        } catch (RuntimeException e) {
            model = null;
            mile = -1;
        }
        LocalDate now = LocalDate.now();
        if (model == null || mile < 0 || reg.length < 2 || !reg[0].matches("\\d{4}") || !reg[1].matches("\\d{1,2}")
                || (now.getYear() - Integer.parseInt(reg[0])) * 12 + now.getMonthValue() - Integer.parseInt(reg[1]) < 0) {
            o.addProperty("status", "0");
            o.addProperty("error_code", model == null ? "2001" : "2002");
            o.addProperty("error_msg", model == null ? "车型不存在" : "上牌时间或里程有误");
            return o;
        }
        double years = now.getYear() - Integer.parseInt(reg[0]) + (now.getMonthValue() - Integer.parseInt(reg[1])) / 12.0;
        double p = d(model, "Price") * Math.pow(0.9, years) * Math.max(0.5, 1 - 0.015 * mile)
                * (q.getOrDefault("zone", "").matches("110100|310100|440100|440300") ? 1.03 : 1);
        JsonArray prices = new JsonArray();
        String[] conditions = {"excellent", "good", "normal"};
        double[] factor = {1.05, 1, 0.92};
        String[] keys = {"dealer_low_buy_price", "dealer_buy_price", "individual_low_sold_price", "individual_price",
                "dealer_low_sold_price", "dealer_price", "dealer_high_sold_price"};
        double[] share = {0.85, 0.89, 0.93, 0.97, 1, 1.04, 1.08};
        for (int k = 0; k < 3; k++) {
            JsonObject e = new JsonObject();
            e.addProperty("condition", conditions[k]);
            for (int j = 0; j < keys.length; j++) e.addProperty(keys[j], Math.round(p * factor[k] * share[j] * 100) / 100.0);
            prices.add(e);
        }
        o.addProperty("status", "1");
        o.addProperty("error_code", "1");
        o.addProperty("error_msg", "");
        o.addProperty("model_price", s(model, "Price"));
        o.addProperty("discharge_standard", s(model, "EmissionStandard"));
        o.addProperty("default_car_condition", "good");
        o.addProperty("detail_report_url", "");
        o.add("eval_prices", prices);
        return o;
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

    /** Sort as the app's sort panel sends it: 1 price up, 2 price down, 3 youngest car, 4 least mileage, 5 newest; otherwise newest. */
    private static Comparator<JsonObject> order(int sort) {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject c) -> s(c, "UpdateTime")).reversed();
        switch (sort) {
            case 1: return Comparator.comparingDouble((JsonObject c) -> d(c, "SalePrice")).thenComparing(newest);
            case 2: return Comparator.comparingDouble((JsonObject c) -> -d(c, "SalePrice")).thenComparing(newest);
            case 3: return Comparator.comparing((JsonObject c) -> State.date(s(c, "RegisteDate"))).reversed().thenComparing(newest);
            case 4: return Comparator.comparingDouble((JsonObject c) -> d(c, "DrivingMileage")).thenComparing(newest);
            default: return newest;
        }
    }

    /** Registration year (RegisteDate, else CarYear). */
    static int year(JsonObject c) {
        String reg = s(c, "RegisteDate");
        return reg.matches("\\d{4}.*") ? Integer.parseInt(reg.substring(0, 4)) : i(c, "CarYear");
    }
}
