// Stand-in for the Xiaomi statistics SDK's URL recorder: it keeps and logs its switch and filter
// and records nothing.
package com.xiaomi.mistatistic.sdk;

import android.util.Log;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {
    private static final String TAG = "URLStatsRecorder";
    public static boolean autoRecord;
    public static HttpEventFilter eventFilter;

    public static void enableAutoRecord() {
        autoRecord = true;
        Log.i(TAG, "enableAutoRecord");
    }

    public static void setEventFilter(HttpEventFilter filter) {
        eventFilter = filter;
        Log.i(TAG, "setEventFilter " + filter);
    }
}
