// Stand-in for the Xiaomi statistics SDK (com.xiaomi.mistatistic.sdk), which can't be had here:
// it keeps and logs the settings it is given and uploads nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

public class MiStatInterface {
    private static final String TAG = "MiStatInterface";
    public static String appId, appKey, channel;
    public static int uploadPolicy;
    public static long uploadInterval;
    public static boolean logEnabled, exceptionCatcher;

    public static void initialize(Context context, String id, String key, String channelName) {
        appId = id;
        appKey = key;
        channel = channelName;
        Log.i(TAG, "initialize " + id + " channel " + channelName);
    }

    public static void setUploadPolicy(int policy, long interval) {
        uploadPolicy = policy;
        uploadInterval = interval;
        Log.i(TAG, "setUploadPolicy " + policy + " " + interval);
    }

    public static void enableLog() {
        logEnabled = true;
        Log.i(TAG, "enableLog");
    }

    public static void enableExceptionCatcher(boolean enable) {
        exceptionCatcher = enable;
        Log.i(TAG, "enableExceptionCatcher " + enable);
    }
}
