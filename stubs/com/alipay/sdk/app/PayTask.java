/*
 * Stand-in for the Alipay SDK's PayTask (billing). There is no Alipay client: pay() answers Alipay's
 * result string with a failure status (6001, the user cancelled), so nothing is paid. resultStatus is
 * package-private on purpose: only a test in this same package (com.alipay.sdk.app, under src/test)
 * may set it, e.g. to 9000 (paid); main code cannot reach it. Paid, it first does what Alipay's server
 * then does: it posts the trade's notification (out_trade_no, total_fee, trade_status) to the order's
 * notify_url.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        Log.d("PayTask", "pay " + payInfo);
        if ("9000".equals(resultStatus)) {
            notifyMerchant(payInfo);
        }
        return "resultStatus={" + resultStatus + "};memo={支付未完成};result={}";
    }

    /** payInfo is key="value"&key="value"...; the notification is a form post. */
    private static void notifyMerchant(String payInfo) {
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : payInfo.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                p.put(kv.substring(0, e), kv.substring(e + 1).replace("\"", ""));
            }
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(p.get("notify_url")).openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(("out_trade_no=" + URLEncoder.encode(p.get("out_trade_no"), "UTF-8") + "&total_fee="
                    + p.get("total_fee") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            out.close();
            Log.d("PayTask", "notify " + c.getResponseCode());
        } catch (IOException e) {
            Log.w("PayTask", "notify failed", e);
        }
    }
}
