package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.UmsConstants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * An event record built like a PV record, under its own log category ("timelog" for durations).
 */
public class DurationInfo extends PVInfo
{
	public DurationInfo(Context context, String eventId, String activity, String endTime, HashMap<String, String> argsMap, String logCategory)
	{
		super(context, eventId, activity, endTime, argsMap);
		try
		{
			// The upload object holds this same JSON object, so it carries the category too.
			mObjectJSON.put(UmsConstants.logcategory, logCategory);
		}
		catch (JSONException e)
		{
			LogUtil.printError("UMS_DurationInfo", "JSONException: " + e.getMessage(), e);
		}
	}
}
