package com.misarel.gsp.android.base;

public interface CallbackBase<T> {
}
