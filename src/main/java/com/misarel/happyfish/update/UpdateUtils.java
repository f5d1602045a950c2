package com.misarel.happyfish.update;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class UpdateUtils {

    /**
     * The Wi-Fi MAC address, or null when there is no Wi-Fi.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }
}
