package com.alipay.sdk.app;

/** The tests' switch of the Alipay stand-in: paid (9000) or, as it starts, unpaid (6001). */
public final class AlipayStandIn {
    private AlipayStandIn() {
    }

    public static void paid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
