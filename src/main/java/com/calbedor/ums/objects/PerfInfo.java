/*
 * Describes an SDK performance report of type "sdkInfo" that isValid never rejects.
 * containerJSONObject starts a fresh upload object and calls composeBaseObject. It then writes the
 * six report strings straight onto mUploadJSON rather than onto mObjectJSON.
 */
package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.common.UmsConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfInfo extends BaseInfo
{
	private String mInfos;				// 一些统计信息
	private String mErrors;				// 错误信息
	private String mInventory;			// 盘点信息
	private String mNetworkRequestNum;	// 网络请求数量
	private String mCahceSize;			// 缓存大小
	private String mFlushSceneInfo;		// 场景信息

	/**
	 * Unlike the other record types, this constructor does not build the JSON itself, so the
	 * document exists only once containerJSONObject is called.
	 */
	protected PerfInfo(Context context, String infoId)
	{
		super(context, infoId);
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	protected void containerJSONObject()
	{
		mUploadJSON = new JSONObject();
		try
		{
			composeBaseObject();

			// org.json's put drops null values, so any report field left unset produces no key.
			mUploadJSON.put(UmsConstants.sdkinfos, mInfos);			// 一些统计信息
			mUploadJSON.put(UmsConstants.sdkerros, mErrors);		// 错误信息
			mUploadJSON.put(UmsConstants.sdkinventory, mInventory);		// 盘点信息
			mUploadJSON.put(UmsConstants.networkrequestnum, mNetworkRequestNum);// 网络请求数量
			mUploadJSON.put(UmsConstants.sdkcachesize, mCahceSize);		// 缓存大小
			mUploadJSON.put(UmsConstants.flushsceneinfo, mFlushSceneInfo);	// 场景信息
		}
		catch (JSONException e)
		{
			
		}
	}

	@Override
	public String getInfoType()
	{
		return "sdkInfo";
	}
}
