/*
 * Maps the active connection to one of the network drawables, using the Wi-Fi signal strength when
 * on Wi-Fi.
 */
package com.calbedor.tvautohome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calbedor.tvautohome.R;

public class SettingUtils {
    /**
     * Ordered weakest to strongest. Its length is the number of levels asked of
     * calculateSignalLevel, which then returns 0 to 3 as a direct index, so 3 picks wifi_level_4.
     */
    private static final int[] WIFI_LEVELS = {R.drawable.wifi_level_1, R.drawable.wifi_level_2,
            R.drawable.wifi_level_3, R.drawable.wifi_level_4};

    /**
     * The icon of the current connection: no network, a wired one, or the Wi-Fi signal in four
     * levels.
     */
    public static int getWifiLevel(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return R.drawable.network_none;
        }
        // Any connected type other than Wi-Fi, mobile included, gets the wired icon.
        if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            return R.drawable.network_wired;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return WIFI_LEVELS[WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), WIFI_LEVELS.length)];
    }
}
