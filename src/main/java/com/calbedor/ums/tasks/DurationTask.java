/*
 * Records a timed event as a "timelog" DurationInfo. The constructor stamps the end time and takes
 * its own copy of the caller's parameters. doTask then posts the record through EventController,
 * or cache saves it locally. checkTask requires a context and a non-empty event id, activity and
 * end time.
 */
package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.controller.EventController;
import com.calbedor.ums.objects.DurationInfo;

import java.util.HashMap;

public class DurationTask extends TaskRunnable
{
	private final String mEventId;
	private final String mActivity;
	private final String mEndTime;

	private final HashMap<String,String> mEventParams;

	public DurationTask(final Context context, final String eventId, final String activity,  final HashMap<String,String> eventParams)
	{
		super(context);

		mEventId = eventId;
		mActivity = activity;
		// The end time is taken when the task is built, not when it runs, so any wait before it
		// runs does not shift the time.
		mEndTime = TimeUtil.getPostFormatTime();
		// The eventId and activity keys are removed from the params because those values travel in
		// their own fields.
		eventParams.remove("eventId");
		eventParams.remove("activity");
		mEventParams = new HashMap<String,String>();
		mEventParams.putAll(eventParams);
		// The caller's map is emptied after the copy, so the caller loses its entries. A null map
		// throws NullPointerException at the first remove.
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
		final DurationInfo eventInfo = new DurationInfo(mAppContext, mEventId, mActivity, mEndTime, mEventParams, "timelog");
		EventController.postEventInfo(mAppContext, eventInfo);
	}

	@Override
	public void cache()
	{
		final DurationInfo eventInfo = new DurationInfo(mAppContext, mEventId, mActivity, mEndTime, mEventParams, "timelog");
		eventInfo.save();
	}
}
