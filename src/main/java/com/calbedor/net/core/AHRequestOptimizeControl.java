/*
 * Turns a bundled properties asset into per-URL request delays and runs delayed tasks on a single
 * background handler thread. init resets state, records the start time and preload keys, and loads
 * the delays. getUrlDelayTime then matches URLs against them until restoreTime milliseconds after
 * init; after that every delay is zero. postDelayed drops tasks until init has created the
 * handler.
 */
package com.calbedor.net.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.calbedor.net.dns.util.LogUtil;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Random;

public class AHRequestOptimizeControl {

	public static final String TAG = AHRequestOptimizeControl.class.getSimpleName();
	private static HashMap<String, Integer> mUrlDelayTimes = new HashMap<String, Integer>();
	private static HashSet<String> mPreloadKeys = new HashSet<String>();
	private static double mPreloadCount = 0;
	private static Random mRandom = new Random();
	private static long mStartTime;
	private static int mRestoreTime;
	private static HandlerThread mHandlerThread = new HandlerThread("AHRequestOptimize");
	private static Handler mHandler;
	private static final String PROPERTIES = "AHRequestOptimizeControl.properties";

	private static void clear() {
		mPreloadCount = 0;
		mUrlDelayTimes.clear();
		mPreloadKeys.clear();
	}

	public static void postDelayed(Runnable r, long delayMillis) {
		if (mHandler != null) {
			mHandler.postDelayed(r, delayMillis);
		}
	}

	public static void init(Context context, int restoreTime, String... preloadKeys) {

		clear();

		// Only the first init starts the thread, because starting a Thread twice throws
		// IllegalThreadStateException.
		if (mHandler == null) {
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
		}

		mRestoreTime = restoreTime;
		mStartTime = System.currentTimeMillis();

		for (String s : preloadKeys) {
			mPreloadKeys.add(s);
		}

		try (InputStream inputStream = context.getAssets().open(PROPERTIES)) {
			Properties p = new Properties();
			p.load(inputStream);
			Enumeration<?> e = p.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Values are in seconds, so a property of 1.5 is stored as 1500 ms; a value that
				// fails to parse ends the loop but keeps the entries already loaded.
				int value = (int) (Double.valueOf(p.getProperty(key)) * 1000);
				LogUtil.d(TAG, "key = " + key + " value = " + value);
				mUrlDelayTimes.put(key, value);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getUrlDelayTime(String url) {
		if (isDelayOff(url)) {
			return 0;
		}

		int value = 0;
		String key = url;
		// Keys match as case-insensitive substrings, and when several match, the last one in
		// HashMap order wins; with no match, key stays the URL and value stays 0.
		for (String s : mUrlDelayTimes.keySet()) {
			if (url.toLowerCase().contains(s.toLowerCase())) {
				key = s;
				value = mUrlDelayTimes.get(s);
			}
		}

		if (mPreloadKeys.contains(key)) {
			mPreloadCount++;
			double act = mPreloadCount / 6d;
			int baseTime = 8000;
			int reduce = 2500;
			int randomTime = 150;
			if (act > 1d) {
				// This applies from the seventh preload call on: a count of 7 gives act 1.17,
				// which is truncated to 1, so the delay is 2500 + 8000 + 0..4 × 150, between 10500
				// and 11100 ms.
				value = (int) act * reduce + baseTime + mRandom.nextInt(5) * randomTime;
			}
		}

		LogUtil.d(TAG, "getUrlDelayTime key = " + key + " value = " + value);
		return value;
	}

	private static boolean isDelayOff(String url) {
		if (TextUtils.isEmpty(url) || mUrlDelayTimes.size() == 0 || ((System.currentTimeMillis() - mStartTime) > mRestoreTime)) {
			return true;
		}
		else {
			return false;
		}
	}
}
