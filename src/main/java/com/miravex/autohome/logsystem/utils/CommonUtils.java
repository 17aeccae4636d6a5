/*
 * Turns a LogInfo into JSON text for a request-commit record, an error log or a performance log.
 * It also holds helpers that GZIP-pack a string, check connectivity and parse a
 * reporting-configuration JSON into a ReporterEntity. The serializers read device fields through
 * the LogInfo's PhoneHelper and add process-wide values from AHLogSystem (appid, channel, user
 * agent, sync stamp), so those statics should be set before logs are built. parseReporter writes
 * back into AHLogSystem and turns visit-path recording on when burypoint is true.
 */
package com.miravex.autohome.logsystem.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.miravex.autohome.logsystem.AHLogSystem;
import com.miravex.autohome.logsystem.reporter.LogInfo;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	
	private static final  String TAG ="CommonUtils";
	/**
	 * description :用于压缩字符串
	 * @param str : str
	 * @return: 压缩之后的字符串
	 */
	public static String compress(String str) {   
		// Null and empty input come back unchanged; any failure inside the try returns null.
		if (str == null || str.length() <= 0) {   
			return str;   
		}
		
		String compressedStr = null;
		// str.getBytes() uses the platform default charset, so the compressed bytes depend on that
		// charset for non-ASCII text.
		try {
			// 创建一个新的 byte 数组输出流   
			ByteArrayOutputStream out = new ByteArrayOutputStream();   
			// 使用默认缓冲区大小创建新的输出流   
			GZIPOutputStream gzip = new GZIPOutputStream(out);   
			// 将字节写入此输出流   
			gzip.write(str.getBytes());   
			// Closing before reading the buffer is required: close writes the remaining deflate
			// data and the GZIP trailer, and without it the output would be cut short.
			gzip.close();   
			// 使用指定的 charsetName，通过解码字节将缓冲区内容转换为字符串   
			compressedStr = out.toString("ISO-8859-1");   
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		// The ISO-8859-1 decoding above maps each byte 0-255 to exactly one char, so a caller can
		// get the compressed bytes back by encoding the string with the same charset.
		return compressedStr;   
	}
	
	 /**
     * 生成提交的数据
     * @param commiter
     * @param appid
     * @return
     */
    public static String getRequestCommitData(LogInfo commiter,String appid){
        // Any exception, including one from a null commiter, returns null instead of JSON.
        JSONObject jsonData=null;
        try{
            jsonData=new JSONObject();
            // Device fields are added only when a PhoneHelper exists; otherwise the JSON holds
            // just the request and user fields.
            if(commiter.getPhoneHelper()!=null){
            	jsonData.put("appversion", commiter.getPhoneHelper().getAppVersionCode() );
            	jsonData.put("imei", commiter.getPhoneHelper().getImei());
            	jsonData.put("network", commiter.getPhoneHelper().getNetwork());
            	
            	jsonData.put("networkprovider", commiter.getPhoneHelper().getNetworkProvider());
            	jsonData.put("osverion", commiter.getPhoneHelper().getOSVerion());
            	jsonData.put("packagename",commiter.getPhoneHelper().getPackageName());
            	
            	jsonData.put("osversion", commiter.getPhoneHelper().getOSVerion());
            	jsonData.put("restmemery", commiter.getPhoneHelper().getRestMemery());
            	jsonData.put("totalmemery", commiter.getPhoneHelper().getToalMemery());
            	
            	jsonData.put("cupusage", commiter.getPhoneHelper().getProcessCpuRate());
            	jsonData.put("devicename", commiter.getPhoneHelper().getDeviceName());
            }
            
            jsonData.put("requesturl",commiter.getRequestUrl());
            jsonData.put("orgiurl", commiter.getOriginalUrl());
            // Both error types are written as -1 here rather than read from the LogInfo.
            jsonData.put("errortype",-1);
            jsonData.put("errorsubtype",-1);
            jsonData.put("useragent", commiter.getUserAgent());
            
            jsonData.put("userid",commiter.getUserId()); 
            jsonData.put("userarea",commiter.getUserArea());		
            jsonData.put("platform", commiter.getPlatform());
            
            // requesttime and timestamp come from two separate clock reads, so they can differ
            // slightly.
            jsonData.put("requesttime",System.currentTimeMillis());
            jsonData.put("visitinmils", commiter.getVisitinmils());
            
            jsonData.put("timestamp", System.currentTimeMillis());
            jsonData.put("channel", commiter.getChannel());
            jsonData.put("appid",appid);
            
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return jsonData.toString();
    }
    public static String getErrorLogCommitData(LogInfo logInfo) {
		JSONObject json = new JSONObject();
		try {
			PhoneHelper phoneHelper = logInfo.getPhoneHelper();
			// Each missing device value becomes an empty string, so every key is present with a
			// string value.
			if (phoneHelper != null) {
				String network = phoneHelper.getNetwork();
				if (TextUtils.isEmpty(network)) {
					network = "";
				}
				json.put("network", network);
				String networkProviderName = phoneHelper.getNetworkProvider();
				if (TextUtils.isEmpty(networkProviderName)) {
					networkProviderName = "";
					}
				json.put("networkprovider", networkProviderName);
				String imei = phoneHelper.getImei();
				if (TextUtils.isEmpty(imei)) {
					imei = "";
				}
				json.put("imei", imei);
				String deviceName = phoneHelper.getDeviceName();
				if (TextUtils.isEmpty(deviceName)) {
					deviceName = "";
				}
				json.put("devicename", deviceName);
				String packageName = phoneHelper.getPackageName();
				if (TextUtils.isEmpty(packageName)) {
					packageName = "";
				}
				json.put("packagename", packageName);
				String appVersionName = phoneHelper.getAppVersionName();
				if (TextUtils.isEmpty(appVersionName)) {
					appVersionName = "";
				}
				json.put("appversion", appVersionName);
				String OSVerion = phoneHelper.getOSVerion();
				if (TextUtils.isEmpty(OSVerion)) {
					OSVerion = "";
				}
				json.put("osversion", OSVerion);
				String restMemery = phoneHelper.getRestMemery();
				if (TextUtils.isEmpty(restMemery)) {
					restMemery = "";
				}
				json.put("restmemery", restMemery);
				String toalMemery = phoneHelper.getToalMemery();
				if (TextUtils.isEmpty(toalMemery)) {
					toalMemery = "";
				}
				json.put("totalmemery", toalMemery);
				String processCpuRate = phoneHelper.getProcessCpuRate();
				if (TextUtils.isEmpty(processCpuRate)) {
					processCpuRate = "";
				}
				json.put("cupusage", processCpuRate);
			}
			json.put("platform", logInfo.getPlatform());
			// appid comes from the process-wide AHLogSystem.sAppid and defaults to "0". A
			// non-numeric value throws in parseInt, and the whole method then returns null.
			String appid = AHLogSystem.sAppid;
			if (TextUtils.isEmpty(appid)) {
				appid = "0";
			}
			json.put("appid", Integer.parseInt(appid));
			String userId = logInfo.getUserId();
			if (TextUtils.isEmpty(userId)) {
				userId = "";
			}
			json.put("userid", userId);
			String userArea = logInfo.getUserArea();
			if (TextUtils.isEmpty(userArea)) {
				userArea = "";
			}
			json.put("userarea", userArea);
			String extraInfo = logInfo.getExtraInfo();
			// An empty extraInfo becomes an empty object; otherwise it is embedded as a nested
			// JSON object, not as a string.
			json.put("extrainfo", TextUtils.isEmpty(extraInfo) ? new JSONObject()
					: new JSONObject(extraInfo));
			// The accumulated visit path is sent as a single string, for example "Main
			// onCreate#Detail load#".
			json.put("visitpath", logInfo.getVisitPath().toString());
			String channel = logInfo.getChannel();
			if (TextUtils.isEmpty(channel)) {
				channel = "";
			}
			json.put("channel", channel);
			String userAgent = logInfo.getUserAgent();
			if (TextUtils.isEmpty(userAgent)) {
				userAgent = "";
			}
			json.put("useragent", userAgent);
			json.put("errortype", logInfo.getErrorType());
			json.put("errorsubtype", logInfo.getsubErrorType());
			String requesturl = logInfo.getRequestUrl();
			// The request URL, the original URL and the error message are URL-encoded in UTF-8.
			// For example, "a b&c" becomes "a+b%26c", so each travels as one escaped string.
			if (!TextUtils.isEmpty(requesturl)) {
				requesturl = URLEncoder.encode(requesturl, "UTF-8");
			} else {
				requesturl = "";
			}
			json.put("requesturl", requesturl);
			String originalUrl = logInfo.getOriginalUrl();
			if (!TextUtils.isEmpty(originalUrl)) {
				originalUrl = URLEncoder.encode(originalUrl, "UTF-8");
			} else {
				originalUrl = "";
			}
			json.put("orgiurl", originalUrl);
			String requestMethod = logInfo.getRequestMethod();
			// 如果是Get
			if ("GET".equals(requestMethod)) {
				String response = logInfo.getGetResData();
				if (TextUtils.isEmpty(response)) {
					response = "";
				}
				json.put("responsedata", response);
				json.put("requestdata", "");
			}
			// 如果是POST
			else {
				String[] posData = logInfo.getPosResData();
				if (posData != null) {
					JSONObject posResData = new JSONObject();
					// Reads indexes 0 and 1, so a stored array shorter than two elements throws
					// here and the method returns null.
					posResData.put("key", posData[0]);
					posResData.put("val", posData[1]);
					json.put("responsedata", posResData.toString());
				} else {
					json.put("responsedata", "");
				}
				String[] postReqData = logInfo.getPosReqData();
				if (postReqData != null) {
					JSONObject posReqData = new JSONObject();
					posReqData.put("key", postReqData[0]);
					posReqData.put("val", postReqData[1]);
					json.put("requestdata", posReqData.toString());

				} else {
					json.put("requestdata", "");
				}
			}
			// Defaults to an empty string and is replaced below by a name-to-value JSON object
			// string when headers exist. If a header name repeats, the last value wins.
			json.put("requestheader", "");
			Header[] requestHeader = logInfo.getRequestHeader();
			if (requestHeader != null) {
				JSONObject header = new JSONObject();
				for (Header h : requestHeader) {
					header.put(h.getName(), h.getValue());
				}
				json.put("requestheader", header.toString());
			}
			Map<String, String> map = logInfo.getResponseHeaders();
			// Unlike requestheader, responseheader is left out entirely when the map is null.
			if (map != null) {
				JSONObject header = new JSONObject();
				for (String key : map.keySet()) {
					header.put(key, map.get(key));
				}
				json.put("responseheader", header.toString());
			}
			json.put("timestamp", logInfo.getTimestamp());
			json.put("updatetime", System.currentTimeMillis());
			String errorMessage = logInfo.getErrorMessage();
			if (!TextUtils.isEmpty(errorMessage)) {
				errorMessage = URLEncoder.encode(errorMessage, "UTF-8");
			} else {
				errorMessage = "";
			}
			json.put("errormessage", errorMessage);
			String redirect = logInfo.getRedirectLocation();
			if (TextUtils.isEmpty(redirect)) {
				redirect = "";
			}
			json.put("url302", redirect);

			json.put("httpcode", String.valueOf(logInfo.getResponseCode()));
			String reqId = logInfo.getReqId();
			// reqid is added only when non-empty, so the key may be absent.
			if (!TextUtils.isEmpty(reqId)) {
				json.put("reqid", reqId);
			}
			json.put("retrytype", logInfo.getRetryType());
			json.put("reqtype", logInfo.getReqType());
			String dnsip = logInfo.getDnsIp();
			if (TextUtils.isEmpty(dnsip)) {
				dnsip = "";
			}
			json.put("localdnsip", dnsip);
			json.put("requestmethod", logInfo.getRequestMethod());
		} catch (Exception e) {
			// Any exception in building the log returns null, so callers must handle a missing
			// payload.
			LogUtil.e(TAG, null, e);
			return null;
		}
		return json.toString();
	}
    
    /**
     * Builds a two-level record: reqid, peer, url, time and status at the top level, with channel,
     * network, city, error and app details nested under data. On an exception it logs the error
     * and still returns the JSON built so far, never null.
     */
    public static String getPerformanceLogCommitData(LogInfo logInfo) {
		JSONObject json = new JSONObject();
		try {
			String reqId = logInfo.getReqId();
			if (TextUtils.isEmpty(reqId)) {
				reqId = "";
			}
			json.put("reqid", reqId);
			json.put("peer", "app");
			
			String requesturl = logInfo.getRequestUrl();
			if (!TextUtils.isEmpty(requesturl)) {
				requesturl = URLEncoder.encode(requesturl, "UTF-8");
			} else {
				requesturl = "";
			}
			json.put("url", requesturl);
			
			json.put("time", logInfo.getResponseTime());
			int responseCode = logInfo.getResponseCode();
			json.put("status", responseCode);
			JSONObject data = new JSONObject();
			String channel = AHLogSystem.sChannel;
			if (TextUtils.isEmpty(channel)) {
				channel = "";
			}
			data.put("channel", channel);
			String userAgent = AHLogSystem.sUserAgent;
			if (TextUtils.isEmpty(userAgent)) {
				userAgent = "";
			}
			data.put("useragent", userAgent);
			data.put("retrytype", logInfo.getRetryType());
			data.put("syncstamp", AHLogSystem.sSyncStamp);
			String network = null;
			String operator = null;
			PhoneHelper phoneHelper = logInfo.getPhoneHelper();
			if(phoneHelper != null){
				network = phoneHelper.getNetwork();
				operator = phoneHelper.getNetworkProvider();
			}
			if (TextUtils.isEmpty(network)) {
				network = "";
			}
			data.put("network", network);
			if (TextUtils.isEmpty(operator)) {
				operator = "";
			}
			data.put("networkprovider", operator);
			int cityId = 0;
			String useArea = logInfo.getUserArea();
			if (!TextUtils.isEmpty(useArea)) {
				// Example: userArea "110100" gives cityid 110100, and an empty value keeps 0. A
				// non-numeric value throws, which leaves data unattached and returns only the
				// top-level fields already set.
				cityId = Integer.valueOf(useArea);
			}
			data.put("cityid", cityId);
			data.put("reqtype", logInfo.getReqType());
			data.put("errortype", logInfo.getErrorType());
			data.put("errorsubtype", logInfo.getsubErrorType());
			String appid = AHLogSystem.sAppid;
			if (TextUtils.isEmpty(appid)) {
				appid = "0";
			}
			data.put("appid", Integer.parseInt(appid));
			// phoneHelper may be null here, so the version falls back to an empty string instead
			// of calling through it.
			String appVersionName = phoneHelper == null ? null : phoneHelper.getAppVersionName();
			if (TextUtils.isEmpty(appVersionName)) {
				appVersionName = "";
			}
			data.put("appversion", appVersionName);
			data.put("platform", logInfo.getPlatform());
			 
			String domain = logInfo.getDomain();
			if (TextUtils.isEmpty(domain)) {
				domain = "";
			}
			data.put("domain", domain); 
			String dnsip = logInfo.getDnsIp();
			if (TextUtils.isEmpty(dnsip)) {
				dnsip = "";
			}
			data.put("localdnsip", dnsip);
			// data is attached only after all its fields are filled; an earlier exception leaves
			// it out of the result.
			json.put("data", data);
			
			json.put("requestmethod",logInfo.getRequestMethod());
			json.put("requeststarttime", logInfo.getRequestStartTime());
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}
		return json.toString();
    }
  
    /**
	 * description :判断网络是否连接
	 * @param context
	 * @return
	 */
	public static   boolean isNetWorkAvailable(Context context) {
		// Returns true only when an active network exists and reports itself available. A null
		// NetworkInfo or any exception, such as a null context, gives false.
		try{
			 ConnectivityManager connectivityManager = (ConnectivityManager) context
					 .getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			 if(info!=null && info.isAvailable()){
				 return true;
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 解析到ReporterEntity的数据
	 * @param data
	 * @return
	 */
	public static com.miravex.autohome.logsystem.bean.ReporterEntity parseReporter(String data){
		// Null input or malformed JSON returns null.
		if(data!=null){
			try {
				 JSONObject jsonObject=new JSONObject(data);
				 com.miravex.autohome.logsystem.bean.ReporterEntity reporterEntity=new com.miravex.autohome.logsystem.bean.ReporterEntity();
				 // The opt getters default missing keys to false or 0, so an empty object {} gives
				 // every switch off and both error types 0.
				 reporterEntity.setBuryPointCollect(jsonObject.optBoolean("burypoint"));
				 reporterEntity.setCollectErrorType(jsonObject.optInt("collecterrort"));
				 reporterEntity.setCollectSubErrorType(jsonObject.optInt("collectsuberror"));
				 reporterEntity.setScreenShot(jsonObject.optBoolean("isscreenshot"));
				 reporterEntity.setScreenShotUpload(jsonObject.optBoolean("isscreenshotupload"));
				 reporterEntity.setUploadLocalLog(jsonObject.optBoolean("isuploadlocallog"));
				 reporterEntity.setVideoRecord(jsonObject.optBoolean("isvideorecord"));
				 reporterEntity.setVideoRecordUpload(jsonObject.optBoolean("isvideorecordupload"));
				 // The global flag is only set to true here; a config with burypoint false leaves
				 // it as it was.
				 if(reporterEntity.isBuryPointCollect()){
					 AHLogSystem.sIsAddVisitPathAllow=true;
				 }
				 return reporterEntity;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
