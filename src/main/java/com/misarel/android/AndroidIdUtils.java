package com.misarel.android;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtils {

    /**
     * The Android id from the secure settings.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
