package com.misarel.gsp.android.base.data;

public class DataResult<T> {
}
