/*
 * Classifies the device's active network through the system connectivity service.
 * isNetworkAvailable says yes only when an active network exists and reports itself both available
 * and connected. getNetworkType applies the same test, then maps Wi-Fi to one label and mobile
 * subtypes to 2G, 3G or 4G labels. Results are plain string constants rather than enum values. A
 * null context yields false or the unknown label without touching the service.
 */
package com.calbedor.statistics.pv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetUtil {

    /**
     * These are the label strings getNetworkType returns; callers compare results against these
     * constants.
     */
    public static final String NETWORK_TYPE_UNKNOWN = "NETWORK_TYPE_UNKNOWN";
    public static final String NETWORK_TYPE_UNCONNECTED = "NETWORK_TYPE_UNCONNECTED";
    public static final String NETWORK_TYPE_WIFI = "NETWORK_TYPE_WIFI";
    public static final String NETWORK_TYPE_2G = "NETWORK_TYPE_2G";
    public static final String NETWORK_TYPE_3G = "NETWORK_TYPE_3G";
    public static final String NETWORK_TYPE_4G = "NETWORK_TYPE_4G";

    private static final String TAG = "NetUtil";

    public static boolean isNetworkAvailable(Context context) {

        if (context == null) {
            Log.w(TAG, "context null");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and that case falls through
        // to false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            final boolean available = ni.isAvailable();
            final boolean connected = ni.isConnected();
            Log.i(TAG, "available:" + available + " connected:" + connected);
            return available && connected;
        }

        return false;
    }

    public static String getNetworkType(Context context) {

        if (context == null) {
            Log.w(TAG, "context null");
            return NETWORK_TYPE_UNKNOWN;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            return NETWORK_TYPE_UNCONNECTED;
        }

        // A network that is present but not both available and connected, such as one still
        // connecting, counts as unconnected rather than unknown.
        if (!(ni.isAvailable() && ni.isConnected())) {
            return NETWORK_TYPE_UNCONNECTED;
        }

        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }

        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Each listed mobile subtype maps to exactly one generation label. For example, LTE
            // gives the 4G label, EDGE the 2G label and UMTS the 3G label, while any unlisted
            // subtype gives unknown.
            switch (ni.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_TYPE_4G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NETWORK_TYPE_3G;
                // 未能识别的2G
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_TYPE_2G;
                // 未能识别的3G
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORK_TYPE_3G;
                default:
                    return NETWORK_TYPE_UNKNOWN;
            }
        }

        // Connection types other than Wi-Fi and mobile, such as Ethernet, come out as unknown.
        return NETWORK_TYPE_UNKNOWN;
    }
}
