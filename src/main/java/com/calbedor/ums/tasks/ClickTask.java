/*
 * Records a click or show event. The constructors gather the event id, page, end time and a
 * parameter map that carries the ids of the current PV as reference. On the task thread, doTask
 * builds a DurationInfo and posts it through EventController, and cache writes it straight to the
 * cache. The category is "showlog" when an info type is given and "clicklog" otherwise. Show
 * events also get showtype and showid fields.
 */
package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.UmsAgent;
import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.common.UmsConstants;
import com.calbedor.ums.controller.EventController;
import com.calbedor.ums.objects.DurationInfo;

import java.util.HashMap;

import org.json.JSONException;

/**
 * A click ("clicklog") or, with an info type and id, a show ("showlog") event. The PV it happened
 * on is its reference PV.
 */
public class ClickTask extends TaskRunnable
{
	private final String mEventId;
	private final String mActivity;
	private final String mEndTime;
	private final String mShowType;
	private final String mShowId;

	/**
	 * Final fields filled by the constructors; each createInfo reads them again, so a record can
	 * be built more than once.
	 */
	private final HashMap<String,String> mEventParams = new HashMap<String,String>();

	public ClickTask(Context context, String messId, String eventId, String activity, String contentJson, HashMap<String,String> params,
					 String curPvEventId, String curPvContentId, String curPvMessId, String logType)
	{
		// Passes null type and id, so the record's category is "clicklog".
		this(context, messId, eventId, activity, contentJson, params, curPvEventId, curPvContentId, curPvMessId, null, null);
		// Put after delegation, so this log type overrides any EVENT_LOG_TYPE key the caller
		// passed in params.
		mEventParams.put(UmsAgent.EVENT_LOG_TYPE, logType);
	}

	public ClickTask(Context context, String messId, String eventId, String activity, String contentJson, HashMap<String,String> params,
					 String curPvEventId, String curPvContentId, String curPvMessId, String infoType, String infoId)
	{
		super(context);
		mEventId = eventId;
		mActivity = activity;
		mShowType = infoType;
		mShowId = infoId;
		// Taken when the task is built, so it is the time of the event rather than of the post.
		mEndTime = TimeUtil.getPostFormatTime();
		// The fixed keys go in first, so entries in params with the same keys replace them.
		mEventParams.put(UmsAgent.EVENT_INFO_ID_KEY, messId);
		mEventParams.put(UmsAgent.EVENT_CONTENT_ID_KEY, contentJson);
		mEventParams.put(UmsAgent.REF_PV_EVENT_ID_KEY, curPvEventId);
		mEventParams.put(UmsAgent.REF_PV_CONTENT_ID_KEY, curPvContentId);
		mEventParams.put(UmsAgent.REF_PV_MESS_ID_KEY, curPvMessId);
		if (params != null)
		{
			mEventParams.putAll(params);
		}
	}

	@Override
	protected boolean checkTask()
	{
		// A task failing this check is neither posted nor cached, because TaskRunnable.run skips
		// both.
		return mAppContext != null && mEventId != null && !"".equals(mEventId) && mActivity != null && !"".equals(mActivity);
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

	private DurationInfo createInfo()
	{
		// Passes a copy, so the task's own map is never handed to the record.
		DurationInfo eventInfo = new DurationInfo(mAppContext, mEventId, mActivity, mEndTime, new HashMap<String,String>(mEventParams),
				mShowType == null ? "clicklog" : "showlog");
		if (mShowType != null)
		{
			try
			{
				// Adds the fields to the object that getObjectJSON returns; a null showid removes
				// that key under org.json rules.
				eventInfo.getObjectJSON().put(UmsConstants.showtype, mShowType).put(UmsConstants.showid, mShowId);
			}
			catch (JSONException e)
			{
				LogUtil.printError("UMS_ClickTask", "JSONException: " + e.getMessage(), e);
			}
		}
		return eventInfo;
	}
}
