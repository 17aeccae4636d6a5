/*
 * Battery and location values are pushed in through setChargeElecity, setBatteryStatus and
 * updateLatAndLong. They are kept in static fields, shared across the process and starting as "".
 * Every other value is read from the system on each call.
 */
package com.calbedor.ums.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Phone and device facts for the records. Each read that needs a permission or hardware the
 * device lacks (a TV has no phone) gives null or "" instead of failing.
 */
public class PhoneUtil {

    public static String sElectricity = "";
    public static String sChargeStatus = "";
    public static String sLatitude = "";
    public static String sLongitude = "";

    public static void setChargeElecity(int level, int scale) {
        // Percent by integer division: level 57 of scale 100 gives "57", level 3 of scale 5 gives
        // "60" and 2 of 3 gives "66". A scale of 0 or less gives "" instead of dividing by zero.
        sElectricity = scale > 0 ? String.valueOf(level * 100 / scale) : "";
    }

    public static void setBatteryStatus(int status) {
        // Stores the raw status code as text, with no mapping to words.
        sChargeStatus = String.valueOf(status);
    }

    @SuppressWarnings("MissingPermission")
    public static void updateLatAndLong(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network fix is tried first and GPS only if it has none; both are last-known
            // fixes, which may be old.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // With no fix, or on an exception such as a missing location permission, the earlier
            // coordinates stay as they were.
            if (location != null) {
                sLatitude = String.valueOf(location.getLatitude());
                sLongitude = String.valueOf(location.getLongitude());
            }
        } catch (Exception e) {
            LogUtil.printError("UMS_PhoneUtil_updateLatAndLong", "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * The phone's IMEI or MEID; null without a phone or READ_PHONE_STATE.
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static String getDeviceId(Context context) {
        try {
            // A missing permission throws SecurityException and a null manager throws
            // NullPointerException; both give null.
            return getTelephony(context).getDeviceId();
        } catch (Exception e) {
            LogUtil.printError("UMS_PhoneUtil_getDeviceId", "Exception: " + e.getMessage());
            return null;
        }
    }

    public static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    @SuppressWarnings("MissingPermission")
    public static String getIMSI(Context context) {
        try {
            return getTelephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return CommonUtil.getThirdDeviceId(context);
    }

    public static String getOperator(Context context) {
        try {
            // Any exception gives "" here, while getDeviceId and getIMSI give null.
            return getTelephony(context).getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalMacAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        // Either a null WifiInfo or a null MAC gives "".
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getWifiSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : info.getSSID();
    }

    public static String getWifiBSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? "" : info.getBSSID();
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels, e.g. "1920*1080".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * "WIFI", "MOBILE", ... or "" when not connected.
     */
    public static String getNetwork(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that exists but is not yet connected also gives "".
            return info == null || !info.isConnected() ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo getWifiInfo(Context context) {
        try {
            // The WifiManager comes from the application context; any exception gives null, which
            // the callers above turn into "".
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
