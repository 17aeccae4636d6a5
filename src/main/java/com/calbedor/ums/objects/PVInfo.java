/*
 * Builds one page-view or event record from a caller's argument map and turns it into the JSON to
 * upload. The constructor first pulls the reserved keys out of the map: the info id, content id,
 * log type and the six referrer ids. initData then records the event and landing-page state.
 * initMap spreads the remaining entries over the indexed custom fields or a catch-all JSON object.
 * containerJSONObject writes everything into mObjectJSON. Landing-page state is shared with every
 * other record through static fields of UmsConstants, which each new record reads and may reset.
 */
package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.UmsAgent;
import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.UmsConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PVInfo extends BaseInfo
{
	private String mCustArgv;			// 所有自定义参数，JSON
	private String mCustArgv1;		// 自定义参数1
	private String mCustArgv2;		// 自定义参数2
	private String mCustArgv3;		// 自定义参数3
	private String mCustArgv4;		// 自定义参数4
	private String mCustArgv5;		// 自定义参数5
	private String mCustArgv6;		// 自定义参数6
	private String mCustArgv7;		// 自定义参数7
	private String mCustArgv8;		// 自定义参数8
	private String mCustArgv9;		// 自定义参数9
	private String mCustArgv10;	// 自定义参数10
	private String mEventId;			// PV页面，或者特定事件的标识
	private String mActivity;		// 当前节点名称
	private String mEndTime;		// 页面结束时间
	private String mContentId;		// 内容的id
	private String mLogType;		// 页面间跳转流程中，id|type
	/**
	 * Written as the log category of every record this class builds; nothing in this class changes
	 * it.
	 */
	private String mLogCategory = "pvlog";	// 日志类别

	/**
	 * Copied from UmsConstants.sIsLandPage when the record is built, so only the first record
	 * after that flag is raised carries a value above zero.
	 */
	private int mIsLandPage;					// 是否是落地页
	private String mLandPageInfo;					// 落地页信息
	
	private String mRefOutUrl;						// 第三方落地页
	
	// 所有PV或者事件，都必须判断pv或者event落在了哪个区域；
	private String mRefPVEventId;					// 该PV或者事件是通过哪个PV或者事件落地的
	private String mRefPVContentId;					// 该PV或者事件是通过哪个PV或者事件落地的
	private String mRefPVMessId;					// 该PV或者事件是通过哪个PV或者事件落地的
	private String mRefClickEventId;				// 该PV或事件是通过哪个区域落地的
	private String mRefClickContentId;				// 该PV或事件是通过哪个区域落地的
	private String mRefClickMessId;				    // 该PV或事件是通过哪个区域落地的

	/**
	 * Collects map entries whose key has no '#' after its first character; its text form becomes
	 * mCustArgv.
	 */
	private JSONObject mCustArgsObject = new JSONObject();

	/**
	 * 构造函数
	 * 
	 */
	public PVInfo(Context context, String eventId, String activity, String endTime, HashMap<String, String> argsMap)
	{
		// argsMap must not be null, because it is read here before initMap's null check. The
		// reserved keys are removed from the caller's own map, so the caller sees that map shrink
		// after this call.
		super(context, argsMap.get("infoId"));

		mContentId = argsMap.get("contentId");
		mLogType = argsMap.get("logtype");
		mRefPVEventId = argsMap.get(UmsAgent.REF_PV_EVENT_ID_KEY);
		mRefPVContentId = argsMap.get(UmsAgent.REF_PV_CONTENT_ID_KEY);
		mRefPVMessId = argsMap.get(UmsAgent.REF_PV_MESS_ID_KEY);
		mRefClickEventId = argsMap.get(UmsAgent.REF_CLICK_EVENT_ID_KEY);
		mRefClickContentId = argsMap.get(UmsAgent.REF_CLICK_CONTENT_ID_KEY);
		mRefClickMessId = argsMap.get(UmsAgent.REF_CLICK_MESS_ID_KEY);

		// Removing the reserved keys here keeps initMap from copying them into cust_argv a second
		// time.
		argsMap.remove("infoId");
		argsMap.remove("contentId");
		argsMap.remove("logtype");
		argsMap.remove(UmsAgent.REF_PV_EVENT_ID_KEY);
		argsMap.remove(UmsAgent.REF_PV_CONTENT_ID_KEY);
		argsMap.remove(UmsAgent.REF_PV_MESS_ID_KEY);
		argsMap.remove(UmsAgent.REF_CLICK_EVENT_ID_KEY);
		argsMap.remove(UmsAgent.REF_CLICK_CONTENT_ID_KEY);
		argsMap.remove(UmsAgent.REF_CLICK_MESS_ID_KEY);
		
		initData(context, eventId, activity, endTime);
		initMap(argsMap);
		
		// Runs last because it reads every field the two calls above fill in, including
		// mStartTime, which initMap may set.
		containerJSONObject();
	}

	/**
	 * 初始化PV的基本信息
	 * 
	 */
	private void initData(Context context, String eventId, String activity, String endTime)
	{
		mEventId = eventId;
		mActivity = activity;
		mEndTime = endTime;
		mRefOutUrl = CommonUtil.getOutRefUrl(context);
		
		mIsLandPage = UmsConstants.sIsLandPage;
		mLandPageInfo = UmsConstants.sLandPageInfo;
		// Example: if sIsLandPage is 1 and sLandPageInfo is "A" when a record with event id "home"
		// is built, this record stores 1 and "A". The flag then drops to 0 and sLandPageInfo
		// becomes "home", so later records store 0 and "home" until the flag is raised again.
		if (UmsConstants.sIsLandPage > 0)
		{
			UmsConstants.sIsLandPage = 0;
			UmsConstants.sLandPageInfo = eventId;
		}
	}

	/**
	 * 数据挨个映射到对应的字段，对于未定义的键值对，放在字段cust_argv中，JSON格式。
	 * 
	 */
	private void initMap(HashMap<String, String> argsMap)
	{
		if (argsMap != null && !argsMap.isEmpty())
		{
			String key = "";
			String val = "";
			Iterator<Map.Entry<String, String>> ite = argsMap.entrySet().iterator();

			while (ite.hasNext())
			{
				Map.Entry<String, String> entry = ite.next();
				key = entry.getKey();
				val = entry.getValue();

				// #后面的数字表示参数索引（0为开始时间，1-10为自定义参数）；不含#的键值对放入cust_argv
				int pos = key.indexOf('#');
				// Only a '#' past the first character counts. "#3" has pos 0 and goes into
				// cust_argv, while "title#3" fills mCustArgv3. "x#12" parses but hits default and
				// is dropped. "x#a" and "x#1#2" fail to parse, are logged and are dropped.
				if (pos > 0)
				{
					try
					{
						int argindex = Integer.parseInt(key.substring(pos + 1));
						switch (argindex)
						{
							case 0:
								mStartTime = val;
								break;
							case 1:
								mCustArgv1 = val;
								break;
							case 2:
								mCustArgv2 = val;
								break;
							case 3:
								mCustArgv3 = val;
								break;
							case 4:
								mCustArgv4 = val;
								break;
							case 5:
								mCustArgv5 = val;
								break;
							case 6:
								mCustArgv6 = val;
								break;
							case 7:
								mCustArgv7 = val;
								break;
							case 8:
								mCustArgv8 = val;
								break;
							case 9:
								mCustArgv9 = val;
								break;
							case 10:
								mCustArgv10 = val;
								break;
							default:
								break;
						}
					}
					catch (NumberFormatException e1)
					{
						LogUtil.printError("UMS_PostObjectEvent_PostObjEvent", "参数索引转换错误，#后存在非数字字符", e1);
					}
					catch (Exception e)
					{
						LogUtil.printError("UMS_PostObjectEvent_PostObjEvent", "Exception: " + e.getMessage(), e);
					}
				}
				else
				{
					try
					{
						mCustArgsObject.put(key, val);
					}
					catch (JSONException e)
					{
						LogUtil.printError("UMS_PVInfo_initMap", "Exception: " + e.getMessage(), e);
					}
				}
				
				// Rebuilt after every entry, so it reflects all non-indexed entries seen so far.
				// With only indexed keys it becomes "{}", and with an empty map it stays null.
				mCustArgv = mCustArgsObject.toString();
			}
		}
	}

	@Override
	public boolean isValid()
	{
		// A record is usable only when a start time came in, which in this class happens only
		// through an args key with index 0; a missing value or the string "0" rejects it.
		return mStartTime == null || "0".equals(mStartTime) ? false : true;
	}

	@Override
	protected void containerJSONObject()
	{
		// 生成PV类型文档
		mUploadJSON = new JSONObject();
		try
		{
			// Called first; the page-view fields below are then added to mObjectJSON.
			composeBaseObject();

			// With org.json, putting a null value removes the key, so any reserved key absent from
			// the args map is left out of the document rather than sent as null.
			mObjectJSON.put(UmsConstants.logcategory, mLogCategory);			// pvlog
			mObjectJSON.put(UmsConstants.ref_url, mRefOutUrl);					// 第三方落地页
			mObjectJSON.put(UmsConstants.is_landpage, mIsLandPage);				// 是否是落地页
			mObjectJSON.put(UmsConstants.landpage_info, mLandPageInfo);			// 落地页信息
			mObjectJSON.put(UmsConstants.ref_click_event_id, mRefClickEventId);		// 该PV或事件是通过哪个区域落地的
			mObjectJSON.put(UmsConstants.ref_click_content_id, mRefClickContentId);	// 该PV或事件是通过哪个区域落地的
			mObjectJSON.put(UmsConstants.ref_click_message_id, mRefClickMessId);	// 该PV或事件是通过哪个区域落地的

			mObjectJSON.put(UmsConstants.ref_pv_event_id, mRefPVEventId);		// 该PV或者事件是通过哪个PV或者事件落地的
			mObjectJSON.put(UmsConstants.ref_pv_content_id, mRefPVContentId);	// 该PV或者事件是通过哪个PV或者事件落地的
			mObjectJSON.put(UmsConstants.ref_pv_message_id, mRefPVMessId);		// 该PV或者事件是通过哪个PV或者事件落地的

			mObjectJSON.put(UmsConstants.log_type, mLogType);			// id|type
			mObjectJSON.put(UmsConstants.activity, mActivity);			// 当前节点名称
			mObjectJSON.put(UmsConstants.eventid, mEventId);			// PV页面，或者特定事件的标识
			mObjectJSON.put(UmsConstants.endtime, mEndTime);			// 页面结束时间
			mObjectJSON.put(UmsConstants.content_id, mContentId);		// 内容ID

			mObjectJSON.put(UmsConstants.custargv1, mCustArgv1);		// 自定义参数1
			mObjectJSON.put(UmsConstants.custargv2, mCustArgv2);		// 自定义参数2
			mObjectJSON.put(UmsConstants.custargv3, mCustArgv3);		// 自定义参数3
			mObjectJSON.put(UmsConstants.custargv4, mCustArgv4);		// 自定义参数4
			mObjectJSON.put(UmsConstants.custargv5, mCustArgv5);		// 自定义参数5
			mObjectJSON.put(UmsConstants.custargv6, mCustArgv6);		// 自定义参数6
			mObjectJSON.put(UmsConstants.custargv7, mCustArgv7);		// 自定义参数7
			mObjectJSON.put(UmsConstants.custargv8, mCustArgv8);		// 自定义参数8
			mObjectJSON.put(UmsConstants.custargv9, mCustArgv9);		// 自定义参数9
			mObjectJSON.put(UmsConstants.custargv10, mCustArgv10);		// 自定义参数10
			mObjectJSON.put(UmsConstants.cust_argv, mCustArgv);			// 所有自定义参数，JSON
			
			// The type name passed here matches the value getInfoType returns.
			composeUploadObject("eventInfo");
		}
		catch (JSONException e)
		{
			LogUtil.printError("UMS_AssembJSONObj_getEventJSONObj", "JSONException: " + e.getMessage(), e);
		}
	}

	@Override
	public String getInfoType()
	{
		return "eventInfo";
	}
}
