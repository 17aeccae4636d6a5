/*
 * Routes UMS messages to Log.d or Log.e and drops each one unless UmsConstants.debugMode is set;
 * the flag is read on each call, so switching it takes effect at once.
 */
package com.calbedor.ums.common;

import android.util.Log;

/**
 * UMS log output, printed only in debug mode (UmsAgent.setDebug).
 */
public class LogUtil {

    public static void printLog(String tag, String msg) {
        if (UmsConstants.debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void printError(String tag, String msg) {
        if (UmsConstants.debugMode) {
            Log.e(tag, msg);
        }
    }

    public static void printError(String tag, String msg, Throwable tr) {
        if (UmsConstants.debugMode) {
            Log.e(tag, msg, tr);
        }
    }
}
