/*
 * Reads the active network's state and type and the current Wi-Fi SSID from system services;
 * isNetworkAvailable and getNetworkType share activeNetwork, which gives null for a null Context
 * or a missing ConnectivityManager.
 */
package com.calbedor.net.dns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI" on Wi-Fi, else the connected network's type name (e.g. "MOBILE", "ETHERNET"); "" when
     * none is connected.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected, such as one still connecting, counts as none
        // and gives "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Upper-casing normalizes the system's type name, so "mobile" becomes "MOBILE".
        return info.getTypeName() == null ? "" : info.getTypeName().toUpperCase();
    }

    /**
     * The SSID as the system gives it (in quotes), or null.
     */
    public static String getWIFISSID(Context context) {
        // Needs a non-null Context: unlike activeNetwork, this method does not check for null.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }
}
