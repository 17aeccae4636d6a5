package com.calbedor.host;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's network infos carry their type names as a device's do ("WIFI", "MOBILE"), which
 * Robolectric's leave null. Registered for every run in robolectric.properties.
 */
@Implements(NetworkInfo.class)
public class DeviceNetworkInfo extends ShadowNetworkInfo {
    @Implementation
    protected String getTypeName() {
        return ConnectivityManager.getNetworkTypeName(getType());
    }
}
