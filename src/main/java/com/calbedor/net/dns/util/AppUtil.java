package com.calbedor.net.dns.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class AppUtil
{
	private static final String TAG = "AppUtil";

	public static boolean isBackgroundApp(final Context context)
	{
		boolean isTheSame = false;

		if (context == null)
		{
			LogUtil.w(TAG, "context null");

			return false;
		}

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> forGroundActivity = mActivityManager.getRunningTasks(1);

		if (forGroundActivity == null || forGroundActivity.size() <= 0)
		{
			return true;
		}

		ActivityManager.RunningTaskInfo currentActivity = forGroundActivity.get(0);

		if (!currentActivity.topActivity.getPackageName().equals(context.getPackageName()))
		{
			isTheSame = true;
		}

		return isTheSame;

	}

	public static String getAppVersion(Context context)
	{
		String version = null;

		if (context == null)
		{
			LogUtil.w(TAG, "context null");

			return version;
		}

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
