package com.misarel.gsp.android.payment.encoding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaInfoTest {

    @Test
    public void initGathersTheFactsOfTheAppAndDevice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MetaInfo.init(activity);

        assertEquals("com.misarel.happyfish", MetaInfo.getPackageName());
        assertEquals("1.3", MetaInfo.getApkVersion());
        assertEquals(10300, MetaInfo.getApkVersionCode());
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/crashlog-1.3", MetaInfo.getCrashLogDir());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        assertEquals(longer + "x" + shorter, MetaInfo.getResolution());
        assertEquals(longer, MetaInfo.getResolutionWidth());
        // SDK 35 is past Pie: the phone-state flag is off, so every telephony field stays empty.
        assertEquals("", MetaInfo.getImei());
        assertEquals("", MetaInfo.getPhoneNum());
        assertEquals("", MetaInfo.getImsi());
        assertEquals(0, MetaInfo.getSimNetworkType());
        assertEquals(-1, MetaInfo.getNetworkInfo());
    }
}
