// Stand-in for the Xiaomi statistics SDK's URL recorder: it logs its switch and filter and records
// nothing.
package com.xiaomi.mistatistic.sdk;

import android.util.Log;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {
    private static final String TAG = "URLStatsRecorder";

    public static void enableAutoRecord() {
        Log.i(TAG, "enableAutoRecord");
    }

    public static void setEventFilter(HttpEventFilter filter) {
        Log.i(TAG, "setEventFilter " + filter);
    }
}
