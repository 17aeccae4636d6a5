/*
 * Posts a real-time record built from a category, parameters and a start time stamped at
 * construction. cache is empty, so this task keeps nothing locally.
 */
package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.objects.RealTimeInfo;

import java.util.HashMap;

public class RealTimeTask extends TaskRunnable
{
	private final String mInfoId;
	private final String mCategory;
	
	private final HashMap<String,String> mParams;
	private final String mStartTime;

	public RealTimeTask(final Context context, final String infoId, final String category, final HashMap<String,String> params)
	{
		super(context);
		mInfoId = infoId;
		mCategory = category;
		mParams = new HashMap<String,String>();
		// The map is copied, so later changes by the caller do not reach the record. Unlike in the
		// event tasks, the caller's map is left intact here.
		mParams.putAll(params);
		mStartTime = TimeUtil.getPostFormatTime();
	}



	@Override
	protected boolean checkTask()
	{
		// mInfoId is not checked and may be null when it is passed on.
		return mAppContext != null && mCategory!=null && !"".equals(mCategory);
	}

	@Override
	protected void doTask()
	{
		final RealTimeInfo realTimeInfo = new RealTimeInfo(mAppContext, mInfoId, mCategory, mParams, mStartTime);
		realTimeInfo.post();
	}

	@Override
	public void cache()
	{
	}
	
}
