/*
 * Wraps android.util.Log so that every call is dropped unless the public static flag sLogEnable is
 * true.
 */
package com.calbedor.net.dns.util;

import android.util.Log;

/**
 * The library's debug log, on only while sLogEnable (AHNetConfigs.enableDebugLog sets it).
 */
public class LogUtil {
    public static boolean sLogEnable = false;

    public static void i(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null", which is how callers such as
        // IpUtil log only a throwable.
        if (sLogEnable) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sLogEnable) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sLogEnable) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLogEnable) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (sLogEnable) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogEnable) Log.e(tag, String.valueOf(msg), tr);
    }
}
