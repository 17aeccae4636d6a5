/*
 * Wraps each android.util.Log level so output appears only while AHClientConfig reports debug
 * mode, which is checked again on every call.
 */
package com.calbedor.tvautohome.utils;

import android.util.Log;

import com.calbedor.tvautohome.common.AHClientConfig;

/**
 * android.util.Log, written only while AHClientConfig is in debug mode.
 */
public class LogUtil {

    private static boolean on() {
        return AHClientConfig.getInstance().isDebug();
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (on()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on()) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (on()) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (on()) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (on()) Log.e(tag, String.valueOf(msg), tr);
    }
}
