package com.misarel.gsp.android.exception;

public class GspException extends Exception {
}
