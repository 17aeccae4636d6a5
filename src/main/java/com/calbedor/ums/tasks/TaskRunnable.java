package com.calbedor.ums.tasks;

import android.content.Context;

/**
 * One unit of work for TaskManager's single thread: posted while the process runs normally,
 * written to the cache once UmsAgent.onKillProcess has cleared sNormal.
 */
public abstract class TaskRunnable implements Runnable
{
	public static boolean sNormal = true;

	protected Context mAppContext;

	public TaskRunnable(Context context)
	{
		mAppContext = context;
	}

	protected abstract boolean checkTask();

	protected abstract void doTask();

	public abstract void cache();

	@Override
	public void run()
	{
		if (checkTask())
		{
			if (sNormal)
			{
				doTask();
			}
			else
			{
				cache();
			}
		}
	}
}
