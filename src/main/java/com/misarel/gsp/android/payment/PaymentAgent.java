package com.misarel.gsp.android.payment;

public class PaymentAgent {
    private static String paymentHost;

    /**
     * The payment server's base URL, ending in "/", as the caller set it.
     */
    public static String getPaymentHost() {
        return paymentHost;
    }

    public static void setPaymentHost(String host) {
        paymentHost = host.endsWith("/") ? host : host + "/";
    }
}
