package com.misarel.gsp.android.payment.dc;

import android.app.Activity;
import android.util.Log;

import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;

import java.util.Collections;

/**
 * Sends a payment's tracking lines to the payment server, at <host>dc/<gspAppId>.
 */
public class PaymentTrack {
    private static final String LOG_TAG = PaymentTrack.class.getName();

    private final Activity activity;
    private final String url;

    public PaymentTrack(Activity activity, String host, String gspAppId) {
        this.activity = activity;
        this.url = host + "dc/" + gspAppId;
    }

    public void dc(String line) {
        HttpUtil.asyncPost(activity, new HttpCallback() {
            public void onSuccess(String response) {
            }

            public void onError(int statusCode, String errorResponse, String detail) {
                Log.e(LOG_TAG, "tracking line not sent: status=" + statusCode + ", detail=" + detail);
            }
        }, url, Collections.singletonMap("line", line));
    }
}
