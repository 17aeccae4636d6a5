/*
 * Holds one real-time record for a named category and can send it by itself. The constructor
 * copies the arguments and start time, then builds a flat JSON document from the device and app
 * fields plus a topicdata object holding the arguments. post sends that document to a URL ending
 * in the category and reports whether the call succeeded.
 */
package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.JSONUtil;
import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.NetworkUitlity;
import com.calbedor.ums.common.UmsConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeInfo extends BaseInfo
{
	private HashMap<String, String> mParams;
	private String mCategory;

	public RealTimeInfo(Context context, String infoId, String category, HashMap<String, String> argsMap, String startTime)
	{
		super(context, infoId);
		mCategory = category;
		// A copy is kept so later changes to the caller's map do not alter this record; argsMap
		// must not be null, as putAll would throw.
		mParams = new HashMap<String, String>();
		mParams.putAll(argsMap);
		// Set before containerJSONObject because composeBaseObject writes it under the key
		// starttime.
		mStartTime = startTime;
		containerJSONObject();
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public boolean post()
	{
		boolean flag = true;
		try
		{
			// debugMode picks between the two base URLs. For category "click" the address is the
			// chosen base followed directly by "click", with no separator added here.
			String realDataUrl = (UmsConstants.debugMode ? UmsConstants.preUrl : UmsConstants.preUrlHttps) + mCategory;

			// These three identifying values are passed to postHttpSimple separately from the JSON
			// body.
			HashMap<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("appkey", CommonUtil.getAppKey(mContext));
			argsMap.put("sdk_version", CommonUtil.getSdkVersion(mContext));
			argsMap.put("autoid", CommonUtil.getAutoId(mContext));

			MyMessage message = NetworkUitlity.postHttpSimple(realDataUrl, mUploadJSON.toString(), argsMap);
			// Success needs a non-null reply whose flag is set. Any exception, including one while
			// building the request, turns the result into false.
			flag = message != null && message.isFlag();
		}
		catch (Exception e)
		{
			flag = false;
		}

		return flag;
	}

	@Override
	protected void containerJSONObject()
	{
		mUploadJSON = new JSONObject();
		try
		{
			// Builds mObjectJSON from scratch; topicdata is then added, and mObjectJSON itself,
			// not a wrapper, becomes mUploadJSON. If a JSONException occurs, mUploadJSON stays the
			// empty object created above.
			composeBaseObject();

			// 实时数据参数放在topicdata字段中
			mObjectJSON.put("topicdata", JSONUtil.MapToJSON(mParams));

			// mObjectJSON即为最终的提交格式文档
			mUploadJSON = mObjectJSON;
		}
		catch (JSONException e)
		{
			LogUtil.printError("UMS_AssembJSONObj_getEventJSONObj", "JSONException: " + e.getMessage(), e);
		}
	}

	/**
	 * Overridden to build a flat object with fixed key names. A new mObjectJSON is created on each
	 * call, so no field from an earlier build survives, and org.json's put omits null fields.
	 */
	@Override
	protected void composeBaseObject() throws JSONException
	{
		// 先定义好json对象的初始内容；
		mObjectJSON = new JSONObject();

		// 基本属性
		mObjectJSON.put("userid", mUserId);				// 用户id
		mObjectJSON.put("uvar", mUserVar);			// 用户变量
		mObjectJSON.put("deviceid", mDeviceID);			// 设备编号
		mObjectJSON.put("platform", mPlatform);			// 平台
		mObjectJSON.put("os_version", mOsVersion);		// 系统版本
		mObjectJSON.put("language", mLanguage);			// 语言
		mObjectJSON.put("resolution", mResolution);		// 分辨率
		mObjectJSON.put("devicename", mDeviceName);		// 设备名称
		mObjectJSON.put("network", mNetwork);			// 网络环境
		mObjectJSON.put("isjailbroken", mIsJailBroken);	// 是否越狱
		mObjectJSON.put("thirddeviceid", mThirdDeviceId);// 第三方DeviceID
		mObjectJSON.put("macaddress", mMacAddress);		// MAC地址

		mObjectJSON.put("latitude", mLatitude);			// 纬度
		mObjectJSON.put("longitude", mLongitude);		// 经度
		mObjectJSON.put("operator", mOperator);			// 手机运营商
		mObjectJSON.put("idfv", mIdfv);					// idfv
		mObjectJSON.put("imsi", mImsi);					// IMSI
		mObjectJSON.put("local", mLocalZone);		// 时区
		mObjectJSON.put("bluetooth", mBluetooth);		// 蓝牙
		mObjectJSON.put("chargestatus", mChargeStatus);	// 充电状态
		mObjectJSON.put("electricity", mElectricity);	// 电池量
		mObjectJSON.put("landscape", mLandscape);		// 是否横屏
		mObjectJSON.put("headset", mHeadset);			// 耳机是否插入
		mObjectJSON.put("wifissid", mWifissid);			// WifiSSID
		mObjectJSON.put("wifibssid", mWifibssid);		// WifiMAC
		mObjectJSON.put("appkey", mAppKey);				// appKey
		mObjectJSON.put("version", mVersion);			// 版本
		mObjectJSON.put("channelid", mChannelId);		// 渠道号

		mObjectJSON.put("notificationtype", mNotificationType);	// 消息推送类型
		mObjectJSON.put("sdk_version", mSdkVersion);		// SDK版本
		mObjectJSON.put("no", mMessNo);					// 消息编号
		mObjectJSON.put("starttime", mStartTime);		// 开始时间
		mObjectJSON.put("messageid", mInfoId);			// 消息id
		mObjectJSON.put("sessionid", mSessionId);		// 会话id
		mObjectJSON.put("baseexpanded", mBaseExpanded);	// 通用扩展字段
	}

	@Override
	public String getInfoType()
	{
		// 表明这个parameter传递的是那种类型的数据
		return "nowInfo";
	}

	public String getCategory()
	{
		return mCategory;
	}
}
