/*
 * A static analytics front end that records page views (PVs), clicks, show events, timed events
 * and H5 (WebView) requests, then queues each record as a task on the TaskManager queue. PV begin
 * calls store the open PV in a shared map, and the matching PV end turns a snapshot of it into a
 * PVTask. Timed events are held per activity and event until postEventEnd queues a DurationTask.
 * Every record carries reference data from shared maps: the current and previous PV, and the last
 * click or show since the latest PV. onResume and onPause time each page, refresh battery and
 * location, and trigger uploads; onKillProcess caches whatever is still open.
 */
package com.calbedor.ums;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.JSONUtil;
import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.PhoneUtil;
import com.calbedor.ums.common.TimeUtil;
import com.calbedor.ums.common.UmsConstants;
import com.calbedor.ums.common.UrlUtil;
import com.calbedor.ums.objects.PerfRecrod;
import com.calbedor.ums.tasks.ClickTask;
import com.calbedor.ums.tasks.ClientDataTask;
import com.calbedor.ums.tasks.DurationTask;
import com.calbedor.ums.tasks.PVTask;
import com.calbedor.ums.tasks.RealTimeTask;
import com.calbedor.ums.tasks.TaskRunnable;
import com.calbedor.ums.tasks.TracPageTask;
import com.calbedor.ums.tasks.UploadLogTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and methods are static, and the private constructor prevents instances, so every
 * caller in the process shares the same PV, event and page maps.
 */
public class UmsAgent {


    /* UMS PV统计 KEY */
    public static final String EVENT_ACTIVITY_KEY = "activity";
    public static final String EVENT_EVENT_ID_KEY = "eventId";
    public static final String EVENT_CONTENT_ID_KEY = "contentId";

    public static final String EVENT_INFO_ID_KEY = "infoId";
    /**
     * The start time is stored under this exact key, suffix included, so anything that reads the
     * start back from these maps must use the same string.
     */
    public static final String EVENT_START_TIME_KEY = "startTime#0";

    public static final String EVENT_LOG_TYPE = "logtype";

    /**
     * Holds the parsed parameters of the last H5 PV whose end has not been posted yet; its "cur"
     * entry is that PV's eventId. It stays null until the first H5 PV, and the next PV begin
     * consumes and clears it.
     */
    private static HashMap<String,String> mLastH5PVParams = null;

    /**
     * Time in milliseconds of the last battery and location refresh in onResume. It starts at 0,
     * so the first onResume refreshes unless sUpdateInterval is larger than the current epoch
     * time.
     */
    private static long sReceiverCheckTime = 0;//last check sReceiverCheckTime

    /**
     * Set when the class loads; onResume only uploads once umsSendInterval milliseconds have
     * passed since this value, and this class only reads it.
     */
    public static long sLastUploadTime = System.currentTimeMillis();

    /**
     * 当前PV的生命周期数据，用于记录PV的停留时长：map包含
     * infoId:消息标识符
     * eventId:页面标识符
     * activity:当前页面标识符
     * contentId:内容标识符
     * logtype:日志类型
     * startTime:开始时间
     * refPVEventId:上个页面PV事件标识符
     * refPVContentId:上个页面内容标识符
     */
    private static HashMap<String,String> mPVTimeAndParams = new HashMap<String,String>();

    /**
     * 记录已开始但未结束的非PV事件，用于记录事件的持续时长：key="UMS_" + activity + "_" + eventId
     *          eventId:事件标识符
     *          activity:当前页面标识符
     *          contentId:内容标识符
     *          startTime:开始时间
     *          refPVEventId:当前PV的事件标识符
     *          refPVContentId:当前PV的内容标识符
     */
    private static HashMap<String,HashMap<String,String>> mEventTimeAndParams = new HashMap<String,HashMap<String,String>>();

    /**
     * Maps an activity's simple class name to the formatted time it resumed. onResume fills an
     * entry and onPause consumes it, so two instances of the same activity class share one entry.
     */
    private static HashMap<String,String> mPageTimes = new HashMap<String, String>();


    public static String REF_PV_EVENT_ID_KEY = "refPVEventId";
    public static String REF_PV_CONTENT_ID_KEY = "refPVContentId";
    public static String REF_PV_MESS_ID_KEY = "refPVMessId";

    public static String CUR_PV_EVENT_ID_KEY = "curPVEventId";
    public static String CUR_PV_CONTENT_ID_KEY = "curPVContentId";
    public static String CUR_PV_MESS_ID_KEY = "curPVMessId";

    public static String REF_CLICK_EVENT_ID_KEY = "refClickEventId";
    public static String REF_CLICK_CONTENT_ID_KEY = "refClickContentId";
    public static String REF_CLICK_MESS_ID_KEY = "refClickMessId";

    /**
     * Holds the current PV and the PV before it. The static block seeds every key with "" so that
     * reads before the first PV give "" rather than null.
     */
    private static HashMap<String,String> mRefPVInfo = new HashMap<String,String>();
    private static HashMap<String,String> mRefClickInfo = new HashMap<String,String>();
    static {
        mRefPVInfo.put(REF_PV_EVENT_ID_KEY,"");
        mRefPVInfo.put(REF_PV_CONTENT_ID_KEY,"");
        mRefPVInfo.put(REF_PV_MESS_ID_KEY,"");
        mRefPVInfo.put(CUR_PV_EVENT_ID_KEY,"");
        mRefPVInfo.put(CUR_PV_CONTENT_ID_KEY,"");
        mRefPVInfo.put(CUR_PV_MESS_ID_KEY,"");

        mRefClickInfo.put(REF_CLICK_EVENT_ID_KEY,"");
        mRefClickInfo.put(REF_CLICK_CONTENT_ID_KEY,"");
        mRefClickInfo.put(REF_CLICK_MESS_ID_KEY,"");
    }

    private UmsAgent(){

    }

    /**
     * <p>
     *     获取当前SessionId
     * </p>
     *
     * @param context
     * @return sessionid 当前session­Id
     */
    public static String getSessionId(Context context){
        return CommonUtil.getSessionID(context);
    }


    /**
     * <p>
     * 完成一次实时事件统计
     * </p>
     * @param context
     * @param eventId
     * @param params
     */
    public static void realTimeStatistics(Context context,String eventId,HashMap<String,String> params){
        // Each real-time event gets a freshly generated infoId, so two calls never share one.
        String infoId = CommonUtil.generateInfoId();

        // The application context is passed so that the queued task does not keep the calling
        // activity reachable.
        TaskRunnable task = new RealTimeTask(context.getApplicationContext(),infoId,eventId,params);
        TaskManager.getInstance().addTask(task);
    }


    /**
     * <p>
     * 绑定当前session­的用户唯一标识
     * </p>
     * @param context
     * @param uid
     * @param userVars
     */
    public static String bindUserIdentifier(Context context,String uid,HashMap<String,String> userVars){
        // "0" is the value returned for rejected input; otherwise the result comes from
        // CommonUtil.
        String sessionId = "0";
        if (context == null){ //参数有问题
            return sessionId;
        }
        if (uid == null || "".equals(uid)){ //在没有用户标识的情况下，绑定变量其实也直接忽略
            return sessionId;
        }

        //绑定变量
        JSONObject json = new JSONObject();
        // Copies each entry into JSON; if one put fails, for example on a null key, it is logged
        // and the remaining entries are still copied.
        if (userVars != null && userVars.size()>0){
            Iterator<Map.Entry<String,String>> iter = userVars.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry<String,String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                try {
                    json.put(key,val);
                } catch (JSONException e) {
                    LogUtil.printError("UmsAgent_bindUserIdentifier","params json error");
                }
            }
        }
        //保存变量
        CommonUtil.bindUserVars(context,json.toString());

        return CommonUtil.bindUserIdentifier(context,uid);
    }


    /**
     * <p>
     * 绑定当前session的触发渠道
     * </p>
     * @param context
     * @param channelId
     */
    public static String bindChannel(Context context,String channelId){
        if (context == null){ //参数有问题
            return "0";
        }
        // A null or empty channelId binds nothing and returns "0", the same as a null context.
        if (channelId != null && !"".equals(channelId)){
            return CommonUtil.bindChannelId(context,channelId);
        }
        return "0";
    }


    /**
     * <p>
     * 绑定当前session的来源URL
     * </p>
     * @param context
     * @param url
     */
    public static String bindOutRef(Context context,String url){
        return CommonUtil.bindOutRefUrl(context,url);
    }



    /**
     * <p>
     *     获取当前PV的消息Id
     * </p>
     * @param context
     * @return
     */
    public static String getCurPVId(Context context){
        // The static block always creates this key, so before the first PV this returns the seeded
        // "".
        if (mRefPVInfo != null && mRefPVInfo.containsKey(CUR_PV_MESS_ID_KEY)){
            return mRefPVInfo.get(CUR_PV_MESS_ID_KEY);
        }
        return "";
    }


    public static void postClientData(Context context){
        //清空PV信息
        UmsConstants.sIsLandPage = 1;
        UmsConstants.sLandPageInfo = "";
        mRefPVInfo.put(REF_PV_EVENT_ID_KEY,"");
        mRefPVInfo.put(REF_PV_CONTENT_ID_KEY,"");
        mRefPVInfo.put(REF_PV_MESS_ID_KEY,"");
        mRefPVInfo.put(CUR_PV_EVENT_ID_KEY,"");
        mRefPVInfo.put(CUR_PV_CONTENT_ID_KEY,"");
        mRefPVInfo.put(CUR_PV_MESS_ID_KEY,"");

        mRefClickInfo.put(REF_CLICK_EVENT_ID_KEY,"");
        mRefClickInfo.put(REF_CLICK_CONTENT_ID_KEY,"");
        mRefClickInfo.put(REF_CLICK_MESS_ID_KEY,"");

        //提交客户端数据任务
        TaskRunnable task = new ClientDataTask(context);
        TaskManager.getInstance().addTask(task);
    }


    public static void uploadLog(Context context){
        TaskRunnable task = new UploadLogTask(context.getApplicationContext());
        TaskManager.getInstance().addTask(task);
    }



    /**
     *
     * 记录页面访问量
     * @param context
     * @param eventId
     * @param activity
     * @param contentId
     * @param params
     */
    @Deprecated
    public static void postPVBegin(Context context, String eventId, String activity, String contentId, HashMap<String, String> params){
        //处理上一个webview的PV结束情况
        if (mLastH5PVParams != null && mLastH5PVParams.size()>0){//有上次的page-end未调用
            String h5EventId = "";
            if (mLastH5PVParams.containsKey("cur")){
                h5EventId = mLastH5PVParams.get("cur");
            }

            // Without a "cur" entry the eventId is "", which only matches a current PV whose
            // eventId is also "".
            postPVEnd(context,h5EventId,"WebView" );
            mLastH5PVParams.clear();
        }

        postPVBeginCommon(context,eventId,activity,null,params,"app");
    }


    /**
     * Same flow as the deprecated overload, but the contents map is serialized into the PV's
     * content field.
     */
    public static void postPVBegin(Context context, String eventId, String activity, HashMap<String,String> contents, HashMap<String, String> params){
        //处理上一个webview的PV结束情况
        if (mLastH5PVParams != null && mLastH5PVParams.size()>0){//有上次的page-end未调用
            String h5EventId = "";
            if (mLastH5PVParams.containsKey("cur")){
                h5EventId = mLastH5PVParams.get("cur");
            }

            postPVEnd(context,h5EventId,"WebView" );
            mLastH5PVParams.clear();
        }

        LogUtil.printLog("UMS_UmsAgent_postPVBegin","postPVBegin: " + activity + " ** " + eventId);
        postPVBeginCommon(context,eventId,activity,contents,params,"app");
    }


    public static void postPVEnd(Context context,String eventId,String activity){
        LogUtil.printLog("UMS_UmsAgent_postPVEnd","postPVEnd: " + activity + " ** " + eventId);
        // Works on a snapshot, because the next PV begin clears and refills mPVTimeAndParams while
        // the task may still be queued.
        HashMap<String,String> timeAndParams = new HashMap<String, String>();
        timeAndParams.putAll(mPVTimeAndParams);

        //判断从beginPV和endPV是否一致
        if (timeAndParams != null && eventId.equals(timeAndParams.get(EVENT_EVENT_ID_KEY))){
            TaskRunnable task = new PVTask(context.getApplicationContext(),eventId,activity,timeAndParams);
            TaskManager.getInstance().addTask(task);
        }
    }


    /**
     * 记录一般点击类事件,点击等，只要一次post即可
     * @param context
     * @param eventId
     * @param activity
     */
    @Deprecated
    public static void postEvent(Context context, String eventId, String activity){
        postEvent(context,eventId,activity,"",null);
    }


    /**
     * 记录一般点击类事件,点击等，只要一次post即可
     * @param context
     * @param eventId
     * @param activity
     * @param params
     */
    @Deprecated
    public static void postEvent(Context context, String eventId, String activity, HashMap<String, String> params){
        postEvent(context,eventId,activity,"",params);
    }


    /**
     * 记录一般点击类事件,点击等，只要一次post即可  暂时不对contentId入库
     * @param context
     * @param eventId
     * @param activity
     * @param contentId
     * @param params
     */
    @Deprecated
    public static void postEvent(Context context, String eventId, String activity, String contentId,HashMap<String, String> params){
        postEventCommon(context,eventId,activity,null,params,"app");
    }


    /**
     *
     * 记录一般点击类事件,点击等，只要一次post即可
     * @param context
     * @param eventId
     * @param activity
     * @param contents
     * @param params
     */
    public static void postEvent(Context context, String eventId, String activity,HashMap<String,String> contents, HashMap<String, String> params){
        // Delegates with logType "app"; the event also becomes the ref click of the next PV.
        postEventCommon(context,eventId,activity,contents,params,"app");
    }

    /**
     *
     * 记录展现事件,展现类事件，只要一次post即可
     * @param context
     * @param eventId
     * @param activity
     * @param contents
     * @param params
     */
    public static void postEventShow(Context context, String eventId, String activity,HashMap<String,String> contents, HashMap<String, String> params,String infoType,String infoId){
        // Works like postEventCommon, but passes infoType and infoId to the ClickTask in place of
        // a logType. It also updates the click refs, so the next PV records this show as its ref
        // click.
        String messId = CommonUtil.generateInfoId();
        String contentJson = JSONUtil.MapToJSON(contents);
        //保存当前信息到ref信息用于下次PV记录和Click记录使用
        updateRefClickInfo(eventId,contentJson,messId);
        TaskRunnable task = new ClickTask(context.getApplicationContext(),messId,eventId,activity,contentJson,params,
                mRefPVInfo.get(CUR_PV_EVENT_ID_KEY),
                mRefPVInfo.get(CUR_PV_CONTENT_ID_KEY),
                mRefPVInfo.get(CUR_PV_MESS_ID_KEY),
                infoType,infoId);
        TaskManager.getInstance().addTask(task);
    }

    /**
     * 记录一般非PV类的事件开始
     * @param context
     * @param eventId
     * @param activity
     * @param contentId  资源id
     * @param params
     */

    @Deprecated
    public static void postEventBegin(Context context,String eventId,String activity,String contentId,HashMap<String, String> params){
        LogUtil.printLog("UMS_UmsAgent_postEventBegin","postEventBegin: " + activity + " ** " + eventId);
        // Unlike the newer overload, contentId is stored as given rather than as JSON built from a
        // map.
        String messId = CommonUtil.generateInfoId();
        HashMap<String,String> timeAndParams = new HashMap<String, String>();
        timeAndParams.put(EVENT_INFO_ID_KEY,messId);
        timeAndParams.put(EVENT_EVENT_ID_KEY,eventId);
        timeAndParams.put(EVENT_ACTIVITY_KEY,activity);
        timeAndParams.put(EVENT_CONTENT_ID_KEY,contentId);
        timeAndParams.put(EVENT_START_TIME_KEY, TimeUtil.getPostFormatTime());
        timeAndParams.put(REF_PV_EVENT_ID_KEY,mRefPVInfo.get(CUR_PV_EVENT_ID_KEY));
        timeAndParams.put(REF_PV_CONTENT_ID_KEY,mRefPVInfo.get(CUR_PV_CONTENT_ID_KEY));
        timeAndParams.put(REF_PV_MESS_ID_KEY,mRefPVInfo.get(CUR_PV_MESS_ID_KEY));
        // Caller params are merged last, so a param named "eventId" or "startTime#0" overrides the
        // value built above.
        if(params != null && params.size()>0){
            timeAndParams.putAll(params);
        }

        //key = "UMS_" + activity + "_" + eventId
        String key = getEventKey(activity,eventId);
        mEventTimeAndParams.put(key,timeAndParams);
    }


    /**
     * Returns Object's identity hash; it adds no behavior, since the class has no instances
     * outside itself.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public static void postEventBegin(Context context,String eventId,String activity,HashMap<String,String> contents, HashMap<String, String> params){
        LogUtil.printLog("UMS_UmsAgent_postEventBegin","postEventBegin: " + activity + " ** " + eventId);
        String messId = CommonUtil.generateInfoId();
        // The contents map is serialized to JSON and stored as the event's content field.
        String contentJson = JSONUtil.MapToJSON(contents);

        HashMap<String,String> timeAndParams = new HashMap<String, String>();
        timeAndParams.put(EVENT_INFO_ID_KEY,messId);
        timeAndParams.put(EVENT_EVENT_ID_KEY,eventId);
        timeAndParams.put(EVENT_ACTIVITY_KEY,activity);
        timeAndParams.put(EVENT_CONTENT_ID_KEY,contentJson);
        timeAndParams.put(EVENT_START_TIME_KEY, TimeUtil.getPostFormatTime());
        timeAndParams.put(REF_PV_EVENT_ID_KEY,mRefPVInfo.get(CUR_PV_EVENT_ID_KEY));
        timeAndParams.put(REF_PV_CONTENT_ID_KEY,mRefPVInfo.get(CUR_PV_CONTENT_ID_KEY));
        timeAndParams.put(REF_PV_MESS_ID_KEY,mRefPVInfo.get(CUR_PV_MESS_ID_KEY));
        // As in the other overload, caller params can override the fixed keys because they are
        // merged last.
        if(params != null && params.size()>0){
            timeAndParams.putAll(params);
        }

        //key = "UMS_" + activity + "_" + eventId
        String key = getEventKey(activity,eventId);
        mEventTimeAndParams.put(key,timeAndParams);
    }


    public static void postEventEnd(Context context,String eventId,String activity){
        LogUtil.printLog("UMS_UmsAgent_postEventEnd","postEventEnd: " + activity + " ** " + eventId);
        // Must build the key from the same activity and eventId as the begin call; an end without
        // a matching begin does nothing.
        String key = getEventKey(activity,eventId);
        //判断是否有对应的事件开始记录
        if (mEventTimeAndParams.containsKey(key)){
            // The task gets its own copy, and the entry is removed afterward, so a second end for
            // the same key queues nothing.
            HashMap<String,String> timeAndParams = new HashMap<String, String>();
            timeAndParams.putAll(mEventTimeAndParams.get(key));

            TaskRunnable task = new DurationTask(context.getApplicationContext(),eventId,activity,timeAndParams);
            TaskManager.getInstance().addTask(task);
            mEventTimeAndParams.remove(key);
        }
    }

    /**
     * 自动记录H5的事件统计
     * @param context
     * @param url  H5页面发出的统计请求地址
     */
    public static void postEventH5(Context context,String url){
        // Any exception, including a null url failing at contains, is caught and logged, so H5
        // reporting never throws to the caller.
        try{
            // Any url containing the substring "altype=pv" is treated as a PV; all other urls are
            // treated as events.
            if (url.contains("altype=pv")){

                //处理上一个webview的PV结束情况
                if (mLastH5PVParams != null && mLastH5PVParams.size()>0){//有上次的page-end未调用
                    String h5EventId = "";
                    if (mLastH5PVParams.containsKey("cur")){
                        h5EventId = mLastH5PVParams.get("cur");
                    }

                    postPVEnd(context,h5EventId,"WebView" );
                    mLastH5PVParams.clear();
                }

                HashMap<String,String > params = UrlUtil.parseH5Url(url);

                // The "cur" parameter becomes the PV eventId, with activity "WebView" and logType
                // "h5"; all parsed params are merged into the PV map.
                if (params != null && params.containsKey("cur")){
                    String h5EventId = params.get("cur");
                    postPVBeginCommon(context,h5EventId,"WebView",null, params,"h5");
                    // Remembers this H5 PV so that the next PV begin, from the app or H5, can post
                    // its end first.
                    if(mLastH5PVParams != null ){
                        mLastH5PVParams.clear();
                    }else{
                        mLastH5PVParams = new HashMap<String, String>();
                    }
                    mLastH5PVParams.putAll(params);
                }

            }else{

                HashMap<String,String > params = UrlUtil.parseH5Url(url);

                // The "reqType" parameter becomes the eventId; a url without it records nothing.
                if (params != null && params.containsKey("reqType")){
                    String h5EventId = params.get("reqType");
                    postEventCommon(context,h5EventId,"WebView", null, params,"h5");
                }
            }
        }catch (Exception e){
            LogUtil.printError("UmsAgent_postEventH5","Exception: "+ e.getMessage());
        }
    }

    /**
     * 页面恢复时调用，必要时开启新的session并开始统计当前页
     * @param context 当前页面的context
     */
    public static void onResume(Context context) {
        if (context != null){
            long curTime = System.currentTimeMillis();

            // Battery and location are refreshed at most once per sUpdateInterval milliseconds,
            // measured across all activities.
            if ((curTime - sReceiverCheckTime) > UmsConstants.sUpdateInterval){
                //registerReceiver()传null,仅仅返回Intent,不去注册。
                Intent iBatteryStatus = context.getApplicationContext().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // A missing level or scale reads as 0, and that value is passed on as-is to
                // PhoneUtil.
                int batteryLevel = iBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int batteryMax = iBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                PhoneUtil.setChargeElecity(batteryLevel,batteryMax);


                // -1 marks a missing status extra.
                int batteryStatus = iBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,-1);

                PhoneUtil.setBatteryStatus(batteryStatus);

                PhoneUtil.updateLatAndLong(context.getApplicationContext());

                sReceiverCheckTime = curTime;
            }

            // An upload is queued only when more than umsSendInterval milliseconds have passed
            // since sLastUploadTime.
            if((curTime - sLastUploadTime) > UmsConstants.umsSendInterval){
                // 超过发送间隔才上传日志
                uploadLog(context.getApplicationContext());
            }

            LogUtil.printLog("UMS_UmsAgent_onResume","onResume is begin! " + context.getClass().getSimpleName());
            String curActivityName = context.getClass().getSimpleName();
            // The session check runs before page tracking so that a new session's client data and
            // ref reset come before this page's start is recorded.
            if(CommonUtil.isNewSession(context)){
                postClientData(context.getApplicationContext());
            }
            startTracPage(context.getApplicationContext(),curActivityName);
        }
    }

    /**
     * 页面暂停时调用，保存session时间并结束统计当前页
     * @param context 当前页面的context
     */
    public static void onPause(Context context) {
        if (context != null){
            String curActivityName = context.getClass().getSimpleName();
            //save session
            LogUtil.printLog("UMS_UmsAgent_onPause","onPause is begin! " + curActivityName);
            // The session time is saved on every pause, before the page's duration task is queued.
            CommonUtil.saveSessionTime(context.getApplicationContext(), System.currentTimeMillis());

            endTracPage(context.getApplicationContext(), curActivityName);
            PerfRecrod.getInstance().save(context);
        }
    }

    /**
     * 程序退出
     * @param context
     */
    public static void onKillProcess(final Context context){
        // Sets the shared TaskRunnable flag to false before the pending data below is turned into
        // cached tasks.
        TaskRunnable.sNormal = false;

        // Open page start times are dropped without a TracPageTask, so pages still open at exit
        // get no duration record.
        if (mPageTimes != null){
            mPageTimes.clear();
        }


        //缓存当前PV数据
        if (mPVTimeAndParams != null){
            // mPVTimeAndParams is never null, so this always runs; with no open PV, the task is
            // built from an empty map with null eventId and activity.
            TaskRunnable task = new PVTask(context.getApplicationContext(),mPVTimeAndParams.get("eventId"),mPVTimeAndParams.get("activity"),mPVTimeAndParams);
            task.cache();
            mPVTimeAndParams.clear();
        }

        //遍历mEventTimeAndParams 结束保存
        if (mEventTimeAndParams != null){
            // Every timed event still waiting for its end is cached as a DurationTask, and then
            // the whole set is cleared.
            Iterator<HashMap<String,String>> iter = mEventTimeAndParams.values().iterator();
            while (iter.hasNext()){
                HashMap<String,String> params = iter.next();
                TaskRunnable task = new DurationTask(context.getApplicationContext(),params.get("eventId"),params.get("activity"),params);
                task.cache();
            }
            mEventTimeAndParams.clear();
        }

        // Cleared so that a later PV begin does not post an end for a WebView PV from before the
        // exit.
        if (mLastH5PVParams != null){
            mLastH5PVParams.clear();
        }
    }


    /**
     * 设置应用是否是debug模式，true将会打印更多log
     * @param isDebug
     */
    public static void setDebug(boolean isDebug) {
        UmsConstants.setDebugMode(isDebug);
    }



    /**
     * 记录一般点击类事件,点击等，只要一次post即可
     * @param context
     * @param eventId
     * @param activity
     * @param params
     */
    private static void postEventCommon(Context context, String eventId, String activity,HashMap<String,String> contents, HashMap<String, String> params,String logType){

        // Each event gets a new message id. The click refs are updated first, and the ClickTask
        // then carries the current PV as its reference.
        String messId = CommonUtil.generateInfoId();
        String contentJson = JSONUtil.MapToJSON(contents);
        //保存当前信息到ref信息用于下次PV记录和Click记录使用
        updateRefClickInfo(eventId,contentJson,messId);
        TaskRunnable task = new ClickTask(context.getApplicationContext(),messId,eventId,activity,contentJson,params,
                mRefPVInfo.get(CUR_PV_EVENT_ID_KEY),
                mRefPVInfo.get(CUR_PV_CONTENT_ID_KEY),
                mRefPVInfo.get(CUR_PV_MESS_ID_KEY),
                logType);
        TaskManager.getInstance().addTask(task);
    }

    /**
     * 记录PV事件
     * @param context
     * @param eventId
     * @param activity
     * @param contents
     * @param params
     * @param logType
     */
    private static void postPVBeginCommon(Context context, String eventId, String activity, HashMap<String,String> contents, HashMap<String, String> params,String logType){
        String messId = CommonUtil.generateInfoId();
        String contentJson = JSONUtil.MapToJSON(contents);

        // Shifts the current PV into the ref slots before this PV becomes current. So for PV A
        // then PV B, B's map below records A's eventId, content and message id as its ref PV.
        updateRefPVInfo(eventId,contentJson,messId);

        HashMap<String,String> timeAndParams = new HashMap<String,String>();
        timeAndParams.put(EVENT_INFO_ID_KEY,messId);
        timeAndParams.put(EVENT_EVENT_ID_KEY,eventId);
        timeAndParams.put(EVENT_ACTIVITY_KEY,activity);
        timeAndParams.put(EVENT_CONTENT_ID_KEY,contentJson);
        timeAndParams.put(EVENT_LOG_TYPE,logType);
        timeAndParams.put(EVENT_START_TIME_KEY, TimeUtil.getPostFormatTime());


        //保存当前页面跟踪信息
        timeAndParams.put(REF_PV_EVENT_ID_KEY,mRefPVInfo.get(REF_PV_EVENT_ID_KEY));
        timeAndParams.put(REF_PV_CONTENT_ID_KEY,mRefPVInfo.get(REF_PV_CONTENT_ID_KEY));
        timeAndParams.put(REF_PV_MESS_ID_KEY,mRefPVInfo.get(REF_PV_MESS_ID_KEY));

        // Attaches the last click or show since the previous PV begin, or "" if there was none.
        timeAndParams.put(REF_CLICK_EVENT_ID_KEY,mRefClickInfo.get(REF_CLICK_EVENT_ID_KEY));
        timeAndParams.put(REF_CLICK_CONTENT_ID_KEY,mRefClickInfo.get(REF_CLICK_CONTENT_ID_KEY));
        timeAndParams.put(REF_CLICK_MESS_ID_KEY,mRefClickInfo.get(REF_CLICK_MESS_ID_KEY));

        // Caller params, including every parsed H5 query parameter, can override the fixed keys
        // above.
        if(params != null && params.size()>0){
            timeAndParams.putAll(params);
        }

        //存入后台集合
        mPVTimeAndParams.clear();
        mPVTimeAndParams.putAll(timeAndParams);

        // The click refs are cleared so that a click is attributed only to the next PV that begins
        // after it.
        updateRefClickInfo("","","");
    }


    private static String getEventKey(String activity,String eventId){
        // Values are joined without escaping, so a null activity gives "UMS_null_" plus the
        // eventId, and different pairs containing "_" can collide.
        return "UMS_" + activity + "_" +eventId;
    }

    /**
     * 开始统计页
     * @param context
     * @param curActivity
     */
    private static void startTracPage(Context context,String curActivity){
        // A repeated resume of the same class overwrites the earlier start time.
        mPageTimes.put(curActivity, TimeUtil.getPostFormatTime());
    }

    /**
     * 结束统计页
     * @param appContext
     * @param curActivityName
     */
    private static void endTracPage(Context appContext,String curActivityName){
        // A pause with no recorded start queues nothing; removing the entry afterward keeps a
        // repeated pause from queuing a second task.
        if(mPageTimes.containsKey(curActivityName)){
            String startTime = mPageTimes.get(curActivityName);

            TaskRunnable task = new TracPageTask(appContext,curActivityName,startTime);
            TaskManager.getInstance().addTask(task);

            mPageTimes.remove(curActivityName);
        }
    }


    /**
     * 更新并保存最新的PV信息到mRefPVInfo
     * @param eventId
     * @param contentId
     * @param messId
     */
    private static void updateRefPVInfo(String eventId,String contentId,String messId){
        //先把当前PV信息移到ref信息
        mRefPVInfo.put(REF_PV_EVENT_ID_KEY,mRefPVInfo.get(CUR_PV_EVENT_ID_KEY));
        mRefPVInfo.put(REF_PV_CONTENT_ID_KEY,mRefPVInfo.get(CUR_PV_CONTENT_ID_KEY));
        mRefPVInfo.put(REF_PV_MESS_ID_KEY,mRefPVInfo.get(CUR_PV_MESS_ID_KEY));

        //再保存新的当前PV信息
        mRefPVInfo.put(CUR_PV_EVENT_ID_KEY,eventId);
        mRefPVInfo.put(CUR_PV_CONTENT_ID_KEY,contentId);
        mRefPVInfo.put(CUR_PV_MESS_ID_KEY,messId);
    }


    /**
     * 更新并保存最新的Click信息到mRefClickInfo
     * @param eventId
     * @param contentId
     * @param messId
     */
    private static void updateRefClickInfo(String eventId,String contentId,String messId){
        //保存当前信息到ref信息用于下次PV记录和Click记录使用
        mRefClickInfo.put(REF_CLICK_EVENT_ID_KEY,eventId);
        mRefClickInfo.put(REF_CLICK_CONTENT_ID_KEY,contentId);
        mRefClickInfo.put(REF_CLICK_MESS_ID_KEY,messId);
    }


}
