/*
 * Reads the app's own state from Android: whether its package owns the top activity of the running
 * task, and its installed versionName.
 */
package com.calbedor.net.dns.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class AppUtil
{
	private static final String TAG = "AppUtil";

	/**
	 * Asks for only the most recent task. No task reported means background, and a null context
	 * returns false.
	 */
	public static boolean isBackgroundApp(final Context context)
	{
		boolean isBackground = false;

		if (context == null)
		{
			LogUtil.w(TAG, "context null");

			return false;
		}

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

		if (runningTasks == null || runningTasks.size() <= 0)
		{
			return true;
		}

		ActivityManager.RunningTaskInfo currentActivity = runningTasks.get(0);

		if (!currentActivity.topActivity.getPackageName().equals(context.getPackageName()))
		{
			isBackground = true;
		}

		return isBackground;

	}

	public static String getAppVersion(Context context)
	{
		String version = null;

		if (context == null)
		{
			LogUtil.w(TAG, "context null");

			return version;
		}

		// Any lookup failure is swallowed, so null means either no context or no readable package
		// info.
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			version = pi.versionName;
		}
		catch (Exception e)
		{
			;
		}

		return version;
	}
}
