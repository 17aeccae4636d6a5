package com.calbedor.ums.tasks;

import android.content.Context;

import com.calbedor.ums.UmsAgent;
import com.calbedor.ums.controller.ClientController;

/**
 * Sends every cached file; UmsAgent.onResume waits umsSendInterval from this upload to the next.
 */
public class UploadLogTask extends TaskRunnable
{
	public UploadLogTask(Context context)
	{
		super(context);
	}

	@Override
	protected boolean checkTask()
	{
		return mAppContext != null;
	}

	@Override
	protected void doTask()
	{
		UmsAgent.sLastUploadTime = System.currentTimeMillis();
		ClientController.uploadAllLog(mAppContext);
	}

	/**
	 * Nothing to keep: the records are already in the cache.
	 */
	@Override
	public void cache()
	{
	}
}
