/*
 * Records a page view as a PVInfo. The constructor stamps the end time and copies the caller's
 * parameters. doTask posts the record through EventController.postPVInfo, or cache saves it
 * locally. checkTask needs a context and a non-empty event id, activity and end time.
 */
package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.controller.EventController;
import com.calbedor.ums.objects.PVInfo;

import java.util.HashMap;

public class PVTask extends TaskRunnable
{
	private final String mEventId;
	private final String mActivity;
	private final String mEndTime;

	private final HashMap<String,String> mEventParams;

	public PVTask(final Context context, final String eventId, final String activity,  final HashMap<String,String> eventParams)
	{
		super(context);

		mEventId = eventId;
		mActivity = activity;
		// The time is fixed at construction, so a delay before the task runs does not change the
		// reported time.
		mEndTime = TimeUtil.getPostFormatTime();
		eventParams.remove("eventId");
		eventParams.remove("activity");
		mEventParams = new HashMap<String,String>();
		mEventParams.putAll(eventParams);
		// Only the copy keeps the entries: the caller's map ends up empty. A null map throws at
		// the remove above.
		eventParams.clear();
	}

	@Override
	protected boolean checkTask()
	{
		return mAppContext != null && mEventId != null && !"".equals(mEventId) && mActivity != null && !"".equals(mActivity) && mEndTime!=null && !"".equals(mEndTime);
	}

	@Override
	protected void doTask()
	{
		final PVInfo eventInfo = new PVInfo(mAppContext, mEventId, mActivity, mEndTime, mEventParams);	
		
		EventController.postPVInfo(mAppContext, eventInfo);
	}

	@Override
	public void cache()
	{
		final PVInfo eventInfo = new PVInfo(mAppContext, mEventId, mActivity, mEndTime, mEventParams);
		eventInfo.save();
	}
	
	
}
