/*
 * Stand-in for Alipay's client SDK (a billing service, not rebuilt here). It takes no payment:
 * every pay() answers unpaid, resultStatus={6001} (the user left without paying), unless a
 * test's own call to setResultStatus chose another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "6001";
    private static volatile String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next pay() calls answer; null restores unpaid. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    public String pay(String payInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={stand-in, no payment taken};result={" + payInfo + "}";
    }
}
