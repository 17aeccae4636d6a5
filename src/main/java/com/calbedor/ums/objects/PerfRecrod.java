package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.common.CommonUtil;

/**
 * Keeps an sdkInfo record in the cache at each page pause.
 */
public class PerfRecrod
{
	private static final PerfRecrod sPerfRecrod = new PerfRecrod();

	public static PerfRecrod getInstance()
	{
		return sPerfRecrod;
	}

	public void save(Context context)
	{
		PerfInfo perfInfo = new PerfInfo(context.getApplicationContext(), CommonUtil.generateInfoId());
		perfInfo.containerJSONObject();
		perfInfo.save();
	}
}
