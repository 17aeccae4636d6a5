/*
 * Records how long one page stayed open. The task is built when the page pauses and is given the
 * page's start time; the end time is stamped at construction. On the task thread it builds an
 * activity record and posts it, or caches it when the process is being killed.
 */
package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.common.UmsConstants;
import com.calbedor.ums.controller.EventController;
import com.calbedor.ums.objects.BaseInfo;

import org.json.JSONException;

/**
 * The dwell of one page, from UmsAgent.onResume to onPause, as an activityInfo record.
 */
public class TracPageTask extends TaskRunnable
{
	private final String mActivity;
	private final String mPageStartTime;
	private final String mEndTime;

	public TracPageTask(Context context, String activityName, String startTime)
	{
		super(context);
		mActivity = activityName;
		mPageStartTime = startTime;
		// Stamped when the task is built, not when it runs, so a delay on the task thread does not
		// lengthen the page's time.
		mEndTime = TimeUtil.getPostFormatTime();
	}

	@Override
	protected boolean checkTask()
	{
		// A null start time means the page was never resumed, so there is no duration to report.
		return mAppContext != null && mActivity != null && !"".equals(mActivity) && mPageStartTime != null;
	}

	@Override
	protected void doTask()
	{
		EventController.postEventInfo(mAppContext, createInfo());
	}

	@Override
	public void cache()
	{
		createInfo().save();
	}

	private BaseInfo createInfo()
	{
		return new BaseInfo(mAppContext, CommonUtil.generateInfoId())
		{
			{
				// The instance initializer runs after BaseInfo's constructor, so it replaces that
				// constructor's "now" with the page start before composing, e.g. start 12:00:00,
				// end 12:00:30.
				mStartTime = mPageStartTime;
				containerJSONObject();
			}

			@Override
			public boolean isValid()
			{
				// Every page record counts as valid; checkTask has already done the checks.
				return true;
			}

			@Override
			protected void containerJSONObject()
			{
				try
				{
					composeBaseObject();
					// Activity and end time are added after the base fields and before wrapping,
					// so the upload carries them.
					mObjectJSON.put(UmsConstants.activity, mActivity);
					mObjectJSON.put(UmsConstants.endtime, mEndTime);
					composeUploadObject(getInfoType());
				}
				catch (JSONException e)
				{
					LogUtil.printError("UMS_TracPageTask", "JSONException: " + e.getMessage(), e);
				}
			}

			@Override
			public String getInfoType()
			{
				return UmsConstants.TYPE_POST_ACTIVITY_INFO;
			}
		};
	}
}
