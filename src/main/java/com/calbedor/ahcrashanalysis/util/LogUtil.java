/*
 * Forwards each log call to android.util.Log with the same tag, message and throwable, but only
 * while sLogEnable is set; otherwise the call does nothing.
 */
package com.calbedor.ahcrashanalysis.util;

import android.util.Log;

/**
 * Crash analysis log output, printed only after AHCrashAnalysis.enableDebugLog(true).
 */
public class LogUtil {

	/**
	 * Public and unsynchronized; it is read on every call.
	 */
	public static boolean sLogEnable = false;

	public static void d(String tag, String msg) {
		if (sLogEnable) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (sLogEnable) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (sLogEnable) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (sLogEnable) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sLogEnable) Log.e(tag, msg, tr);
	}
}
