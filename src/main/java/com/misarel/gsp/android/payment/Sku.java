package com.misarel.gsp.android.payment;

public class Sku {
}
