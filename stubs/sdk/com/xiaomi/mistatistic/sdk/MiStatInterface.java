// Stand-in for the Xiaomi statistics SDK (com.xiaomi.mistatistic.sdk), which can't be had here:
// it logs the settings it is given and uploads nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

public class MiStatInterface {
    private static final String TAG = "MiStatInterface";

    public static void initialize(Context context, String id, String key, String channelName) {
        Log.i(TAG, "initialize " + id + " channel " + channelName);
    }

    public static void setUploadPolicy(int policy, long interval) {
        Log.i(TAG, "setUploadPolicy " + policy + " " + interval);
    }

    public static void enableLog() {
        Log.i(TAG, "enableLog");
    }

    public static void enableExceptionCatcher(boolean enable) {
        Log.i(TAG, "enableExceptionCatcher " + enable);
    }
}
