/*
 * Stand-in for the Alipay SDK's PayTask (billing). There is no Alipay client, so nothing is ever
 * paid: pay() answers Alipay's result string with a failure status (6001, the user cancelled),
 * never 9000. resultStatus is package-private on purpose: only a test in this same package
 * (com.alipay.sdk.app, under src/test) may change it, e.g. to check how the app treats another
 * failure code; main code cannot reach it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        Log.d("PayTask", "pay " + payInfo);
        return "resultStatus={" + resultStatus + "};memo={支付未完成};result={}";
    }
}
