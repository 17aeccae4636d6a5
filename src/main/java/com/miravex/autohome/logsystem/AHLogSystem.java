/*
 * Collects, encrypts and uploads app diagnostics through one process-wide instance whose settings
 * live mostly in static fields. init must run first: it stores device and user identifiers, loads
 * sampling numbers from SharedPreferences, starts a background thread that refreshes them from a
 * config endpoint, registers a receiver for system time changes and checks the local clock against
 * a server timestamp. The static report methods build a LogInfo from those static fields and pass
 * it to LogReporter with a LogType. Crash and ANR records are instead written to files, which are
 * uploaded later by scanning the log folder for files whose names end in the matching suffix.
 */
package com.miravex.autohome.logsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.calbedor.ahcrashanalysis.AHCrashAnalysis;
import com.calbedor.net.dns.net.HttpManager;
import com.calbedor.statistics.pv.utils.ThreadPool;
import com.miravex.autohome.logsystem.bean.ReporterEntity;
import com.miravex.autohome.logsystem.common.Constant;
import com.miravex.autohome.logsystem.net.LogReporter;
import com.miravex.autohome.logsystem.reporter.LogInfo;
import com.miravex.autohome.logsystem.utils.AESUtil;
import com.miravex.autohome.logsystem.utils.CommonUtils;
import com.miravex.autohome.logsystem.utils.FileUtil;
import com.miravex.autohome.logsystem.utils.LogUtil;
import com.miravex.autohome.logsystem.utils.PhoneHelper;
import com.miravex.autohome.logsystem.utils.RSAUtil;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志系统
 */
public class AHLogSystem {
	/**
	 * Each type carries the file-name suffix that uploadLocalLogs matches against saved files;
	 * ERROR, PERFORMANCE and COLLECT have an empty suffix, while OTHER, CRASH and ANR have their
	 * own.
	 */
	public enum LogType {
		ERROR(""), PERFORMANCE(""), COLLECT(""), OTHER(".other"), CRASH(".crash"), ANR(".anr");
		private String mLogFileSuffix;

		private LogType(String logFileSuffix) {
			mLogFileSuffix = logFileSuffix;
		}

		public String getLogFileSuffix() {
			return mLogFileSuffix;
		}
	}

	private static final String TAG = "AHLogSystem";

	// RSA公钥
	public static final String RSA_PUB_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAptl1maS5MhSEpGpyNI7JcbdZXxQo/9I1r/v1vktyZ/1EPuJWj0c5Gr/NaWisEbLlhd8WEC/WuBfL1o6ROOt2ciioGoLO5u5ZlLMXYLdHfAGRMgGF3jadDbxaYyw4pS/10je81stevzY7T/Erl5/M3r7gxvTfylunJ2Ed9zM1BTvpiG3oNJuYAsk/J05LeSQvkreHvpZ1nTZwy70pqOrCtU5ws6puj8SA0cKJ1R754nzfeavpFlOf9br+eiW8939X75RaiofcG3RWXs1a7M/O53Y6F2fD1H56JBFrrxGEmMj6riQ4V2Gkfk2iIW0nWU4Zy1c5EXNJ2W3oU6FY0hiJ7QIDAQAB";


	// SharedPreferences名字
	private static final String PREFS_LOGSYSTEM = "logsystem";

	// SharedPreferences中保存的和随机数相关的key名字
	private static final String KEY_GET_RANDOM_NUM = "random_num";
	/**
	 * Keys for the POST and image sampling numbers and the three parts of the prior override;
	 * these values are persisted so the next launch restores them in initConfigsFromLocal.
	 */
	private static final String KEY_POS_RANDOM_NUM = "pos_random_num";
	private static final String KEY_IMG_RANDOM_NUM = "img_random_num";
	private static final String KEY_PRIOR_RANDOM_NUM = "prior_random_num";
	private static final String KEY_PRIOR_START_TIME = "prior_start_time";
	private static final String KEY_PRIOR_VALID_TIME = "prior_valid_time";

	// 存储静态数据
	private static Context sContext;
	/**
	 * These static fields are filled by init or by the setters and read by the static report
	 * methods, so every caller shares them; before init they stay null or 0 and are passed on as
	 * such.
	 */
	private static String sIMEI;
	public static String sAppid;
	private static String sReportUrl;
	public static String sChannel;
	public static String sUserAgent;
	private static String sProvinceId;
	private static String sCityId;
	private static String sUserId;
	private static int sPlatform;
	/**
	 * Created and registered by init, and unregistered by release.
	 */
	private LocalTimeChangedMonitor mLocalTimeChangedMonitor; //本地时间改变监听
	private static PhoneHelper sPhoneHelper; //电话助手
	/**
	 * One LogInfo that accumulates visit paths across calls; addVisitPath creates it lazily and
	 * never resets it.
	 */
	private static LogInfo sVisitPathInfo;
	private SharedPreferences mPrefs; //存储数据
	/**
	 * Set at the start of init so that any later init call does nothing.
	 */
	private boolean mInited = false; //是否已经初始化
	private static AHLogSystem mInstance;
	/**
	 * These defaults match the fallbacks read in initConfigsFromLocal; stored values and then
	 * server config replace them.
	 */
	private int mGETRandomNum = 30; // get请求随机数 默认30
	private int mPOSRandomNum = 5; // pos请求随机数 默认5
	private int mIMGRandomNum = 600; // 图片请求随机数 默认600
	/**
	 * -1 means that no override is set; getRandomNum also needs a nonzero valid time and a window
	 * that has not yet expired.
	 */
	private int mPriorRandomNum = -1; //优先随机量
	/**
	 * Start time is wall-clock milliseconds; valid time is kept in milliseconds after
	 * setPriorRandomNum converts it from seconds.
	 */
	private long mPriorStartTime = 0;
	private long mPriorValidTime = 0;

	// 添加访问路径开关配置默认值,默认值为false.
	public static boolean sIsAddVisitPathAllow = false;
	
	//本机时间是否正确 0:本地时间错误, 1:本地时间正确(被同步)
	public static int sSyncStamp = 0;

	/**
	 * 获取get请求的随机数,根据时间做出优先随机数
	 * 
	 * @return
	 */
	public int getRandomNum() {
		int randomNum = 0;
		// Example: after setPriorRandomNum(10, 60), calls within 60000 ms of the start time return
		// 10, and later calls fall back to mGETRandomNum. A valid time of 0 disables the override
		// at once.
		if (mPriorRandomNum != -1
				&& mPriorValidTime != 0
				&& System.currentTimeMillis() - mPriorStartTime < mPriorValidTime) {
			LogUtil.i(TAG, "prior randomnum:" + mPriorRandomNum);
			randomNum = mPriorRandomNum;
		} else {
			LogUtil.i(TAG, "randomnum:" + mGETRandomNum);
			randomNum = mGETRandomNum;
		}
		return randomNum;
	}

	/**
	 * 获取post请求随机数
	 * 
	 * @return
	 */
	public int getPOSRandomNum() {
		LogUtil.i(TAG, "pos randomnum:" + mPOSRandomNum);
		return mPOSRandomNum;
	}

	/**
	 * 获取图片请求随机数
	 * 
	 * @return
	 */
	public int getIMGRandomNum() {
		LogUtil.i(TAG, "img randomnum:" + mIMGRandomNum);
		return mIMGRandomNum;
	}

	/**
	 * 设置优先随机数.当设置优先随机数,getRandomNum时返回优先随机数,取代普通随机数
	 * 
	 * @param randomNum
	 * @param validTime
	 *            有效时间(秒)
	 */
	public void setPriorRandomNum(int randomNum, long validTime) {
		// validTime arrives in seconds and is multiplied by 1000, so 60 becomes 60000 ms. The
		// start time is taken now, so each call restarts the window.
		LogUtil.i(TAG, "o prior randomnum:" + randomNum + " o prior validtime:"
				+ validTime);
		mPriorRandomNum = randomNum;
		mPriorStartTime = System.currentTimeMillis();
		mPriorValidTime = validTime * 1000;
		// mPrefs is assigned in init, so this must run after init. commit writes synchronously,
		// and because the stored start time is the original one, a restart resumes the remaining
		// window instead of opening a new one.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(KEY_PRIOR_RANDOM_NUM, mPriorRandomNum);
		editor.putLong(KEY_PRIOR_START_TIME, mPriorStartTime);
		editor.putLong(KEY_PRIOR_VALID_TIME, mPriorValidTime);
		editor.commit();
	}

	public static synchronized AHLogSystem getInstance() {
		// The method is synchronized so that concurrent first callers get the same instance, which
		// holds the init flag and the sampling numbers.
		if (mInstance == null) {
			mInstance = new AHLogSystem();
		}
		return mInstance;
	}

	/**
	 * 初始化 主要获取日志上传的url、user-agent及从服务器获取配置信息和标准时间验证
	 * 
	 * @param ctx
	 * @param channel
	 *            渠道
	 * @param userAgent
	 * @param imei
	 * @param provinceId
	 * @param cityId
	 * @param userId
	 * @param platform
	 * @param reportUrl
	 *            服务器地址
	 * @param appid
	 */
	public void init(Context ctx, String channel, String userAgent,
			String imei, String provinceId, String cityId, String userId,
			int platform, String reportUrl, String appid) {
		LogUtil.i(TAG, "init");
		// A repeated call only logs a warning and ignores its arguments; use the setters to change
		// values after init.
		if (mInited) {
			LogUtil.w(TAG, "inited");
		} else {
			// The steps below depend on their order. PhoneHelper must exist before the server
			// requests read the version and provider. Local prefs must load first so that mPrefs
			// is set before the config thread writes to it, and so that server values arriving
			// later overwrite the local ones.
			mInited = true;
			Constant.USER_AGENT = userAgent;
			// Holding the application context, not the caller's context, keeps this static
			// reference from pinning a shorter-lived context.
			sContext = ctx.getApplicationContext();
			sIMEI = imei;
			sChannel = channel;
			sUserAgent = userAgent;
			sProvinceId = provinceId;
			sCityId = cityId;
			sUserId = userId;
			sPlatform = platform;
			sReportUrl = reportUrl;
			sAppid = appid;
			
			// 保存IMEI等信息的内存缓存
			sPhoneHelper = new PhoneHelper(sContext, sIMEI);

			// 初始化获取本地配置项
			initConfigsFromLocal();

			// 从服务器获取配置信息
			initConfigsFromServer();

			// 初始化时间监听器
			initLocalTimeChangedMonitor();

			// 与服务器标准时间验证
			verifyTimeWithServer();
		}
	}

	/**
	 * 初始化获取本地配置项
	 */
	private void initConfigsFromLocal() {
		// Reads use the same defaults as the field initializers, so a fresh install behaves as if
		// nothing was stored, and a saved prior window is restored with its original start time.
		LogUtil.i(TAG, "init configs from local");
		mPrefs = sContext.getSharedPreferences(PREFS_LOGSYSTEM,
				Context.MODE_PRIVATE);
		mGETRandomNum = mPrefs.getInt(KEY_GET_RANDOM_NUM, 30);
		mPOSRandomNum = mPrefs.getInt(KEY_POS_RANDOM_NUM, 5);
		mIMGRandomNum = mPrefs.getInt(KEY_IMG_RANDOM_NUM, 600);
		mPriorRandomNum = mPrefs.getInt(KEY_PRIOR_RANDOM_NUM, -1);
		mPriorStartTime = mPrefs.getLong(KEY_PRIOR_START_TIME, 0);
		mPriorValidTime = mPrefs.getLong(KEY_PRIOR_VALID_TIME, 0);
		LogUtil.i(TAG, "l randomnum:" + mGETRandomNum + " l prior randomnum:"
				+ mPriorRandomNum + " L prior starttime:" + mPriorStartTime
				+ " l prior validtime:" + mPriorValidTime);
	}

	/**
	 * 从服务器获取配置信息
	 */
	private void initConfigsFromServer() {
		LogUtil.i(TAG, "init configs from server");
		// The parameters are built on the calling thread from static state, and the thread
		// captures the final map.
		final Map<String, String> configParams = new HashMap<String, String>();
		configParams.put("pm", String.valueOf(sPlatform));
		configParams.put("d", "vendor.example");
		configParams.put("v", sPhoneHelper.getAppVersionName()); // App版本
		configParams.put("a", sAppid);
		int networkProviderIndex = sPhoneHelper.getNetWorkProviderIndex();
		LogUtil.i(TAG, "network provider index:" + networkProviderIndex);
		configParams.put("np", String.valueOf(networkProviderIndex));
		configParams.put("pid", sProvinceId);
		// City is always sent as "0", whatever sCityId holds, while the real province id is sent.
		configParams.put("cid", "0");
		configParams.put("did", "all"); // 配置所有设备
		
		// A new thread runs at the lowest priority and nobody waits for it. The loaded local
		// values apply until the response arrives and replaces them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				String configString = HttpManager.doHttpGet("https://comm.app.vendor.example/comm_v1.0.0/applog/config.ashx",
						configParams);
				LogUtil.i(TAG, "config string:" + configString);
				// A null or empty response leaves the current sampling numbers untouched.
				if (!TextUtils.isEmpty(configString)) {
					try {
						JSONObject configJson = new JSONObject(configString);
						// Only returncode 0 with a result object is applied. Each of the three
						// keys is optional, and a missing key keeps its current value.
						if (configJson.has("returncode")
								&& configJson.getInt("returncode") == 0) {
							if (configJson.has("result")) {
								configJson = configJson.getJSONObject("result");

								/*
								 * Get
								 */
								if (configJson.has("randomnum")) {
									// Each value is written to prefs as soon as it is read, so the
									// next launch's initConfigsFromLocal picks it up.
									mGETRandomNum = configJson
											.getInt("randomnum");
									LogUtil.i(TAG, "config get randomnum:"
											+ mGETRandomNum);
									mPrefs.edit()
											.putInt(KEY_GET_RANDOM_NUM,
													mGETRandomNum).commit();
								}

								/*
								 * Post
								 */
								if (configJson.has("postrandomnum")) {
									mPOSRandomNum = configJson
											.getInt("postrandomnum");
									LogUtil.i(TAG, "config pos randomnum:"
											+ mPOSRandomNum);
									mPrefs.edit()
											.putInt(KEY_POS_RANDOM_NUM,
													mPOSRandomNum).commit();
								}

								/*
								 * 图片
								 */
								if (configJson.has("imagerandomnum")) {
									mIMGRandomNum = configJson
											.getInt("imagerandomnum");
									LogUtil.i(TAG, "config img randomnum:"
											+ mIMGRandomNum);
									mPrefs.edit()
											.putInt(KEY_IMG_RANDOM_NUM,
													mIMGRandomNum).commit();
								}

							}
						}
					} catch (Exception e) {
						// A parse or type error stops processing, but any keys already applied and
						// committed before it stay in effect.
						LogUtil.e(TAG, null, e);
					}
				} else {
					LogUtil.i(TAG, "config string null");
				}
			}
		}).start();
	}
	
	/**
	 * 初始化时间改变监听器
	 */
	private void initLocalTimeChangedMonitor() {
		// init runs this once, so only one receiver is registered per process unless release and a
		// new instance intervene.
		mLocalTimeChangedMonitor = new LocalTimeChangedMonitor();
		// ACTION_TIME_CHANGED fires when the system clock is set, which is why the clock check has
		// to run again.
		sContext.registerReceiver(mLocalTimeChangedMonitor, new IntentFilter(Intent.ACTION_TIME_CHANGED));
	}

	/**
	 * 与服务器标准时间验证
	 */
	private void verifyTimeWithServer() {
		LogUtil.i(TAG, "verify time with server");
		// The request carries the same version, app id and platform parameters as the config
		// request, without the provider and location fields.
		final String timestampUrl = "https://comm.app.vendor.example/comm_v1.0.0/mobile/timestamp.ashx";
		LogUtil.i(TAG, "timestamp url:" + timestampUrl);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("v", sPhoneHelper.getAppVersionName()); // App版本
		params.put("a", sAppid);
		params.put("pm", String.valueOf(sPlatform));
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				// timestamp stays 0 if returncode is nonzero or parsing fails. The difference then
				// equals local seconds since the epoch, so the flag ends up as 0.
				long timestamp = 0;
				String result = HttpManager.doHttpGet(timestampUrl, params);
				// An empty response skips the comparison entirely, leaving sSyncStamp at its
				// previous value.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject timestampJson = new JSONObject(result);
						if (timestampJson.has("returncode")
								&& timestampJson.getInt("returncode") == 0) {
							timestampJson = timestampJson.getJSONObject("result");
							timestamp = timestampJson.getLong("timestamp");
							LogUtil.i(TAG, "timestamp:" + timestamp);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, null, e);
					}
					GregorianCalendar cal = new GregorianCalendar();
					// 本地时间与服务器时间的差值(秒)
					long dValue = cal.getTimeInMillis() / 1000 - timestamp;
					LogUtil.i(TAG, "d time:" + dValue);
					if (Math.abs(dValue) <= 3) {
						LogUtil.i(TAG, "local time right");
						sSyncStamp = 1;
					} else {
						LogUtil.i(TAG, "local time wrong");
						sSyncStamp = 0;
					}
				}
			}
		}).start();
	}

	/**
	 * 对象销毁的时候调用
	 */
	public void release() {
		// An exception, for example because the receiver was never registered or was already
		// removed, is logged and swallowed. mInited stays true, so init will not register it again
		// on this instance.
		try {
			//注销时间改变监听器
			sContext.unregisterReceiver(mLocalTimeChangedMonitor);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}
	}

	public Context getContext() {
		return sContext;
	}

	/**
	 * 允许Log打印信息。
	 * 
	 * @param enable
	 */
	public void enableDebugLog(boolean enable) {
		// LogUtil.sLogEnable is static, so this switch affects logging across the whole process.
		LogUtil.sLogEnable = enable;
	}

	/**
	 * 异常错误日志上报接口。
	 * 
	 * @param url
	 *            访问的url
	 * @param fullurl
	 *            原始url
	 * @param resp
	 *            返回的数据
	 * @param error
	 *            错误码
	 * @param status
	 *            子错误类型
	 * @param msg
	 *            返回错误条目的提示文字
	 * @param extra
	 *            附加信息
	 * @param headers
	 *            Header,直接传访问url过程中返回的header
	 */
	public static void reportErrorLog(String url, String fullurl, String resp,
			int error, int status, String msg, String extra, Header[] headers) {
		// This overload posts to sReportUrl, set by init or setReportUrl, while the other overload
		// uses a fixed endpoint. The response here is always Base64-encoded, whatever the request
		// method.
		LogInfo info = new LogInfo(sContext, sIMEI);
		info.setRequestUrl(url);
		info.setOriginalUrl(fullurl);
		info.setGetResData(encodeGETData(resp));
		info.setErrorType(error);
		info.setsubErrorType(status);
		info.setErrorMessage(msg);
		info.setExtraInfo(extra);
		info.setRequestHeader(headers);
		info.setPlatform(sPlatform);
		info.setChannel(sChannel);
		info.setUserAgent(sUserAgent);
		info.setUserId(sUserId);
		info.setUserArea(sCityId);
		if (error != 130000 && error != 140000) {
			LogReporter.getInstance().reportLog(info, LogType.ERROR, null,
					sReportUrl);
		} else {
			// 130000和140000按OTHER类型上报
			LogReporter.getInstance().reportLog(info, LogType.OTHER, null,
					sReportUrl);
		}

	}

	/**
	 * 异常错误日志上报接口
	 * 
	 * @param originalUrl
	 *            原始url
	 * @param requestUrl
	 *            经过处理的url
	 * @param requestHeaders
	 *            请求头
	 * @param responseCode
	 *            响应码
	 * @param responseHeaders
	 *            响应头
	 * @param responseContent
	 *            响应内容
	 * @param errorType
	 *            错误码
	 * @param subErrorType
	 *            该错误类型中详细的错误状态
	 * @param errorMessage
	 *            返回错误条目的提示文字
	 * @param extraInfo
	 *            json格式,可包含以下key:
	 *            <ul>
	 *            <li>String timestamp 时间
	 *            <li>String reqid reqid
	 *            <li>String location location
	 *            <li>int retrytype 重试次数
	 *            <li>int reqtype 上报日志目的
	 *            <li>String localdnsip 本地dns ip
	 *            <li>String requestmethod 请求方法(GET/POST)
	 *            <li>String requestdata 请求数据
	 *            </ul>
	 */
	public static void reportErrorLog(final String originalUrl,
			final String requestUrl, Map<String, String> requestHeaders,
			int responseCode, Map<String, String> responseHeaders,
			String responseContent, int errorType, int subErrorType,
			String errorMessage, String extraInfo) {
		// The log line includes the raw response content and headers before any encoding.
		LogUtil.i(TAG, "originalUrl:" + originalUrl + " " + "requestUrl:"
				+ requestUrl + " " + "requestHeaders:" + requestHeaders + " "
				+ "responseCode:" + responseCode + " " + "responseHeaders:"
				+ responseHeaders + " " + "responseContent:" + responseContent
				+ " " + "errorType:" + errorType + " " + "subErrorType:"
				+ subErrorType + " " + "errorMessage:" + errorMessage + " "
				+ "extraInfo:" + extraInfo);

		LogInfo info = new LogInfo(sContext, sIMEI);
		info.setOriginalUrl(originalUrl);
		info.setRequestUrl(requestUrl);
		// Null headers leave the request header unset; otherwise the map becomes a BasicHeader
		// array in the map's iteration order.
		if (requestHeaders != null) {
			Header[] headers = new Header[requestHeaders.size()];
			int counter = 0;
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				headers[counter++] = new BasicHeader(header.getKey(), header.getValue());
			}
			info.setRequestHeader(headers);
		}
		info.setResponseHeaders(responseHeaders);
		info.setErrorType(errorType);
		info.setsubErrorType(subErrorType);
		info.setErrorMessage(errorMessage);
		info.setResponseCode(responseCode);

		// Each recognised key is copied into its own LogInfo field and then removed. A key whose
		// value has the wrong type throws and ends the parsing there.
		if (!TextUtils.isEmpty(extraInfo)) {
			try {
				JSONObject joExtraInfo = new JSONObject(extraInfo);
				if (joExtraInfo.has("timestamp")) {
					String timestamp = joExtraInfo.getString("timestamp");
					if (!TextUtils.isEmpty(timestamp)) {
						info.setTimestamp(Long.parseLong(timestamp));
					}
					joExtraInfo.remove("timestamp");
				}
				if (joExtraInfo.has("reqid")) {
					String reqid = joExtraInfo.getString("reqid");
					if (!TextUtils.isEmpty(reqid)) {
						info.setReqId(reqid);
					}
					joExtraInfo.remove("reqid");
				}
				if (joExtraInfo.has("location")) {
					String location = joExtraInfo.getString("location");
					if (!TextUtils.isEmpty(location)) {
						info.setRedirectLocation(location);
					}
					joExtraInfo.remove("location");
				}
				if (joExtraInfo.has("retrytype")) {
					int retrytype = joExtraInfo.getInt("retrytype");
					info.setRetryType(retrytype);
					joExtraInfo.remove("retrytype");
				}
				if (joExtraInfo.has("reqtype")) {
					int reqtype = joExtraInfo.getInt("reqtype");
					info.setReqType(reqtype);
					joExtraInfo.remove("reqtype");
				}
				if (joExtraInfo.has("localdnsip")) {
					String localdnsip = joExtraInfo.getString("localdnsip");
					info.setDnsIp(localdnsip);
					joExtraInfo.remove("localdnsip");
				}
				if (joExtraInfo.has("requestmethod")) {
					String requestMethod = joExtraInfo
							.getString("requestmethod");
					info.setRequestMethod(requestMethod);
					joExtraInfo.remove("requestmethod");
				}
				if (joExtraInfo.has("requestdata")) {
					String requestData = joExtraInfo.getString("requestdata");
					// The request body gets the same two-part RSA/AES encoding as a non-GET
					// response.
					info.setPosReqData(encodePOSData(requestData));
					joExtraInfo.remove("requestdata");
				}
				// Recognised keys have been removed, so extraInfo carries only the remaining,
				// unrecognised keys. If the JSON fails to parse, none of these fields are set and
				// extraInfo stays unset; a timestamp that is not a whole number likewise stops there,
				// and the log is still sent.
				info.setExtraInfo(joExtraInfo.toString());
			} catch (JSONException | NumberFormatException e) {
				LogUtil.e(TAG, null, e);
			}
		}
		// Only the exact string "GET" takes the Base64 path; any other method value takes the
		// encrypted path, for example "get" or a method that was not set from extraInfo.
		if ("GET".equals(info.getRequestMethod())) {
			info.setGetResData(encodeGETData(responseContent));
		} else {
			info.setPosResData(encodePOSData(responseContent));
		}
		info.setPlatform(sPlatform);
		info.setChannel(sChannel);
		info.setUserAgent(sUserAgent);
		info.setUserId(sUserId);
		info.setUserArea(sCityId);
		LogUtil.i(TAG,
				"post error log *******************************************###############");
		// The elapsed time logged below covers only the reportLog call.
		long currentTime = System.currentTimeMillis();
		if (errorType != 130000 && errorType != 140000) {
			LogReporter.getInstance().reportLog(info, LogType.ERROR, null, "https://applogapi.vendor.example/app/analyze/trace");
		} else {
			// 130000和140000按OTHER类型上报
			LogReporter.getInstance().reportLog(info, LogType.OTHER, null, "https://applogapi.vendor.example/app/analyze/trace");
		}
		LogUtil.i(
				TAG,
				"post error log *******************************************$$$$$$$$$$$$$$$ "
						+ (System.currentTimeMillis() - currentTime));
	}

	/**
	 * 对GET请求的返回值进行编码
	 * 
	 * @param src
	 *            需要编码的数据
	 * @return
	 */
	public static String encodeGETData(String src) {
		// Null input returns null with a warning. Otherwise the UTF-8 bytes are Base64-encoded
		// without line breaks, so "ab" becomes "YWI=".
		String result = null;
		if (src == null) {
			LogUtil.w(TAG, "string null");
		} else {
			try {
				result = Base64.encodeToString(src.getBytes("UTF-8"),
						Base64.NO_WRAP);
			} catch (Exception e) {
				LogUtil.e(TAG, null, e);
			}
		}
		return result;
	}

	/**
	 * 对POST请求的数据和返回值进行编码
	 * 
	 * @param src
	 *            需要编码的数据
	 * @return [0]为RSA加密的AES密钥,[1]为AES加密的数据;失败时为null
	 */
	private static String[] encodePOSData(String src) {
		// A fresh AES key is generated on each call and encrypted with the RSA public key. The
		// array is returned only when both parts succeed, and a null from any step makes the whole
		// result null.
		String[] result = null;
		if (src == null) {
			LogUtil.w(TAG, "data null");
		} else {
			result = new String[2];
			String aesKey = AESUtil.genKey();
			if (aesKey == null) {
				LogUtil.w(TAG, "aes key null");
				result = null;
			} else {
				String strRSA = RSAUtil.encode(RSA_PUB_KEY, aesKey);
				if (strRSA == null) {
					LogUtil.w(TAG, "rsa key null");
					result = null;
				} else {
					result[0] = strRSA;
					String strAES = AESUtil.encode(aesKey, src);
					if (strAES == null) {
						LogUtil.w(TAG, "aes data null");
						result = null;
					} else {
						result[1] = strAES;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 性能日志上报接口。
	 * 用于记录http请求,接收的速度.
	 * 
	 * @param reqId
	 * @param requestUrl
	 * @param responseTime
	 * @param responseCode
	 * @param extraInfo
	 *            json格式,没有需要直接传null。可包含以下key:
	 *            domain(request所用域名) localdnsip(本地dns ip)
	 *            requestmethod(请求的类型) requeststarttime(request请求发起的时间)
	 *            errortype(错误的主类型) suberrortype(错误的子类型)
	 *            reqtype(请求类型) retrytype(重试类型)
	 */
	public static void reportPerformanceLog(String reqId, String requestUrl,
			long responseTime, int responseCode, String extraInfo) {
		LogUtil.i(TAG, "reqId:" + reqId + " " + "requestUrl:" + requestUrl
				+ " " + "responseTime:" + responseTime + " " + "responseCode:"
				+ responseCode + " " + "extraInfo:" + extraInfo);
		// The recognised extraInfo keys differ from the error overload: this one adds the error
		// types, domain and start time. Unrecognised keys are kept in extraInfo, and only
		// JSONException is caught here.
		LogInfo info = new LogInfo(sContext, sIMEI);
		info.setReqId(reqId);
		info.setRequestUrl(requestUrl);
		info.setResponseTime(responseTime);
		info.setResponseCode(responseCode);
		if (!TextUtils.isEmpty(extraInfo)) {
			try {
				JSONObject joExtraInfo = new JSONObject(extraInfo);
				if (joExtraInfo.has("reqtype")) {
					int reqtype = joExtraInfo.getInt("reqtype");
					info.setReqType(reqtype);
					joExtraInfo.remove("reqtype");
				}
				if (joExtraInfo.has("retrytype")) {
					int retrytype = joExtraInfo.getInt("retrytype");
					info.setRetryType(retrytype);
					joExtraInfo.remove("retrytype");
				}
				if (joExtraInfo.has("errortype")) {
					int errortype = joExtraInfo.getInt("errortype");
					info.setErrorType(errortype);
					joExtraInfo.remove("errortype");
				}
				if (joExtraInfo.has("suberrortype")) {
					int suberrortype = joExtraInfo.getInt("suberrortype");
					info.setsubErrorType(suberrortype);
					joExtraInfo.remove("suberrortype");
				}
				if (joExtraInfo.has("domain")) {
					String domain = joExtraInfo.getString("domain");
					info.setDomain(domain);
					joExtraInfo.remove("domain");
				}
				if (joExtraInfo.has("localdnsip")) {
					String localdnsip = joExtraInfo.getString("localdnsip");
					info.setDnsIp(localdnsip);
					joExtraInfo.remove("localdnsip");
				}
				if (joExtraInfo.has("requestmethod")) {
					String requestMethod = joExtraInfo
							.getString("requestmethod");
					info.setRequestMethod(requestMethod);
					joExtraInfo.remove("requestmethod");
				}
				if (joExtraInfo.has("requeststarttime")) {
					long requestStartTime = joExtraInfo
							.getLong("requeststarttime");
					info.setRequestStartTime(requestStartTime);
					joExtraInfo.remove("requeststarttime");
				}
				info.setExtraInfo(joExtraInfo.toString());
			} catch (JSONException e) {
				LogUtil.e(TAG, null, e);
			}
		}
		info.setPlatform(sPlatform);
		info.setChannel(sChannel);
		info.setUserAgent(sUserAgent);
		info.setUserId(sUserId);
		info.setUserArea(sCityId);
		LogUtil.i(TAG,
				"post performance log *******************************************###############");
		long currentTime = System.currentTimeMillis();
		// The call runs on the caller's thread, and the elapsed time is logged afterwards.
		LogReporter.getInstance().reportLog(info, LogType.PERFORMANCE, null,
				"https://applogapi.vendor.example/app/analyze/performance");
		LogUtil.i(TAG,
				"post performance log *******************************************$$$$$$$$$$$$$$$ "
						+ (System.currentTimeMillis() - currentTime));
	}

	/**
	 * 收集请求耗时
	 * 
	 * @param url
	 * @param fullurl
	 * @param resp
	 * @param visitinmils
	 */
	public static void collectRequestInMills(String url, String fullurl,
			Header[] resp, long visitinmils) {
		// Only the URLs, timing and the static user fields are copied; the report goes to the
		// fixed COLLECT endpoint.
		LogInfo info = new LogInfo(sContext, sIMEI);
		info.setRequestUrl(url);
		info.setOriginalUrl(fullurl);
		info.setVisitinmils(visitinmils);
		info.setPlatform(sPlatform);
		info.setChannel(sChannel);
		info.setUserAgent(sUserAgent);
		info.setUserId(sUserId);
		info.setUserArea(sCityId);
		LogReporter.getInstance().reportLog(info, LogType.COLLECT, null,
				"https://applogapi.vendor.example/app/1_0/analyze/performance");
	}

	/**
	 * 统计用户访问过的页面路径
	 * 
	 * @param clazzName
	 *            类名
	 * @param methodName
	 *            方法名
	 */
	public static void addVisitPath(String clazzName, String methodName) {
		try {
			// This is a no-op while the switch is off or before getInstance has ever been called;
			// it checks for the instance, not for init.
			if (!sIsAddVisitPathAllow || AHLogSystem.mInstance == null) {
				return;
			}
			// Every call appends to the same shared LogInfo, and any exception is printed and
			// ignored so the caller's code path is not disturbed.
			if (sVisitPathInfo != null) {
				sVisitPathInfo.addVisitPath(clazzName, methodName);
			} else {
				sVisitPathInfo = new LogInfo(AHLogSystem.sContext, sIMEI);
				sVisitPathInfo.addVisitPath(clazzName, methodName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 激活所有采集
	 * 
	 * @param active
	 */
	public static void activeAllCollectStatus(boolean active) {
		// This sets the flag to the value of active; the only collection it controls is
		// addVisitPath.
		if (active) {
			sIsAddVisitPathAllow = true;
		} else {
			sIsAddVisitPathAllow = false;
		}
	}

	public void setPushMessage(String pushMessage) {
		// A parsed message can only switch visit-path collection on; switching it off needs
		// activeAllCollectStatus(false). The upload flag schedules only the crash-log upload.
		ReporterEntity reporterEntity = CommonUtils.parseReporter(pushMessage);
		if (reporterEntity != null) {
			if (reporterEntity.isBuryPointCollect()) {
				sIsAddVisitPathAllow = true;
			}

			if (reporterEntity.isUploadLocalLog()) {
				uploadLocalCrashLogs2Server();
			}
		}
	}

	public String getReportUrl() {
		return sReportUrl;
	}

	/**
	 * 设置日志基础数据上报的URL。
	 * 
	 * @param reportUrl
	 *            日志上传的url
	 */
	public void setReportUrl(String reportUrl) {
		// Among the report paths, only the first reportErrorLog overload reads this URL.
		sReportUrl = reportUrl;
	}

	public String getImei() {
		return sIMEI;
	}

	public void setImei(String imei) {
		// The setters replace static fields that later reports read. PhoneHelper was built with
		// the IMEI given to init and is not rebuilt here.
		sIMEI = imei;
	}

	public String getChannel() {
		return sChannel;
	}

	public void setChannel(String channel) {
		sChannel = channel;
	}

	public String getUserAgent() {
		return sUserAgent;
	}

	public void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	public String getProvinceId() {
		return sProvinceId;
	}

	public void setProvinceId(String provinceId) {
		sProvinceId = provinceId;
	}

	public String getCityId() {
		return sCityId;
	}

	public void setCityId(String cityId) {
		sCityId = cityId;
	}

	public String getUserId() {
		return sUserId;
	}

	public void setUserId(String userId) {
		sUserId = userId;
	}

	public String getPlatform() {
		// The int is returned as text, so 2 becomes "2".
		return Integer.toString(sPlatform);
	}

	public void setPlatform(int platform) {
		sPlatform = platform;
	}

	public String getAppId() {
		return sAppid;
	}

	public void setAppId(String appid) {
		sAppid = appid;
	}

	/**
	 * 已废弃,调用不产生任何效果。
	 * 
	 * @param crashCallback
	 */
	@Deprecated
	public void setCrashCallback(AHCrashAnalysis.CrashCallback crashCallback) {
	}

	public void reportCrashLog(String crashInfo, String crashInfoMd5,
			long crashTime, String visitPath, final String visitPathMd5,
			long appUsageTime, float cpuUsageRate, float memUsageRate) {
		try {
			// Before init, sPhoneHelper is null; the exception is caught and logged, and nothing
			// is saved.
			String appVersion = sPhoneHelper.getAppVersionName();
			String osVersion = sPhoneHelper.getOSVerion();
			String network = sPhoneHelper.getNetwork();
			String netProvider = sPhoneHelper.getNetworkProvider();
			String deviceName = sPhoneHelper.getDeviceName();

			JSONObject jsonCrashLog = new JSONObject();
			// Each value is concatenated with "", so numbers become strings and a null becomes the
			// text "null".
			jsonCrashLog.put("platform", "" + sPlatform);
			jsonCrashLog.put("appid", "" + sAppid);
			jsonCrashLog.put("appversion", "" + appVersion);
			jsonCrashLog.put("channel", "" + sChannel);
			jsonCrashLog.put("osversion", "" + osVersion);
			jsonCrashLog.put("network", "" + network);
			jsonCrashLog.put("netwrokprovider", "" + netProvider);
			jsonCrashLog.put("imei", "" + sIMEI);
			jsonCrashLog.put("userid", "" + sUserId);
			jsonCrashLog.put("provinceid", "" + sProvinceId);
			jsonCrashLog.put("cityid", "" + sCityId);
			jsonCrashLog.put("devicename", "" + deviceName);
			jsonCrashLog.put("memusagerate", "" + memUsageRate);
			jsonCrashLog.put("cpuusagerate", "" + cpuUsageRate);
			jsonCrashLog.put("appusagetime", "" + appUsageTime);
			jsonCrashLog.put("crashinfo", "" + crashInfo);
			jsonCrashLog.put("crashinfomd5", "" + crashInfoMd5);
			jsonCrashLog.put("crashtime", "" + crashTime);
			jsonCrashLog.put("visitpath", "" + visitPath);
			jsonCrashLog.put("visitpathmd5", "" + visitPathMd5);
			jsonCrashLog.put("extrainfo", "");

			// The record is saved with the .crash suffix and sent only when uploadLocalCrashLogs
			// later finds that file.
			FileUtil.saveLogFile(jsonCrashLog.toString(), LogType.CRASH);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}
	}

	public void reportANRLog(JSONObject anrLog) {
		try {
			// The JSON is stored as is with the .anr suffix; a null argument throws, and the
			// exception is caught and logged.
			FileUtil.saveLogFile(anrLog.toString(), LogType.ANR);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}
	}


	public void uploadLocalLogs() {
		// Each call schedules its own task on ThreadPool and returns immediately without waiting
		// for the uploads.
		uploadLocalOtherLogs();
		uploadLocalCrashLogs();
		uploadLocalANRLogs();
	}

	private void uploadLocalOtherLogs() {
		uploadLocalOtherLogs2Server();
	}

	/**
	 * 上传本地的crash log给服务端.
	 */
	public void uploadLocalCrashLogs() {
		uploadLocalCrashLogs2Server();
	}

	/**
	 * 上传本地的anr log给服务端.
	 */
	public void uploadLocalANRLogs() {
		uploadLocalANRLogs2Server();
	}


	/**
	 * 上传本地日志给服务端
	 */
	private void uploadLocalOtherLogs2Server() {
		// OTHER files go to the same trace endpoint as the error logs.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				uploadLocalLogs(LogType.OTHER, "https://applogapi.vendor.example/app/analyze/trace");
			}
		};

		ThreadPool.getInstance().execute(task);
	}


	/**
	 * 上传本地的crash log给服务端
	 */
	private void uploadLocalCrashLogs2Server() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				uploadLocalLogs(LogType.CRASH, "https://applogapi.vendor.example/app/analyze/crash");
			}
		};

		ThreadPool.getInstance().execute(task);
	}

	/**
	 * 上传本地的anr log给服务端
	 */
	private void uploadLocalANRLogs2Server() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				uploadLocalLogs(LogType.ANR, "https://applogapi.vendor.example/app/analyze/anr");
			}
		};

		ThreadPool.getInstance().execute(task);
	}

	/**
	 * 上传本地日志给服务端的具体实现
	 * 
	 * @param logType
	 * @param url
	 */
	private void uploadLocalLogs(LogType logType, String url) {
		// Only the direct entries of the root log folder are examined, and nothing happens if the
		// folder does not exist.
		File rootPath = new File(FileUtil.getRootFolder());
		if (rootPath.exists()) {
			File[] files = rootPath.listFiles();
			for (File file : files) {
				// Files shorter than 5 bytes are deleted whatever their type. Example: a 3-byte
				// "x.crash" is deleted, while a 120-byte one is reported when logType is CRASH.
				if (file.exists() && file.length() < 5) {
					file.delete();
				} else {
					String path = file.getAbsolutePath();
					if (path.endsWith(logType.getLogFileSuffix())) {
						// A null LogInfo together with a file path hands the saved file itself to
						// LogReporter.
						LogReporter.getInstance().reportLog(null, logType,
								path, url);
					}
				}
			}
		}
	}

	/**
	 * 上传实时日志
	 * 
	 * @param data
	 *            -- 日志文本内容
	 * @param url
	 *            -- 采集服务器接口地址
	 */
	public void reportRealTimeLog(String data, String url) {
		// The text is passed through unchanged, without the static user fields or any encoding.
		LogReporter.getInstance().reportLog(data, url);
	}

	/**
	 * 本地时间改变监听
	 */
	private class LocalTimeChangedMonitor extends BroadcastReceiver {
		/**
		 * Only ACTION_TIME_CHANGED is handled; each such broadcast starts another verification
		 * thread.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				LogUtil.i(TAG, "time changed");
				verifyTimeWithServer();
			}
		}
	}
}
