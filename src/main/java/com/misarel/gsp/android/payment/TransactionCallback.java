package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.base.GspErrorCode;

public interface TransactionCallback {
    void onSuccess(String orderId);

    void onPending(String orderId);

    void onAbort(String orderId);

    void onFailed(GspErrorCode errorCode, String message);
}
