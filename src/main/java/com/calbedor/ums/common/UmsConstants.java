/*
 * Holds process-wide settings for log uploading: millisecond timing values, a shared counter, and
 * the key strings that label each reported field. The public non-final key fields start out
 * holding short codes. setDebugMode switches each of them, together with uploadUrl and debugMode,
 * to readable names or back again. Everything is static, so one mode applies to every caller in
 * the class loader. A caller that copies a key field into its own variable keeps the old name
 * after a later switch, so key fields should be read when a record is built.
 */
package com.calbedor.ums.common;

/**
 * ums public constants
 * 
 */
public class UmsConstants
{
    /**
     * Final, so unlike the key fields below it keeps this value whatever setDebugMode is given.
     */
    public static final String UMS_VERSION = "3.11.10.r1";

    /**
     * Mutable flag that stays false until some caller assigns it; nothing in this class reads or
     * changes it after initialisation.
     */
    public static boolean clientLocation = false;

    /**
     * 30 * 1000 gives 30000 milliseconds. The product is computed as an int and then widened to
     * long.
     */
    public static long continueSessionMillis = 30 * 1000;// default
                                                         // 30s
    
    public static boolean debugMode = false;

    /**
     * 1000 * 60 * 5 gives 300000 milliseconds, which is 5 minutes. The factors are int literals,
     * so the product is computed in int before widening to long; factors whose product passes
     * 2147483647 would overflow unless one of them is written as a long literal.
     */
    public static long sUpdateInterval = 1000 * 60 * 5;// default 5 minutes

    /**
     * 1000 * 30 * 3 gives 90000 milliseconds, matching the 90 seconds noted beside it.
     */
    public static long umsSendInterval = 1000 * 30 * 3;// default 90s

    // umsRows
    public static long umsRows = 8;// 条数
    /**
     * Starts at 1. Being volatile, a write from one thread is seen by the next read in any other
     * thread.
     */
    public static volatile long umsIncreNo = 1;
    
    /**
     * Short codes that are the production names of the fields. They are private, so other classes
     * see them only through the public fields further down, which initialisation and
     * setDebugMode(false) set to these values.
     */
    private static final String KEY_USER_VAR = "a1";
    private static final String KEY_OPERATOR = "b1";
    private static final String KEY_IDFV = "c1";
    private static final String KEY_IMSI = "d1";
    private static final String KEY_IS_JAIL_BROKEN = "h";
    
    private static final String KEY_LOG_CATEGORY = "b2";

    private static final String KEY_NO = "m1";

    private static final String KEY_REF_CLICK_MESSAGE_ID = "n1";
    private static final String KEY_BASE_EXPANDED = "r1";
    private static final String KEY_CONTENT_ID = "o1";
    private static final String KEY_CUST_ARGV = "p1";
    private static final String KEY_LOCAL_ZONE = "e1";
    private static final String KEY_BLUETOOTH = "f1";
    private static final String KEY_ELECTRICITY = "g1";
    private static final String KEY_LANDSCAPE = "h1";
    private static final String KEY_HEADSET = "i1";
    private static final String KEY_WIFI_SSID = "j1";
    private static final String KEY_SHOW_TYPE = "z1";
    private static final String KEY_CHARGESTATUS = "y1";
    private static final String KEY_REF_CLICK_EVENT_ID = "q1";
    private static final String KEY_REF_OUT_URL = "k1";
    private static final String KEY_IS_LANDPAGE = "l1";
    
    private static final String KEY_LOG_TYPE = "w1";
    private static final String KEY_REF_PV_EVENT_ID = "t1";
    private static final String KEY_REF_PV_CONTENT_ID = "u1";
    private static final String KEY_REF_PV_MESSAGE_ID = "v1";
    private static final String KEY_NOTIFICATION_TYPE = "s1";
    private static final String KEY_WIFI_BSSID = "x1";
    private static final String KEY_SHOW_ID = "a2";
    private static final String KEY_LANDPAGE_INFO = "c2";
    private static final String KEY_REF_CLICK_CONTENT_ID = "d2";
    private static final String KEY_STATISTICS_DATA = "k2";
    
    /**
     * Keys for SDK diagnostics. Each pairs with a private debug name declared further down and a
     * public switchable field, from sdkinfos to flushsceneinfo.
     */
    private static final String KEY_SDK_INFOS = "e2";
    private static final String KEY_SDK_ERRORS = "f2";
    private static final String KEY_SDK_INVENTORY = "g2";
    private static final String KEY_NETWORK_REQUEST_NUM = "h2";
    private static final String KEY_SDK_CACHE_SIZE = "i2";
    private static final String KEY_FLUSH_SCENE_INFO = "j2";
    
  //custargv
    private static final String KEY_CUSTARGV1 = "o";
    /**
     * The ten custom-argument slots use the single letters o through x in order. In debug mode
     * they become "custargv1" through "custargv10".
     */
    private static final String KEY_CUSTARGV2 = "p";
    private static final String KEY_CUSTARGV3 = "q";
    private static final String KEY_CUSTARGV4 = "r";
    private static final String KEY_CUSTARGV5 = "s";
    private static final String KEY_CUSTARGV6 = "t";
    private static final String KEY_CUSTARGV7 = "u";
    private static final String KEY_CUSTARGV8 = "v";
    private static final String KEY_CUSTARGV9 = "w";
    private static final String KEY_CUSTARGV10 = "x";
    /**
     * Single letters and the digits 1 to 9 name the base device and session fields. For example,
     * resolution is "a" in production and "resolution" in debug mode.
     */
    private static final String KEY_RESOLUTION = "a";
    private static final String KEY_DEVICENAME = "b";
    private static final String KEY_PLATFORM = "c";
    private static final String KEY_OS_VERSION = "d";
    private static final String KEY_LANGUAGE = "e";
    private static final String KEY_NETWORK = "f";
    private static final String KEY_USERID = "g";
    private static final String KEY_STACKTRACE = "un";
    private static final String KEY_UPLOAD_TIME = "i";
    private static final String KEY_LATITUDE = "j";
    private static final String KEY_LONGITUDE = "k";
    private static final String KEY_MESSAGE_ID = "l";
    private static final String KEY_SUB_DEVICE_ID = "m";
    private static final String KEY_SDK_VERSION = "n";
    private static final String KEY_THIRD_DEVICE_ID = "y";
    private static final String KEY_MAC_ADDRESS = "z";
    /**
     * Digit keys for the app and session identity fields. appkey is "1" until setDebugMode(true)
     * replaces it with "appkey".
     */
    private static final String KEY_APPKEY = "1";
    private static final String KEY_CHANNELID="2";
    private static final String KEY_DEVICEID = "3";
    private static final String KEY_SESSIONID = "4";
    private static final String KEY_VERSION = "5";
    private static final String KEY_STARTTIME = "6";
    private static final String KEY_ENDTIME = "7";
    private static final String KEY_ACTIVITY = "8";
    private static final String KEY_EVENTID = "9";
//  url
    private static final String URL_UPLOADURL = "app_log_upload";
    private static final String URL_UPLOADURL_DEBUG = "app_log_upload_debug";
   
    //debug
    public static final String KEY_APPKEY_DEBUG = "appkey";
    public static final String KEY_CHANNELID_DEBUG="channelid";
    public static final String KEY_DEVICEID_DEBUG = "deviceid";
    public static final String KEY_SESSIONID_DEBUG = "sessionid";
    public static final String KEY_VERSION_DEBUG = "version";
    public static final String KEY_STARTTIME_DEBUG = "starttime";
    public static final String KEY_ENDTIME_DEBUG = "endtime";
    public static final String KEY_ACTIVITY_DEBUG = "activity";
    public static final String KEY_EVENTID_DEBUG = "eventid";
    public static final String KEY_CUSTARGV1_DEBUG = "custargv1";//custargv
    public static final String KEY_CUSTARGV2_DEBUG = "custargv2";
    public static final String KEY_CUSTARGV3_DEBUG = "custargv3";
    public static final String KEY_CUSTARGV4_DEBUG = "custargv4";
    public static final String KEY_CUSTARGV5_DEBUG = "custargv5";
    public static final String KEY_CUSTARGV6_DEBUG = "custargv6";
    public static final String KEY_CUSTARGV7_DEBUG = "custargv7";
    public static final String KEY_CUSTARGV8_DEBUG = "custargv8";
    public static final String KEY_CUSTARGV9_DEBUG = "custargv9";
    public static final String KEY_CUSTARGV10_DEBUG = "custargv10";
    public static final String KEY_RESOLUTION_DEBUG = "resolution";
    public static final String KEY_DEVICENAME_DEBUG = "devicename";
    public static final String KEY_PLATFORM_DEBUG = "platform";
    public static final String KEY_OS_VERSION_DEBUG = "os_version";
    public static final String KEY_LANGUAGE_DEBUG = "language";
    public static final String KEY_NETWORK_DEBUG = "network";
    public static final String KEY_USERID_DEBUG = "userid";
    public static final String KEY_STACKTRACE_DEBUG = "stacktrace";
    public static final String KEY_UPLOAD_TIME_DEBUG = "uploadtime";
    public static final String KEY_LATITUDE_DEBUG = "latitude";
    public static final String KEY_LONGITUDE_DEBUG = "longitude";
    public static final String KEY_MESSAGE_ID_DEBUG = "messageid";
    public static final String KEY_SUB_DEVICE_ID_DEBUG = "subdeviceid";
    public static final String KEY_NO_DEBUG = "no";
    public static final String KEY_SDK_VERSION_DEBUG = "sdk_version";
    public static final String KEY_THIRD_DEVICE_ID_DEBUG = "thirddeviceid";
    public static final String KEY_MAC_ADDRESS_DEBUG = "macaddress";
    public static final String KEY_USER_VAR_DEBUG = "uvar";
    public static final String KEY_OPERATOR_DEBUG = "operator";
    public static final String KEY_IDFV_DEBUG = "idfv";
    public static final String KEY_IMSI_DEBUG = "imsi";
    /**
     * The debug name here is "local", not a word built from the constant's own name, so debug
     * output shows "local" for the zone field.
     */
    public static final String  KEY_LOCAL_ZONE_DEBUG = "local";
    public static final String KEY_BLUETOOTH_DEBUG= "bluetooth";    
    public static final String KEY_CHARGESTATUS_DEBUG= "chargestatus";
    public static final String KEY_ELECTRICITY_DEBUG= "electricity";
    public static final String KEY_LANDSCAPE_DEBUG= "landscape";
    public static final String KEY_HEADSET_DEBUG= "headset";
    public static final String KEY_WIFI_SSID_DEBUG= "wifissid";
    public static final String KEY_IS_JAIL_BROKEN_DEBUG= "isjailbroken";    
    public static final String KEY_REF_OUT_URL_DEBUG= "refouturl";     
    public static final String KEY_BASE_EXPANDED_DEBUG= "baseexpanded";   
    public static final String KEY_IS_LANDPAGE_DEBUG= "islandpage";     
    public static final String KEY_LANDPAGE_INFO_DEBUG= "landpageinfo";   
    public static final String KEY_REF_CLICK_EVENT_ID_DEBUG= "refclickeventid";    
    public static final String KEY_REF_CLICK_CONTENT_ID_DEBUG= "refclickcontentid";
    public static final String KEY_REF_CLICK_MESSAGE_ID_DEBUG= "refclickmessageid";   
    public static final String KEY_REF_PV_EVENT_ID_DEBUG= "refpveventid";   
    public static final String KEY_REF_PV_CONTENT_ID_DEBUG= "refpvcontentid";   
    public static final String KEY_REF_PV_MESSAGE_ID_DEBUG= "refpvmessageid";   
    public static final String KEY_NOTIFICATION_TYPE_DEBUG= "notificationtype";   
    public static final String KEY_WIFI_BSSID_DEBUG= "wifibssid";    
    public static final String KEY_CONTENT_ID_DEBUG= "contentid";    
    public static final String KEY_CUST_ARGV_DEBUG= "custargv";     
    public static final String KEY_LOG_TYPE_DEBUG= "logtype";   
    public static final String KEY_LOG_CATEGORY_DEBUG= "logcategory";  
    public static final String KEY_SHOW_TYPE_DEBUG= "showtype";    
    public static final String KEY_SHOW_ID_DEBUG= "showid";     
    /**
     * The debug name for statistics_data is "topicdata", so debug output labels that field with
     * this word rather than one taken from the constant's name.
     */
    public static final String KEY_STATISTICS_DATA_DEBUG= "topicdata";    
   
    /**
     * These six debug names are private. Code outside this class sees them only through sdkinfos,
     * sdkerros, sdkinventory, networkrequestnum, sdkcachesize and flushsceneinfo after
     * setDebugMode(true).
     */
    private static final String KEY_SDK_INFOS_DEBUG = "infos";
    private static final String KEY_SDK_ERRORS_DEBUG = "errors";
    private static final String KEY_SDK_INVENTORY_DEBUG = "inventory";
    private static final String KEY_NETWORK_REQUEST_NUM_DEBUG = "networkrequestnum";
    private static final String KEY_SDK_CACHE_SIZE_DEBUG = "cachesize";    
    private static final String KEY_FLUSH_SCENE_INFO_DEBUG = "flushsceneinfo";
    
    /**
     * Endpoint prefixes, public and non-final so callers may replace them. setDebugMode never
     * touches either prefix; only uploadUrl depends on the mode.
     */
    public static String preUrl = "http://upload.example/";
    public static String preUrlHttps = "https://upload.example/";
    /**
     * Starts as the production path "app_log_upload". setDebugMode reassigns it in both branches.
     */
    public static String uploadUrl = URL_UPLOADURL;
    
    
    /**
     * From here on, each public non-final field holds the key currently in effect. The initial
     * values are the short codes, and the else branch of setDebugMode assigns exactly these
     * values. Before any call, the class is therefore in the same state setDebugMode(false) would
     * leave it in.
     */
    public static String appkey = KEY_APPKEY;
    public static String channelid = KEY_CHANNELID;
    public static String deviceid = KEY_DEVICEID;
    public static String sessionid = KEY_SESSIONID;
    public static String version = KEY_VERSION;
    public static String starttime = KEY_STARTTIME;
    public static String endtime = KEY_ENDTIME;
    public static String activity = KEY_ACTIVITY;
    public static String eventid = KEY_EVENTID;

    public static String custargv1 = KEY_CUSTARGV1;
    public static String custargv2 = KEY_CUSTARGV2;
    public static String custargv3 = KEY_CUSTARGV3;
    public static String custargv4 = KEY_CUSTARGV4;
    public static String custargv5 = KEY_CUSTARGV5;
    public static String custargv6 = KEY_CUSTARGV6;
    public static String custargv7 = KEY_CUSTARGV7;
    public static String custargv8 = KEY_CUSTARGV8;
    public static String custargv9 = KEY_CUSTARGV9;
    public static String custargv10 = KEY_CUSTARGV10;
    public static String resolution = KEY_RESOLUTION;
    public static String devicename = KEY_DEVICENAME;
    public static String platform = KEY_PLATFORM;
    public static String os_version = KEY_OS_VERSION;
    public static String language = KEY_LANGUAGE;
    public static String network = KEY_NETWORK;
    public static String userid = KEY_USERID;
    public static String stacktrace = KEY_STACKTRACE;
    public static String uploadtime = KEY_UPLOAD_TIME;
    public static String latitude = KEY_LATITUDE;
    public static String longitude = KEY_LONGITUDE;
    public static String messageid = KEY_MESSAGE_ID;
    public static String subdeviceid = KEY_SUB_DEVICE_ID;
    public static String thirddeviceid = KEY_THIRD_DEVICE_ID;
    public static String sdk_version = KEY_SDK_VERSION;
    public static String mac_address = KEY_MAC_ADDRESS;
    
    
	/**
	 * Referral keys follow the same scheme. For example, ref_url is "k1" by default and
	 * "refouturl" once debug mode is on.
	 */
	public static String ref_url = KEY_REF_OUT_URL;
	public static String is_landpage = KEY_IS_LANDPAGE;
	public static String landpage_info = KEY_LANDPAGE_INFO;
	public static String ref_click_event_id = KEY_REF_CLICK_EVENT_ID;
	public static String ref_click_content_id = KEY_REF_CLICK_CONTENT_ID;
	public static String ref_click_message_id = KEY_REF_CLICK_MESSAGE_ID;
	public static String ref_pv_event_id = KEY_REF_PV_EVENT_ID;
	public static String ref_pv_content_id = KEY_REF_PV_CONTENT_ID;
	public static String ref_pv_message_id = KEY_REF_PV_MESSAGE_ID;

	
	/**
	 * Log classification keys. For example, log_type is "w1" by default and becomes "logtype" in
	 * debug mode. statistics_data switches between "k2" and "topicdata".
	 */
	public static String log_type = KEY_LOG_TYPE;
	public static String logcategory = KEY_LOG_CATEGORY;
	public static String baseexpand = KEY_BASE_EXPANDED;
	public static String showtype = KEY_SHOW_TYPE;
	public static String showid = KEY_SHOW_ID;
	public static String statistics_data = KEY_STATISTICS_DATA;
    
    /**
     * Final values, so they stay the same in both modes, unlike the key fields around them.
     */
    public static final String TYPE_POST_CLIENT_DATA = "clientData";//客户端数据
    public static final String TYPE_POST_ERROR_INFO = "errorInfo";//错误信息
    public static final String TYPE_POST_EVENT_INFO = "eventInfo";//自定义事件
    public static final String TYPE_POST_SDK_INFO = "sdkInfo";//自定义SDK事件
    public static final String TYPE_POST_ACTIVITY_INFO = "activityInfo";
    public static final String TYPE_POST_NOW_INFO = "nowInfo";//实时性接口
    
    /**
     * The remaining device and context keys. For example, isJailBroken defaults to "h" and becomes
     * "isjailbroken", and no switches between "m1" and "no".
     */
    public static String no = KEY_NO;
    public static String content_id = KEY_CONTENT_ID;
    public static String cust_argv = KEY_CUST_ARGV;
    public static String uvar = KEY_USER_VAR;
    public static String operator = KEY_OPERATOR;
    public static String idfv = KEY_IDFV;
    public static String imsi = KEY_IMSI;
    public static String local = KEY_LOCAL_ZONE;
    public static String bluetooth = KEY_BLUETOOTH;
    public static String chargestatus = KEY_CHARGESTATUS;
    public static String electricity = KEY_ELECTRICITY;
    public static String landscape = KEY_LANDSCAPE;
    public static String headset = KEY_HEADSET;
    public static String wifissid = KEY_WIFI_SSID;    
    public static String wifibssid = KEY_WIFI_BSSID;
    public static String isJailBroken = KEY_IS_JAIL_BROKEN;
    public static String notificationtype = KEY_NOTIFICATION_TYPE;
    
    /**
     * The SDK diagnostic keys use the names as spelled here. For example, sdkcachesize is "i2" by
     * default and "cachesize" in debug mode.
     */
    public static String sdkinfos = KEY_SDK_INFOS;
    public static String sdkerros = KEY_SDK_ERRORS;
    public static String sdkinventory = KEY_SDK_INVENTORY;
    public static String networkrequestnum = KEY_NETWORK_REQUEST_NUM;
    public static String sdkcachesize = KEY_SDK_CACHE_SIZE;
    public static String flushsceneinfo = KEY_FLUSH_SCENE_INFO;
    
    
    /**
     * Runtime values rather than key names, starting as empty strings. setDebugMode never changes
     * these or the landing-page fields below.
     */
    public static String autoshareDeviceid = "";
    public static String autoshareSubDeviceId = "";
    public static String autoshareAutoId = "";
    public static String sMacAddress = "";
    
    //新事件接口部分字段
    public static int sIsLandPage = 0;
    /**
     * Empty until a caller assigns it; like sIsLandPage, it is independent of the debug switch.
     */
    public static String sLandPageInfo = "";
    
  //根据是否测试模式
    public static void setDebugMode(boolean debug){
    	// The true branch sets debugMode, the debug upload path and every readable name. The false
    	// branch assigns the production values that initialisation used. Both branches assign the
    	// same set of fields, so calling this twice with the same argument has the same effect as
    	// calling it once. The fields are plain statics with no locking, so a thread reading keys
    	// while another thread runs this method may see names from both sets.
    	if(debug){
    		//测试模式
    		debugMode = true;
    		// The concatenation "app_log_upload" + "_" + "debug" yields "app_log_upload_debug",
    		// the same text held by URL_UPLOADURL_DEBUG.
    		uploadUrl = URL_UPLOADURL + "_" + "debug";
    		// Identity and session keys switch first. For example, appkey changes from "1" to
    		// "appkey" and eventid from "9" to "eventid".
    		appkey = KEY_APPKEY_DEBUG;
			channelid = KEY_CHANNELID_DEBUG;
			deviceid = KEY_DEVICEID_DEBUG;
			sessionid = KEY_SESSIONID_DEBUG;
			version = KEY_VERSION_DEBUG;
			starttime =  KEY_STARTTIME_DEBUG;
			endtime = KEY_ENDTIME_DEBUG;
			activity = KEY_ACTIVITY_DEBUG;
			eventid = KEY_EVENTID_DEBUG;
			
			// The custom-argument slots map one to one. For example, custargv1 changes from "o" to
			// "custargv1" and custargv10 from "x" to "custargv10".
			custargv1 = KEY_CUSTARGV1_DEBUG;
			custargv2 = KEY_CUSTARGV2_DEBUG;
			custargv3 = KEY_CUSTARGV3_DEBUG;
			custargv4 = KEY_CUSTARGV4_DEBUG;
			custargv5 = KEY_CUSTARGV5_DEBUG;
			custargv6 = KEY_CUSTARGV6_DEBUG;
			custargv7 = KEY_CUSTARGV7_DEBUG;
			custargv8 = KEY_CUSTARGV8_DEBUG;
			custargv9 = KEY_CUSTARGV9_DEBUG;
			custargv10 = KEY_CUSTARGV10_DEBUG;
			resolution = KEY_RESOLUTION_DEBUG;
			devicename = KEY_DEVICENAME_DEBUG;
			platform = KEY_PLATFORM_DEBUG;
			os_version = KEY_OS_VERSION_DEBUG;
			language = KEY_LANGUAGE_DEBUG;
			network = KEY_NETWORK_DEBUG;
			userid = KEY_USERID_DEBUG;
			stacktrace = KEY_STACKTRACE_DEBUG;
			uploadtime = KEY_UPLOAD_TIME_DEBUG;
			latitude = KEY_LATITUDE_DEBUG;
			longitude = KEY_LONGITUDE_DEBUG;
			messageid = KEY_MESSAGE_ID_DEBUG;
			subdeviceid = KEY_SUB_DEVICE_ID_DEBUG;
			sdk_version = KEY_SDK_VERSION_DEBUG;
			thirddeviceid = KEY_THIRD_DEVICE_ID_DEBUG;
			mac_address = KEY_MAC_ADDRESS_DEBUG;
			// Context keys. For example, no changes from "m1" to "no" and wifibssid from "x1" to
			// "wifibssid".
			no = KEY_NO_DEBUG;
		    content_id = KEY_CONTENT_ID_DEBUG;
		    cust_argv = KEY_CUST_ARGV_DEBUG;
	        uvar = KEY_USER_VAR_DEBUG;
	        operator = KEY_OPERATOR_DEBUG;
	        idfv = KEY_IDFV_DEBUG;
	        imsi = KEY_IMSI_DEBUG;
	        local = KEY_LOCAL_ZONE_DEBUG;
	        bluetooth = KEY_BLUETOOTH_DEBUG;
	        chargestatus = KEY_CHARGESTATUS_DEBUG;
	        electricity = KEY_ELECTRICITY_DEBUG;
	        landscape = KEY_LANDSCAPE_DEBUG;
	        headset = KEY_HEADSET_DEBUG;
	        wifissid = KEY_WIFI_SSID_DEBUG;
	        wifibssid=KEY_WIFI_BSSID_DEBUG;
	        isJailBroken=KEY_IS_JAIL_BROKEN_DEBUG;
	        notificationtype=KEY_NOTIFICATION_TYPE_DEBUG;
	    	// The referral and landing-page keys switch next. For example, landpage_info changes
	    	// from "c2" to "landpageinfo".
	    	ref_url = KEY_REF_OUT_URL_DEBUG;
	    	is_landpage = KEY_IS_LANDPAGE_DEBUG;
	    	landpage_info = KEY_LANDPAGE_INFO_DEBUG;
	    	ref_click_event_id = KEY_REF_CLICK_EVENT_ID_DEBUG;
	    	ref_click_content_id = KEY_REF_CLICK_CONTENT_ID_DEBUG;
	    	ref_click_message_id = KEY_REF_CLICK_MESSAGE_ID_DEBUG;
	    	ref_pv_event_id = KEY_REF_PV_EVENT_ID_DEBUG;
	    	ref_pv_content_id = KEY_REF_PV_CONTENT_ID_DEBUG;
	    	ref_pv_message_id = KEY_REF_PV_MESSAGE_ID_DEBUG;
	    	// The log classification keys. For example, showid changes from "a2" to "showid".
	    	log_type = KEY_LOG_TYPE_DEBUG;
	    	logcategory = KEY_LOG_CATEGORY_DEBUG;
	    	baseexpand = KEY_BASE_EXPANDED_DEBUG;
	    	showtype = KEY_SHOW_TYPE_DEBUG;
	    	showid = KEY_SHOW_ID_DEBUG;
	    	statistics_data = KEY_STATISTICS_DATA_DEBUG;
	    	
	    	// The SDK diagnostic keys take the private debug names, such as sdkinventory changing
	    	// from "g2" to "inventory".
	    	sdkinfos = KEY_SDK_INFOS_DEBUG;
	    	sdkerros = KEY_SDK_ERRORS_DEBUG;
	    	sdkinventory = KEY_SDK_INVENTORY_DEBUG;
	    	networkrequestnum = KEY_NETWORK_REQUEST_NUM_DEBUG;
	    	sdkcachesize = KEY_SDK_CACHE_SIZE_DEBUG;
	    	flushsceneinfo = KEY_FLUSH_SCENE_INFO_DEBUG;

    	}else{
    		//非测试模式
    		debugMode = false;
    		// Restores the production path "app_log_upload", the same value uploadUrl had at
    		// initialisation.
    		uploadUrl = URL_UPLOADURL;  
    		// Each key returns to its short code. For example, appkey goes back to "1" and
    		// starttime to "6".
    		appkey = KEY_APPKEY;
			channelid = KEY_CHANNELID;
			deviceid = KEY_DEVICEID;
			sessionid = KEY_SESSIONID;
			version = KEY_VERSION;
			starttime =  KEY_STARTTIME;
			endtime = KEY_ENDTIME;
			activity = KEY_ACTIVITY;
			eventid = KEY_EVENTID;
			// The custom-argument slots return to the letters o through x in order.
			custargv1 = KEY_CUSTARGV1;
			custargv2 = KEY_CUSTARGV2;
			custargv3 = KEY_CUSTARGV3;
			custargv4 = KEY_CUSTARGV4;
			custargv5 = KEY_CUSTARGV5;
			custargv6 = KEY_CUSTARGV6;
			custargv7 = KEY_CUSTARGV7;
			custargv8 = KEY_CUSTARGV8;
			custargv9 = KEY_CUSTARGV9;
			custargv10 = KEY_CUSTARGV10;
			resolution = KEY_RESOLUTION;
			devicename = KEY_DEVICENAME;
			platform = KEY_PLATFORM;
			os_version = KEY_OS_VERSION;
			language = KEY_LANGUAGE;
			network = KEY_NETWORK;
			userid = KEY_USERID;
			stacktrace = KEY_STACKTRACE;
			uploadtime = KEY_UPLOAD_TIME;
			latitude = KEY_LATITUDE;
			longitude = KEY_LONGITUDE;
			messageid = KEY_MESSAGE_ID;
			subdeviceid = KEY_SUB_DEVICE_ID;
			sdk_version = KEY_SDK_VERSION;
			thirddeviceid = KEY_THIRD_DEVICE_ID;
			mac_address = KEY_MAC_ADDRESS;
			// Context keys return to their two-character codes. For example, cust_argv goes back
			// to "p1" and isJailBroken to "h".
			no = KEY_NO;
		    content_id = KEY_CONTENT_ID;
		    cust_argv = KEY_CUST_ARGV;
	        uvar = KEY_USER_VAR;
	        operator = KEY_OPERATOR;
	        idfv = KEY_IDFV;
	        imsi = KEY_IMSI;
	        local = KEY_LOCAL_ZONE;
	        bluetooth = KEY_BLUETOOTH;
	        chargestatus = KEY_CHARGESTATUS;
	        electricity = KEY_ELECTRICITY;
	        landscape = KEY_LANDSCAPE;
	        headset = KEY_HEADSET;
	        wifissid = KEY_WIFI_SSID;
	        wifibssid=KEY_WIFI_BSSID;
	        isJailBroken=KEY_IS_JAIL_BROKEN;
	        notificationtype=KEY_NOTIFICATION_TYPE;
	        
	    	// The referral keys return to their codes. For example, ref_pv_message_id goes back to
	    	// "v1".
	    	ref_url = KEY_REF_OUT_URL;
	    	is_landpage = KEY_IS_LANDPAGE;
	    	landpage_info = KEY_LANDPAGE_INFO;
	    	ref_click_event_id = KEY_REF_CLICK_EVENT_ID;
	    	ref_click_content_id = KEY_REF_CLICK_CONTENT_ID;
	    	ref_click_message_id = KEY_REF_CLICK_MESSAGE_ID;
	    	ref_pv_event_id = KEY_REF_PV_EVENT_ID;
	    	ref_pv_content_id = KEY_REF_PV_CONTENT_ID;
	    	ref_pv_message_id = KEY_REF_PV_MESSAGE_ID;
	    	log_type = KEY_LOG_TYPE;
	    	logcategory = KEY_LOG_CATEGORY;
	    	baseexpand = KEY_BASE_EXPANDED;
	    	showtype = KEY_SHOW_TYPE;
	    	showid = KEY_SHOW_ID;
	    	statistics_data = KEY_STATISTICS_DATA;
	    	
	    	// This is the last group to switch. After it, every switchable field again equals its
	    	// initial value.
	    	sdkinfos = KEY_SDK_INFOS;
	    	sdkerros = KEY_SDK_ERRORS;
	    	sdkinventory = KEY_SDK_INVENTORY;
	    	networkrequestnum = KEY_NETWORK_REQUEST_NUM;
	    	sdkcachesize = KEY_SDK_CACHE_SIZE;
	    	flushsceneinfo = KEY_FLUSH_SCENE_INFO;
			
    	}
    
    }
}
