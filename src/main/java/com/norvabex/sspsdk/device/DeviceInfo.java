/*
 * Reads device, network and app details on demand for ad requests; nothing is cached, so every
 * getter queries the system again. Context-based values are read through the context that
 * ContextProvider returns at the moment of the call, and Build values come straight from the
 * platform. Getters that can hit a missing permission or missing data fall back to empty strings.
 * There is a single instance, but getClientVersion is static and can be called without it.
 */
package com.norvabex.sspsdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.norvabex.sspsdk.util.ContextProvider;

import java.util.Locale;

/** What the ad request says about the device and the app, read through the app's context. */
public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The context is looked up on each use rather than stored in the object.
     */
    private static Context context() {
        return ContextProvider.getContext();
    }

    /** The app's version name, "" when it has none. */
    public static String getClientVersion() {
        try {
            String name = context().getPackageManager()
                    .getPackageInfo(context().getPackageName(), 0).versionName;
            // A null versionName and a missing package both become "", so callers never receive
            // null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getPackageName() {
        return context().getPackageName();
    }

    public String getAppName() {
        // loadLabel returns a CharSequence, and String.valueOf turns it into a String.
        return String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public String getBrand() {
        return Build.BRAND;
    }

    /** "wifi", "mobile", "other", or "none" when offline. */
    public String getNetworkType() {
        ConnectivityManager manager =
                (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. Both that case and a
        // network that is not yet connected count as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any other transport, such as TYPE_ETHERNET, is reported as "other".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCpuAbi() {
        // The first entry is the most preferred ABI; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** "" when the app may not read it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            TelephonyManager manager =
                    (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getImei();
            // A null IMEI also becomes "", just like a denied permission.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        WifiInfo info = wifiInfo();
        // Empty only when WifiInfo could not be read; otherwise the platform's value is returned
        // unchanged.
        return info == null ? "" : info.getMacAddress();
    }

    /** Percent. */
    public int getBatteryLevel() {
        BatteryManager manager = (BatteryManager) context().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge on a 0–100 scale.
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public String getModel() {
        return Build.MODEL;
    }

    /** The screen's density, e.g. 2.0 for xhdpi. */
    public float getQuality() {
        return context().getResources().getDisplayMetrics().density;
    }

    /** "widthxheight" in pixels. */
    public String getResolution() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // For example, a screen 1080 pixels wide and 2340 high gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** The connected Wi-Fi's SSID without quotes, "" when not on Wi-Fi or not readable. */
    public String getWifiName() {
        WifiInfo info = wifiInfo();
        // The platform wraps the SSID in double quotes; every quote is removed, so a quoted Home
        // becomes Home.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Shared by the MAC and SSID getters. A SecurityException becomes null, and both getters read
     * null as "".
     */
    private static WifiInfo wifiInfo() {
        try {
            WifiManager manager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
