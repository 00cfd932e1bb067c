/* Stand-in for the app's own backend server: car orders, the electronic wallet and its trade records
   (methods 52, 53, 54, 56, 57, 58, 59, 60, 61) and Alipay's notification (alipay/notify), computed from State. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
            o.addProperty("StartDate", time(r.s("StartDate")));
            o.addProperty("EndDate", time(r.s("EndDate")));
            o.addProperty("Status", 0);
            o.addProperty("Remark", "");
            o.addProperty("CreateTime", State.now());
            r.st.t("orders").add(o);
            c.addProperty("IsOrder", 1);
            return null;
        });
        // GetElectronicWallet
        m.put(52, (r, out) -> {
            JsonObject w = r.st.wallet(s(r.user(), "UserId")), v = new JsonObject();
            for (String k : new String[] {"Balance", "CashDeposit", "FreezeBalance"}) v.addProperty(k, State.money(d(w, k)));
            v.addProperty("UserId", s(w, "UserId"));
            return v;
        });
        // PostRecharge: a recharge record waiting for payment (PaymentMethod 1 Alipay, 2 WeChat); the gateway's notification credits it
        m.put(53, (r, out) -> {
            JsonObject u = r.user();
            if (r.d("Amount") <= 0) throw new Fail("金额必须大于0");
            if (r.i("PaymentMethod") != 1 && r.i("PaymentMethod") != 2) throw new Fail("请选择支付方式");
            return record(r, u, 1, 1, r.i("PaymentMethod"), r.d("Amount"), 1, "钱包充值", "充值" + State.money(r.d("Amount")) + "元");
        });
        // PostCashDeposit: OperationType 3 moves balance into the deposit (车付宝), 4 moves deposit back
        m.put(56, (r, out) -> {
            JsonObject u = r.user(), w = r.st.wallet(s(u, "UserId"));
            double a = r.d("Amount");
            boolean freeze = r.i("OperationType") == 3;
            if (a <= 0 || !freeze && r.i("OperationType") != 4) throw new Fail("参数错误");
            if (a > d(w, freeze ? "Balance" : "CashDeposit") + 1e-9) throw new Fail(freeze ? "钱包余额不足" : "解冻金额不能大于冻结金额");
            add(w, "Balance", freeze ? -a : a);
            add(w, "CashDeposit", freeze ? a : -a);
            return record(r, u, 4, freeze ? 3 : 4, 3, a, 99, freeze ? "车付宝保证金" : "保证金解冻", (freeze ? "冻结保证金" : "解冻保证金") + State.money(a) + "元");
        });
        // GetTradeRecordList: newest first (those of the same second too)
        m.put(57, (r, out) -> {
            List<JsonObject> rows = new ArrayList<>(), all = r.st.t("trades");
            for (int k = all.size() - 1; k >= 0; k--) if (s(all.get(k), "UserId").equals(s(r.user(), "UserId"))) rows.add(all.get(k));
            rows.sort(Comparator.comparing((JsonObject t) -> s(t, "CreateTime")).reversed());
            return State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20));
        });
        // PostWithdrawalsApply: the amount leaves the balance and stays frozen while the request is reviewed
        m.put(58, (r, out) -> {
            JsonObject u = r.user(), w = r.st.wallet(s(u, "UserId"));
            double a = r.d("Amount");
            if (a <= 0 || r.s("AccountNumber").trim().isEmpty()) throw new Fail("请输入提现金额和账号");
            if (a > d(w, "Balance") + 1e-9) throw new Fail("钱包余额不足");
            add(w, "Balance", -a);
            add(w, "FreezeBalance", a);
            return record(r, u, 3, 2, r.i("AccountType"), a, -2, "提现", "提现到 " + r.s("AccountName") + " " + r.s("AccountNumber"));
        });
        // PostWXPayUnifiedOrder: a prepay id for the user's record waiting for payment
        m.put(59, (r, out) -> {
            JsonObject t = r.st.find("trades", "RecordId", r.s("RecordId"));
            if (t == null || !s(t, "UserId").equals(s(r.user(), "UserId"))) throw new Fail("交易记录不存在");
            if (i(t, "Status") != 1) throw new Fail("该交易无需支付");
            t.addProperty("prepay_id", "wx" + s(t, "SerialNumber"));
            JsonObject v = new JsonObject();
            v.addProperty("prepay_id", s(t, "prepay_id"));
            return v;
        });
        // GetBuyCarOrderList / GetSoldCarOrderList: Status 1 待处理 (-2, 0, 1), 2 进行中 (2-6), 3 已完成 (99, -1), else all
        m.put(60, (r, out) -> orders(r, "Buy"));
        m.put(61, (r, out) -> orders(r, "Sold"));
    }

    /** Alipay's notification to notify_url: a recharge record waiting for payment is paid and credited to the
     *  balance, when the fee paid is its amount; the answer Alipay reads is "success" or "fail". */
    static String alipayNotify(State st, Map<String, String> q) {
        JsonObject t = st.find("trades", "RecordId", q.getOrDefault("out_trade_no", ""));
        if (t == null || i(t, "Status") != 1 || !"TRADE_SUCCESS".equals(q.get("trade_status"))
                || !State.money(d(t, "Amount")).equals(q.get("total_fee"))) return "fail";
        t.addProperty("Status", 99);
        add(st.wallet(s(t, "UserId")), "Balance", d(t, "Amount"));
        return "success";
    }

    /** A time as the server keeps it: "2026-12-18 09:00" gives "2026/12/18 09:00:00". */
    private static String time(String v) {
        v = v.trim().replace('-', '/');
        return v.matches(".* \\d{1,2}:\\d{2}") ? v + ":00" : v;
    }

    private static void add(JsonObject w, String k, double v) { w.addProperty(k, Math.round((d(w, k) + v) * 100) / 100.0); }

    private static JsonObject record(Req r, JsonObject u, int type, int operation, int payment, double amount, int status, String title, String remarks) {
        JsonObject t = new JsonObject();
        t.addProperty("RecordId", "R" + r.st.next());
        t.addProperty("SerialNumber", State.now().replaceAll("\\D", "") + r.st.seq);
        t.addProperty("UserId", s(u, "UserId"));
        t.addProperty("RecordType", type);
        t.addProperty("OperationType", operation);
        t.addProperty("PaymentMethod", payment);
        t.addProperty("Amount", Math.round(amount * 100) / 100.0);
        t.addProperty("Status", status);
        t.addProperty("Title", title);
        t.addProperty("Remarks", remarks);
        t.addProperty("CreateTime", State.now());
        r.st.t("trades").add(t);
        return t;
    }

    private static JsonArray orders(Req r, String side) {
        JsonObject u = r.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : r.st.t("orders")) {
            JsonObject v = order(r, o);
            int st = i(v, "Status"), want = r.i("Status");
            if ((s(v, side + "UserId").equals(s(u, "UserId")) || side.equals("Sold") && i(v, "SoldDealerId") == i(u, "DealerId"))
                    && (want == 1 ? st >= -2 && st <= 1 : want == 2 ? st >= 2 && st <= 6 : want != 3 || st == 99 || st == -1)) rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "CreateTime")).reversed());
        return State.page(rows, r.i("PageIndex", 1), r.i("PageSize", 20));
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
