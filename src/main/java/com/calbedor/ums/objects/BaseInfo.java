/*
 * Base of every record the agent sends. The constructor snapshots user, device, app, session and
 * phone state, stamps a start time and takes the next number from the shared
 * UmsConstants.umsIncreNo counter. A subclass's containerJSONObject builds the record: it calls
 * composeBaseObject, adds its own fields to mObjectJSON, then calls composeUploadObject to wrap
 * it. post must come after that, because it sends mUploadJSON. Callers fall back to save, which
 * hands the whole object to the cache, when post reports failure.
 */
package com.calbedor.ums.objects;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.calbedor.ums.common.CacheUtil;
import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.NetworkUitlity;
import com.calbedor.ums.common.PhoneUtil;
import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.common.UmsConstants;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record: the device, app and session fields every record carries, filled when it is built,
 * plus what the subclass adds in containerJSONObject. mObjectJSON is the record; mUploadJSON wraps
 * it for a post in the shape CacheUtil.readCache gives the cache.
 */
public abstract class BaseInfo
{
	/**
	 * Kept for post and save, which run after construction.
	 */
	protected Context mContext;
	/**
	 * Sent as the record's messageid.
	 */
	protected String mInfoId;
	/**
	 * Stamped at construction; a subclass may replace it before composing, as TracPageTask does
	 * with the page's start time.
	 */
	protected String mStartTime;
	/**
	 * Null until composeBaseObject runs.
	 */
	protected JSONObject mObjectJSON;
	/**
	 * Null until composeUploadObject runs; post dereferences it, so composing must come first.
	 */
	protected JSONObject mUploadJSON;

	protected String mUserId;
	protected String mUserVar;
	protected String mDeviceID;
	protected String mSubDeviceId;
	protected String mPlatform;
	protected String mOsVersion;
	protected String mLanguage;
	protected String mResolution;
	protected String mDeviceName;
	protected String mNetwork;
	/**
	 * Always "0" as set by the constructor.
	 */
	protected String mIsJailBroken;
	protected String mThirdDeviceId;
	protected String mMacAddress;
	protected String mLatitude;
	protected String mLongitude;
	protected String mOperator;
	/**
	 * Not assigned in this class, like mBluetooth, mHeadset, mNotificationType and mBaseExpanded;
	 * unless a subclass sets them they stay null.
	 */
	protected String mIdfv;
	protected String mImsi;
	protected String mLocalZone;
	protected String mBluetooth;
	protected String mChargeStatus;
	protected String mElectricity;
	protected String mLandscape;
	protected String mHeadset;
	protected String mWifissid;
	protected String mWifibssid;
	protected String mAppKey;
	protected String mVersion;
	protected String mChannelId;
	protected String mNotificationType;
	protected String mSdkVersion;
	/**
	 * Sequence number taken from the process-wide counter; it orders records made in one run.
	 */
	protected long mMessNo;
	protected String mSessionId;
	protected String mBaseExpanded;

	public BaseInfo(Context context, String infoId)
	{
		mContext = context;
		mInfoId = infoId;
		mStartTime = TimeUtil.getPostFormatTime();
		// Post-increment: this record gets the current counter and the next record gets one more,
		// e.g. 7 then 8.
		mMessNo = UmsConstants.umsIncreNo++;

		mUserId = CommonUtil.getUserIdentifier(context);
		mUserVar = CommonUtil.getUserVars(context);
		mDeviceID = CommonUtil.getDeviceID(context);
		mSubDeviceId = CommonUtil.getSubDeviceId(context);
		mThirdDeviceId = CommonUtil.getThirdDeviceId(context);
		mMacAddress = CommonUtil.getLocalMacAddress(context);
		mSessionId = CommonUtil.getSessionID(context);
		mAppKey = CommonUtil.getAppKey(context);
		mVersion = CommonUtil.getAppVersion(context);
		mChannelId = CommonUtil.getChannelId(context);
		mSdkVersion = CommonUtil.getSdkVersion(context);

		mPlatform = "android";
		mOsVersion = Build.VERSION.RELEASE;
		// Manufacturer and model joined by a space.
		mDeviceName = Build.MANUFACTURER + " " + Build.MODEL;
		mLanguage = Locale.getDefault().getLanguage();
		mLocalZone = TimeZone.getDefault().getID();
		mIsJailBroken = "0";
		// "1" only for landscape; portrait and undefined orientations give "0".
		mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "1" : "0";
		mResolution = PhoneUtil.getResolution(context);
		mNetwork = PhoneUtil.getNetwork(context);
		mOperator = PhoneUtil.getOperator(context);
		mImsi = PhoneUtil.getIMSI(context);
		mWifissid = PhoneUtil.getWifiSSID(context);
		mWifibssid = PhoneUtil.getWifiBSSID(context);
		// Location, charge status and battery level are read from PhoneUtil's static fields as
		// they stand, not queried now.
		mLatitude = PhoneUtil.sLatitude;
		mLongitude = PhoneUtil.sLongitude;
		mChargeStatus = PhoneUtil.sChargeStatus;
		mElectricity = PhoneUtil.sElectricity;
	}

	public abstract boolean isValid();

	protected abstract void containerJSONObject();

	public abstract String getInfoType();

	protected void composeBaseObject() throws JSONException
	{
		// A fresh object each call, so composing again discards fields added after the previous
		// compose.
		mObjectJSON = new JSONObject();
		mObjectJSON.put(UmsConstants.userid, mUserId);
		mObjectJSON.put(UmsConstants.uvar, mUserVar);
		mObjectJSON.put(UmsConstants.deviceid, mDeviceID);
		mObjectJSON.put(UmsConstants.subdeviceid, mSubDeviceId);
		mObjectJSON.put(UmsConstants.platform, mPlatform);
		mObjectJSON.put(UmsConstants.os_version, mOsVersion);
		mObjectJSON.put(UmsConstants.language, mLanguage);
		mObjectJSON.put(UmsConstants.resolution, mResolution);
		mObjectJSON.put(UmsConstants.devicename, mDeviceName);
		mObjectJSON.put(UmsConstants.network, mNetwork);
		mObjectJSON.put(UmsConstants.isJailBroken, mIsJailBroken);
		mObjectJSON.put(UmsConstants.thirddeviceid, mThirdDeviceId);
		mObjectJSON.put(UmsConstants.mac_address, mMacAddress);
		mObjectJSON.put(UmsConstants.latitude, mLatitude);
		mObjectJSON.put(UmsConstants.longitude, mLongitude);
		mObjectJSON.put(UmsConstants.operator, mOperator);
		// org.json removes a key when put with a null value, so fields still null here, such as
		// idfv, are absent from the record.
		mObjectJSON.put(UmsConstants.idfv, mIdfv);
		mObjectJSON.put(UmsConstants.imsi, mImsi);
		mObjectJSON.put(UmsConstants.local, mLocalZone);
		mObjectJSON.put(UmsConstants.bluetooth, mBluetooth);
		mObjectJSON.put(UmsConstants.chargestatus, mChargeStatus);
		mObjectJSON.put(UmsConstants.electricity, mElectricity);
		mObjectJSON.put(UmsConstants.landscape, mLandscape);
		mObjectJSON.put(UmsConstants.headset, mHeadset);
		mObjectJSON.put(UmsConstants.wifissid, mWifissid);
		mObjectJSON.put(UmsConstants.wifibssid, mWifibssid);
		mObjectJSON.put(UmsConstants.appkey, mAppKey);
		mObjectJSON.put(UmsConstants.version, mVersion);
		mObjectJSON.put(UmsConstants.channelid, mChannelId);
		mObjectJSON.put(UmsConstants.notificationtype, mNotificationType);
		mObjectJSON.put(UmsConstants.sdk_version, mSdkVersion);
		// Put as a number, unlike the string fields around it.
		mObjectJSON.put(UmsConstants.no, mMessNo);
		mObjectJSON.put(UmsConstants.starttime, mStartTime);
		mObjectJSON.put(UmsConstants.messageid, mInfoId);
		mObjectJSON.put(UmsConstants.sessionid, mSessionId);
		mObjectJSON.put(UmsConstants.baseexpand, mBaseExpanded);
	}

	/**
	 * {appkey, uploadtime, type: [record]}, the shape of one cache file's upload.
	 */
	protected void composeUploadObject(String type) throws JSONException
	{
		mUploadJSON = new JSONObject();
		mUploadJSON.put(UmsConstants.appkey, mAppKey);
		// The upload time is when the wrapper is built, not when the post happens.
		mUploadJSON.put(UmsConstants.uploadtime, TimeUtil.getPostFormatTime());
		// The record goes into a one-element array under the type name, the same shape a cache
		// file's upload has.
		mUploadJSON.put(type, new JSONArray().put(mObjectJSON));
	}

	public boolean post()
	{
		// A post that fails is reported only through the message's flag.
		MyMessage message = NetworkUitlity.postUploadData(mContext, mUploadJSON.toString());
		return message.isFlag();
	}

	public void save()
	{
		CacheUtil.saveInfoToCache(mContext, this);
	}

	public JSONObject getObjectJSON()
	{
		return mObjectJSON;
	}
}
