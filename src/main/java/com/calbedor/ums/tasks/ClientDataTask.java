/*
 * Sends a client data record at most once per session, as decided by
 * CommonUtil.isNewSessionAndCreateID. doTask posts the record and then uploads all logs, while
 * cache only saves it locally. Both send a location event when UmsConstants.clientLocation is set.
 */
package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.UmsAgent;
import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.PackageUtil;
import com.calbedor.ums.common.UmsConstants;
import com.calbedor.ums.controller.ClientController;
import com.calbedor.ums.objects.ClientDataInfo;

public class ClientDataTask extends TaskRunnable
{
	private final String mInfoId;

	public ClientDataTask(Context context)
	{
		super(context);
		// The id is made once, in the constructor, so doTask and cache build the record with the
		// same id.
		mInfoId = CommonUtil.generateInfoId();
	}

	@Override
	protected boolean checkTask()
	{
		return mAppContext != null;
	}

	@Override
	protected void doTask()
	{
		if (CommonUtil.isNewSessionAndCreateID(mAppContext))
		{
			final ClientDataInfo clientDataInfo = new ClientDataInfo(mAppContext, mInfoId);
			ClientController.postClientDataInfo(mAppContext, clientDataInfo);

			// The log upload runs only in the posting path, after the client record has gone out.
			ClientController.uploadAllLog(mAppContext);

			if (UmsConstants.clientLocation)
			{
				// This path uses a fixed name. cache tries the current activity name first.
				final String activity = "BaseActivity";
				UmsAgent.postEvent(mAppContext, "event_sdk_location_latitude_longitude", activity, "", null);
			}
			
		}
	}

	@Override
	public void cache()
	{
		if (CommonUtil.isNewSessionAndCreateID(mAppContext))
		{
			final ClientDataInfo clientDataInfo = new ClientDataInfo(mAppContext, mInfoId);
			clientDataInfo.save();
			
			if (UmsConstants.clientLocation)
			{
				String activity = PackageUtil.getActivityName(mAppContext);
				// An empty name becomes "BaseActivity". A null name is passed on unchanged,
				// because "".equals(null) is false.
				activity = "".equals(activity) ? "BaseActivity" : activity;
				UmsAgent.postEvent(mAppContext, "event_sdk_location_latitude_longitude", activity, "", null);
			}
			
		}
	}
}
