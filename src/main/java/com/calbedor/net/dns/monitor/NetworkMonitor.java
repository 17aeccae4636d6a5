package com.calbedor.net.dns.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells a listener when the connectivity changes (not for the sticky broadcast that registering
 * delivers at once).
 */
public class NetworkMonitor {

    public interface NetworkChangedListener {
        void onNetworkChanged();
    }

    public static void register(Context context, final NetworkChangedListener listener) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    listener.onNetworkChanged();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
