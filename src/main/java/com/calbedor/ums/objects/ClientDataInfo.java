/*
 * Builds and posts the device and app description at session start; the constructor composes the
 * record, so it can be posted or saved straight away.
 */
package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.UmsConstants;

import org.json.JSONException;

/**
 * The device and app description sent once at the start of each session.
 */
public class ClientDataInfo extends BaseInfo
{
	public ClientDataInfo(Context context, String infoId)
	{
		super(context, infoId);
		// Composing here, after super has filled every field, is what lets post and save work
		// right after construction.
		containerJSONObject();
	}

	@Override
	public boolean isValid()
	{
		// No field is required, so every client record counts as valid.
		return true;
	}

	@Override
	protected void containerJSONObject()
	{
		try
		{
			composeBaseObject();
			// A JSONException in either step is logged; the upload object may then be missing, and
			// post would fail on it.
			composeUploadObject(getInfoType());
		}
		catch (JSONException e)
		{
			LogUtil.printError("UMS_ClientDataInfo", "JSONException: " + e.getMessage(), e);
		}
	}

	@Override
	public String getInfoType()
	{
		return UmsConstants.TYPE_POST_CLIENT_DATA;
	}
}
