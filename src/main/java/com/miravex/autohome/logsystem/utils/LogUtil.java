/*
 * Wraps android.util.Log so that the log system's messages are dropped unless sLogEnable is true.
 */
package com.miravex.autohome.logsystem.utils;

import android.util.Log;

/**
 * The log system's own log switch: AHLogSystem.enableDebugLog sets sLogEnable.
 */
public class LogUtil {
	/**
	 * Off by default, so nothing is logged until something sets it.
	 */
	public static boolean sLogEnable = false;

	public static void i(String tag, String msg) {
		if (sLogEnable) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sLogEnable) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sLogEnable) {
			Log.e(tag, msg, tr);
		}
	}
}
