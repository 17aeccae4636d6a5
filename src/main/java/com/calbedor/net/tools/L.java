/*
 * Static logging helpers controlled by three public flags. ii is runtime logging: when its flag is
 * on it forwards to the registered listener and to logcat, and when the file flag is on it also
 * writes a timestamped line through FileLogHelper. i, d and e write to logcat only when
 * debugLogEnable is set.
 */
package com.calbedor.net.tools;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class L {
    private static final String tag = "AHNet";

	/**
	 * All three flags start off, so nothing is logged until a caller turns one on.
	 */
	public static boolean runtimeLogEnable = false;
	public static boolean debugLogEnable = false;
	public static boolean runtimeFileLog = false;


	public static void ii(String msg) {
		if (runtimeLogEnable) {
			if (null != mlistener) {
				mlistener.log(msg);
			}
			Log.i(tag, msg);
		}
		if (runtimeFileLog) {
			// 时间格式
			SimpleDateFormat myFmt = new SimpleDateFormat("MM月dd日 HH时mm分ss秒");
			String content = myFmt.format(new Date()) + "->" + msg + "\n";
			FileLogHelper.writeFileLog(content);
		}
	}
	/**
	 * The tag parameter hides the static tag, so logcat uses the caller's tag, while the listener
	 * still receives only the message.
	 */
	public static void ii(String tag, String msg) {
		if (runtimeLogEnable) {
			if (null != mlistener) {
				mlistener.log(msg);
			}
			Log.i(tag, msg);
		}
		if (runtimeFileLog) {
			SimpleDateFormat myFmt = new SimpleDateFormat("MM月dd日 HH时mm分ss秒 E ");
			String content = myFmt.format(new Date()) + msg;
			FileLogHelper.writeFileLog(content);
		}
	}
	public static void i(String msg) {
		if (debugLogEnable) {
			i(tag, msg);
		}
	}
	public static void i(String tag, String msg) {
		if (debugLogEnable) {
			Log.i(tag, msg);
		}
	}
	public static void d(String msg) {
		if (debugLogEnable) {
			d(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if (debugLogEnable) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		if (debugLogEnable) {
			Log.e(tag, msg);
		}
	}

	public interface LogListener {
		void log(String msg);
	}

	/**
	 * Only the ii methods forward to this listener; passing null to the setter stops forwarding.
	 */
	private static LogListener mlistener;
	public static void setonLogListener(LogListener listener) {
		mlistener = listener;
	}

}
