package com.calbedor.ums.objects;

/**
 * The outcome of one post: flag is set when the server took the data.
 */
public class MyMessage
{
	private final boolean flag;

	public MyMessage(boolean flag)
	{
		this.flag = flag;
	}

	public boolean isFlag()
	{
		return flag;
	}
}
