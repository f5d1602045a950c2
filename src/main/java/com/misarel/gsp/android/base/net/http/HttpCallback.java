package com.misarel.gsp.android.base.net.http;

public interface HttpCallback {
    void onSuccess(String response);

    /**
     * statusCode is 0 and errorResponse null when no answer came.
     */
    void onError(int statusCode, String errorResponse, String detail);
}
