/* Stand-in for the app's own backend server: car orders, the electronic wallet and its trade records
   (methods 52, 53, 54, 56, 57, 58, 59, 60, 61) and the payment gateway's notification, computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import obbetix.server.BackendServer.Api;
import obbetix.server.BackendServer.Fail;
import obbetix.server.BackendServer.Req;

import static obbetix.server.State.d;
import static obbetix.server.State.i;
import static obbetix.server.State.s;

final class WalletMethods {
    private WalletMethods() {}

    static void register(Map<Integer, Api> m) {
        // PostCreateOrder: a booking (deposit Amount, viewing dates) of another dealer's car on sale; waits for the seller
        m.put(54, (r, out) -> {
            JsonObject u = r.user(), c = CarMethods.car(r, r.i("CarId"));
            if (i(c, "CarStatus") != 1) throw new Fail("该车源已下架");
            if (i(c, "DealerId") == i(u, "DealerId")) throw new Fail("不能预约自己的车源");
            if (r.d("Amount") <= 0 || r.s("StartDate").isEmpty() || r.s("EndDate").compareTo(r.s("StartDate")) < 0) throw new Fail("预约信息有误");
            JsonObject o = new JsonObject();
            o.addProperty("OrderId", "O" + r.st.next());
            o.addProperty("CarId", i(c, "CarId"));
            for (String k : new String[] {"CarTitle", "CarYear", "DrivingMileage", "DefaultPhoto", "SalePrice", "WholesalePrice"}) o.add(k, c.get(k));
            o.addProperty("SoldUserId", s(c, "Inputer"));
            o.addProperty("SoldDealerId", i(c, "DealerId"));
            o.addProperty("BuyUserId", s(u, "UserId"));
            o.addProperty("BuyDealerId", i(u, "DealerId"));
            o.addProperty("Amount", r.d("Amount"));
            o.addProperty("StartDate", r.s("StartDate"));
            o.addProperty("EndDate", r.s("EndDate"));
            o.addProperty("Status", 0);
            o.addProperty("Remark", "");
            o.addProperty("CreateTime", State.now());
            r.st.t("orders").add(o);
            c.addProperty("IsOrder", 1);
            return null;
        });
    }

    /** An order as OrderInfo reads it: what the order lacks comes from its car; names from the users and dealers. */
    static JsonObject order(Req r, JsonObject o) {
        JsonObject v = o.deepCopy(), c = r.st.find("cars", "CarId", s(o, "CarId"));
        if (c != null) {
            for (String k : new String[] {"CarTitle", "CarYear", "DrivingMileage", "DefaultPhoto", "SalePrice", "WholesalePrice"}) if (!v.has(k)) v.add(k, c.get(k));
            if (!v.has("SoldUserId")) v.addProperty("SoldUserId", s(c, "Inputer"));
            if (!v.has("SoldDealerId")) v.addProperty("SoldDealerId", i(c, "DealerId"));
        }
        for (String side : new String[] {"Buy", "Sold"}) {
            JsonObject u = r.st.user(s(v, side + "UserId"));
            JsonObject dl = r.st.dealer(v.has(side + "DealerId") ? i(v, side + "DealerId") : i(u, "DealerId"));
            v.addProperty(side + "DealerId", i(dl, "DealerId"));
            v.addProperty(side + "Name", s(u, "LinkMan"));
            v.addProperty(side + "Phone", s(u, "MobilePhone"));
            v.addProperty(side + "DealerName", s(dl, "DealerName"));
            v.addProperty(side + "DealerShortName", s(dl, "DealerShortName"));
        }
        v.addProperty("DefaultPhoto", State.mid(State.abs(r.base, s(v, "DefaultPhoto"))));
        return v;
    }
}
