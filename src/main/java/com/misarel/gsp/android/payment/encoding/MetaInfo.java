/*
 * Collects a one-time snapshot of device, app, locale, network, telephony and display facts into
 * static fields and serves them through static getters. init(Context) must run first. It stores
 * the context, decides once whether telephony may be read, and then calls the Context-taking
 * helpers in order, so each no-argument getter returns what init recorded rather than a live
 * value. Before init, most getters return null, 0 or false, while package name, version, version
 * code, language, country and the two directory fields return their initial values. The telephony
 * helpers all depend on the phoneStatePermitted flag set at the start of init, and the two version
 * helpers share one cached PackageInfo.
 */
package com.misarel.gsp.android.payment.encoding;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.misarel.android.AndroidIdUtils;
import com.misarel.happyfish.update.UpdateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class MetaInfo {
    private static final String TAG = MetaInfo.class.getName();
    /**
     * This initial value is returned by getPackageName until init replaces it with the running
     * app's package name.
     */
    private static String packageName = "com.misarel.happyfish";
    private static String phoneNum;
    private static int sdk;
    private static String ipAddress;
    private static String imei;
    private static String simCountry;
    private static String netOperatorName;
    private static String netOperatorNum;
    private static String imsi;
    private static String iccid;
    private static int simNetworkType;
    private static int simPhoneType;

    private static String filesDir = "";
    /**
     * These version values, like the language and country below, are returned unchanged until init
     * overwrites them from the package manager and the default locale.
     */
    private static String apkVersion = "1.3";
    private static int apkVersionCode = 10300;
    /**
     * PackageInfo shared by getApkVersionCode and getApkVersionName. The first successful lookup
     * fills it and later calls reuse it, so the version values do not refresh during the process.
     */
    private static PackageInfo mPackageInfo;
    private static String macAddress;
    private static String language = "zh";
    private static String country = "CN";
    private static String osVersion;
    private static String machineType;
    private static String deviceName;
    private static String deviceModel;
    private static boolean jailbreak;
    private static String crashLogDir = "";
    private static String sdCardRoot;
    private static float densityIndependentPixel;
    private static int dotsPerInch;
    /**
     * Gate for every telephony read. It is false by default, so the telephony helpers return "" or
     * 0 if they are called before init sets it.
     */
    private static boolean phoneStatePermitted;
    private static String deviceSerialNumber;
    private static String androidId;
    private static String cpuAbi;
    /**
     * Built by init as width + "x" + height after the two dimensions are put in landscape order.
     */
    private static String resolution;
    private static int resolutionWidth;
    private static int resolutionHeight;


    /**
     * Context captured by init; among the shown methods only the no-argument getNetworkInfo reads
     * it.
     */
    private static Context context;

    public static String getSdCardRoot() {
        return sdCardRoot;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getPhoneNum() {
        return phoneNum;
    }

    public static String getImei() {
        return imei;
    }

    public static String getSimCountry() {
        return simCountry;
    }

    public static String getNetOperatorName() {
        return netOperatorName;
    }

    public static String getNetOperatorNum() {
        return netOperatorNum;
    }

    public static String getIccid() {
        return iccid;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getFilesDir() {
        return filesDir;
    }

    public static String getCrashLogDir() {
        return crashLogDir;
    }

    /**
     * 应用包名
     * eg: com.misarel.baseball
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 游戏版本
     * eg:v1.23
     */
    public static String getApkVersion() {
        return apkVersion;
    }

    /**
     * 游戏版本号
     */
    public static int getApkVersionCode() {
        return apkVersionCode;
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress() {
        return macAddress;
    }

    /**
     * 语言
     */
    public static String getLanguage() {
        return language;
    }

    /**
     * 国家
     */
    public static String getCountry() {
        return country;
    }

    /**
     * android系统版本
     */
    public static String getOsVersion() {
        return osVersion;
    }

    /**
     * 获取平台类型（机型名）
     */
    public static String getMachineType() {
        return machineType;
    }

    /**
     * 获取平台的名字
     */
    public static String getDeviceName() {
        return deviceName;
    }

    /**
     * 设备是否被jailbroken或root
     * eg:false
     */
    public static boolean isJailbreak() {
        return jailbreak;
    }

    /**
     * 获取机型名
     */
    public static String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Queries connectivity live through the context saved by init, so init must have run. Unlike
     * the other no-argument getters, it does not return a stored value.
     */
    public static int getNetworkInfo() {
        return getNetworkInfo(context);
    }

    public static float getDensityIndependentPixel() {
        return densityIndependentPixel;
    }

    public static int getDotsPerInch() {
        return dotsPerInch;
    }

    /**
     * This and the other Context-taking telephony helpers read TelephonyManager only when
     * phoneStatePermitted is true. Otherwise they return "" (or 0 for the int variants) without
     * touching the service.
     */
    public static String getPhoneNum(Context context) {
        String phoneNum = "";
        if (phoneStatePermitted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNum = telephonyManager.getLine1Number();
        }
        return phoneNum;
    }

    public static String getResolution() {
        return resolution;
    }

    public static String getImei(Context context) {
        String imei = "";
        if (phoneStatePermitted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    public static String getSimCountry(Context context) {
        String simCountry = "";
        if (phoneStatePermitted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountry = telephonyManager.getNetworkCountryIso();
        }
        return simCountry;
    }

    public static String getNetOperatorName(Context context) {
        String netOperatorName = "";
        if (phoneStatePermitted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netOperatorName = telephonyManager.getNetworkOperatorName();
        }
        return netOperatorName;
    }

    public static String getNetOperatorNum(Context context) {
        String netOperatorNum = "";
        if (phoneStatePermitted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netOperatorNum = telephonyManager.getNetworkOperator();
        }
        return netOperatorNum;
    }

    public static String getImsi(Context context) {
        String imsi = "";
        if (phoneStatePermitted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
        }
        return imsi;
    }

    public static int getResolutionHeight() {
        return resolutionHeight;
    }

    public static int getResolutionWidth() {
        return resolutionWidth;
    }

    public static String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static int getSdk() {
        return sdk;
    }

    public static int getSimNetworkType() {
        return simNetworkType;
    }

    public static int getSimPhoneType() {
        return simPhoneType;
    }

    public static String getCpuAbi() {
        return cpuAbi;
    }

    /**
     * Compares the ABI captured by init with "armeabi-v7a". A null ABI, as before init, gives
     * false.
     */
    public static boolean isCpuArmv7a() {
        if (cpuAbi == null) {
            return false;
        }
        return cpuAbi.equals("armeabi-v7a");
    }

    /**
     * Returns "" in every case, so init stores an empty ICCID whatever the permission state.
     */
    public static String getIccid(Context context) {
        //暂无法获取 ICCID
        return "";
    }

    /**
     * Order matters here. The permission flag is decided first because the telephony helpers
     * called later read it, and apkVersion is read before crashLogDir, which embeds it. A failed
     * permission check is printed and leaves the flag false.
     */
    public static void init(Context context) {
        MetaInfo.context = context;
        phoneStatePermitted = false;
        try {
        	phoneStatePermitted = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        	// From API 28 (Pie) on the flag is forced off even when the permission is granted. Every
        	// telephony field then stays "" or 0.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
        		phoneStatePermitted = false;
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        packageName = context.getPackageName();
        apkVersion = getApkVersionName(context);
        apkVersionCode = getApkVersionCode(context);
        macAddress = getMacAddress(context);
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        filesDir = context.getFilesDir().getAbsolutePath();
        // With a files directory of /data/data/pkg/files and version name 1.3, the path becomes
        // /data/data/pkg/files/crashlog-1.3. A null version name turns into the text "null" in the
        // path.
        crashLogDir = filesDir + "/crashlog-" + apkVersion;
        jailbreak = MetaInfo.isRoot();
        // deviceModel and machineType both take Build.MODEL, so their getters return the same
        // text.
        deviceModel = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        sdk = android.os.Build.VERSION.SDK_INT;
        machineType = android.os.Build.MODEL;
        deviceName = android.os.Build.DEVICE;

        // The IP address is taken once here; later network changes are not reflected in
        // getIpAddress.
        ipAddress = getLocalIpAddress();
        phoneNum = getPhoneNum(context);
        imei = getImei(context);
        simCountry = getSimCountry(context);
        netOperatorName = getNetOperatorName(context);
        netOperatorNum = getNetOperatorNum(context);
        iccid = getIccid(context);
        imsi = getImsi(context);
        sdCardRoot = getExternalStorageDirectory();
        densityIndependentPixel = getDensityIndependentPixel(context);
        dotsPerInch = getDotsPerInch(context);
        deviceSerialNumber = getDeviceSerialNumber(context);
        androidId = getAndroidId(context);
        simNetworkType = getSimNetworkType(context);
        simPhoneType = getSimPhoneType(context);

        // CPU_ABI names only the primary ABI, which isCpuArmv7a then tests.
        cpuAbi = Build.CPU_ABI;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        resolutionHeight = displayMetrics.heightPixels;
        resolutionWidth = displayMetrics.widthPixels;

        // The swap makes width the longer side whatever the orientation at init. A 1080x1920
        // portrait screen is stored as width 1920 and height 1080, giving "1920x1080". Equal sides
        // stay as they are.
        if (resolutionHeight > resolutionWidth) {
            int temp = resolutionWidth;
            resolutionWidth = resolutionHeight;
            resolutionHeight = temp;
        }

        resolution = resolutionWidth + "x" + resolutionHeight;
    }

    /**
     * 是否root
     */
    public static boolean isRoot() {
        String binPath = "/system/bin/su";
        String xBinPath = "/system/xbin/su";
        String dataPath = "/data/bin/su";
        String binDir = "system/bin";
        String xBinDir = "system/xbin";
        String dataDir = "data/bin";
        boolean existsRoot = false;
        String cmd = "";
        // The three su locations are checked in this order and only the first one found is listed.
        // If none exists, no command runs and the method returns false.
        if (new File(binPath).exists()) {
            existsRoot = true;
            cmd = String.format("ls -l /%s/su", binDir);
        } else if (new File(xBinPath).exists()) {
            existsRoot = true;
            cmd = String.format("ls -l /%s/su", xBinDir);
        } else if (new File(dataPath).exists()) {
            existsRoot = true;
            cmd = String.format("ls -l /%s/su", dataDir);
        }
        if (existsRoot) {
            InputStream in = null;
            BufferedReader reader = null;
            Process p = null;
            try {
                // The first field of the ls -l output is the permission string. A setuid su shows
                // as, for example, -rwsr-xr-x, whose first four characters "-rws" contain s.
                p = Runtime.getRuntime().exec(cmd);
                in = p.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines of four characters or fewer are skipped. Output with no matching line,
                    // or any exception while running or reading, ends in false.
                    if (line.length() > 4 &&
                            line.substring(0, 4).contains("s"))
                        return true;
                }
            } catch (Exception e) {
            } finally {
                // The streams are closed and the process destroyed on every path out of the try,
                // including the early return true.
                try {
                    if (in != null)
                        in.close();
                    if (reader != null)
                        reader.close();
                } catch (Exception ignored) {
                }
                if (p != null)
                    p.destroy();
            }
        }

        return false;
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress(Context context) {
        // Delegates to UpdateUtils; init stores the result once as macAddress.
        return UpdateUtils.getMacAddress(context);
    }

    /**
     * 获取游戏版本号
     */
    public static int getApkVersionCode(Context context) {
        // Returns the cached versionCode when an earlier lookup succeeded. On failure it returns 0
        // and leaves the cache null, so the next call retries.
        if (mPackageInfo != null)
            return mPackageInfo.versionCode;
        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return mPackageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取游戏版本名称
     */
    public static String getApkVersionName(Context context) {
        // Same caching as getApkVersionCode. Failure returns null, which init then stores as
        // apkVersion.
        if (mPackageInfo != null)
            return mPackageInfo.versionName;
        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return mPackageInfo.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取当前网络类型
     *
     * @return 当前网络的类型，未连接时返回 -1
     */
    public static int getNetworkInfo(Context context) {
        // Returns -1 when there is no active network or it is not connected, otherwise the
        // ConnectivityManager type constant of the active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected()) {
            return -1;
        }
        return networkinfo.getType();
    }


    /**
     * 获取本地IP
     *
     * @return 本地IP
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumInetAddress = intf.getInetAddresses(); enumInetAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (IOException ex) {
        }
        return null;
    }

    /**
     * 获取SD卡路径，未挂载时返回 null
     *
     * @return SD卡路径
     */
    public static String getExternalStorageDirectory() {
        String sdcard = null;
        // Only the MEDIA_MOUNTED state counts; read-only or removed storage yields null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcard;
    }

    /**
     * 获得设备的密度
     */
    public static float getDensityIndependentPixel(Context context) {
        /**
         *  API 4 返回0.75, 120dpi, low density
         *  可配置为240dpi，比如Samsung Tablet 8.9吋
         *  API 4 返回1.0, 160dpi, medium density
         *  API 4 返回1.5, 240dpi, high density
         */
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 每英吋有多少个像素点
     */
    public static int getDotsPerInch(Context context) {
        // densityDpi is the integer counterpart of density, since density equals densityDpi
        // divided by 160. For example, 240 gives 1.5.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getDeviceSerialNumber(Context context) {
        String serial = "";
        try {
            // Reads SystemProperties.get(String) by reflection and asks for ro.serialno. The
            // method is static, so the Class object passed as receiver is ignored. Any failure,
            // including the class or method being unavailable, leaves the result "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    public static String getAndroidId(Context context) {
        // Delegates to AndroidIdUtils; init stores the result once as androidId.
        return AndroidIdUtils.getAndroidId(context);
    }

    public static int getSimNetworkType(Context context) {
        int simNetworkType = 0;
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the TelephonyManager network type constant when permitted, else 0.
            simNetworkType = tm.getNetworkType();
        }
        return simNetworkType;
    }

    public static int getSimPhoneType(Context context) {
        int simPhoneType = 0;
        if (phoneStatePermitted) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the TelephonyManager phone type constant when permitted, else 0.
            simPhoneType = tm.getPhoneType();
        }
        return simPhoneType;

    }
}
