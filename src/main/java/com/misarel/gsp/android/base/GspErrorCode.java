package com.misarel.gsp.android.base;

public enum GspErrorCode {
    TRANSACTION_UNKNOWN(2000),
    TRANSACTION_INIT_FAILURE(2001);

    private final int value;

    GspErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
