// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had
// here: it keeps and logs the settings and events it is given and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    /** Each event as "id:label" or "id:{k=v, ...}", oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static boolean catchUncaughtExceptions;

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaughtExceptions = enable;
        Log.i(TAG, "setCatchUncaughtExceptions " + enable);
    }

    public static void onEvent(Context context, String eventId, String label) {
        keep(eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        keep(eventId + ":" + map);
    }

    private static void keep(String event) {
        EVENTS.add(event);
        Log.i(TAG, "onEvent " + event);
    }
}
