/*
 * Holds the data gathered for one logged network request: device details through a PhoneHelper
 * built in the constructor, plus request, response, error, timing and user fields filled in
 * through setters. Nothing here checks or derives values. CommonUtils reads an instance back
 * through the getters and turns it into error-log, performance-log or request-commit JSON, so that
 * serializer decides what form some fields must take.
 */
package com.miravex.autohome.logsystem.reporter;

import android.content.Context;

import com.miravex.autohome.logsystem.utils.PhoneHelper;

import java.util.Map;

import org.apache.http.Header;

/**
 * description :用于收集log日志解析类
 */
public class LogInfo {
	private PhoneHelper mPhoneHelper;
	private Header[] requestHeader;
	private Map<String,String> responseHeaders;
	private String userAgent;
	private long timestamp;
	private String channel;
	private int platform;
	private long visitinmils;
	private String originalUrl;
	private String requestUrl;
	/**
	 * Response body that the error log uses only when the request method is exactly "GET"; any
	 * other method reports the posResData pair instead.
	 */
	private String getResData;
	private int errorType;
	private int subErrorType;
	private String errorMessage;
	/**
	 * Must be empty or valid JSON object text. The error-log serializer parses it with new
	 * JSONObject, and text it cannot parse makes that serializer return null.
	 */
	private String extraInfo;
	private String redirectLocation;
	private String reqId;
	private int retryType;
	private int reqType;
	private int responseCode;
	/**
	 * Compared case-sensitively with "GET" when the error log is built, so "get" or null takes the
	 * POST branch.
	 */
	private String requestMethod;
	/**
	 * Both arrays are read at index 0 as key and index 1 as value, so a non-null array needs at
	 * least two elements. A null array makes the serializer send an empty string.
	 */
	private String[] posReqData;
	private String[] posResData;
	private String dnsIp;
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	private String userId;
	/**
	 * The performance log parses this with Integer.valueOf as a city id, so a non-empty value must
	 * be a decimal integer, for example "110100".
	 */
	private String userArea;
	/**
	 * Grows for the life of the instance, and nothing here clears it. StringBuffer keeps appends
	 * synchronized when several threads record into one LogInfo.
	 */
	private StringBuffer visitPath = new StringBuffer();
	long  responseTime;
	public String getDnsIp() {
		return dnsIp;
	}
	public void setDnsIp(String dnsIp) {
		this.dnsIp = dnsIp;
	}
	private long requestStartTime;
	public long getRequestStartTime() {
		return requestStartTime;
	}
	public void setRequestStartTime(long requestStartTime) {
		this.requestStartTime = requestStartTime;
	}
	String domain;
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getReqType() {
		return reqType;
	}
	public void setReqType(int reqType) {
		this.reqType = reqType;
	}
	public long getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	
	
	
	/**
	 * Each instance builds its own PhoneHelper from the given context and imei.
	 */
	public LogInfo(Context context,String imei){
		if (mPhoneHelper == null) {
			mPhoneHelper = new PhoneHelper(context,imei);
		}
	}
	
	/**
	 * Set in the constructor. The serializers still check it for null and skip all device fields
	 * when it is missing.
	 */
	public PhoneHelper getPhoneHelper() {
		return mPhoneHelper;
	}
	
	public Header[] getRequestHeader() {
		return requestHeader;
	}
	public void setRequestHeader(Header[] requestHeader) {
		this.requestHeader = requestHeader;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public StringBuffer getVisitPath() {
		return visitPath;
	}
	/**
	 * Appends "className methodName#". For example, calls with ("Main","onCreate") and then
	 * ("Detail","load") give "Main onCreate#Detail load#", which the error log sends as visitpath.
	 */
	public void addVisitPath(String className,String methodName) {
		visitPath.append(className).append(" ").append(methodName).append("#");
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserArea() {
		return userArea;
	}
	public void setUserArea(String userArea) {
		this.userArea = userArea;
	}
	
	public int getPlatform() {
		return platform;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public long getVisitinmils() {
		return visitinmils;
	}
	public void setVisitinmils(long visitinmils) {
		this.visitinmils = visitinmils;
	}
	public String getOriginalUrl() {
		return originalUrl;
	}
	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public String getGetResData() {
		return getResData;
	}
	public void setGetResData(String getResData) {
		this.getResData = getResData;
	}
	public int getErrorType() {
		return errorType;
	}
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}
	
	public int getsubErrorType() {
		return subErrorType;
	}
	public void setsubErrorType(int subErrorType) {
		this.subErrorType = subErrorType;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}
	public void setResponseHeaders(Map<String, String> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	public int getResponseCode() {
		return responseCode;
	}
	/**
	 * Sent as a string under "httpcode" in the error log but as a number under "status" in the
	 * performance log.
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public String getRedirectLocation() {
		return redirectLocation;
	}
	public void setRedirectLocation(String redirectLocation) {
		this.redirectLocation = redirectLocation;
	}
	public String getReqId() {
		return reqId;
	}
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
	public int getRetryType() {
		return retryType;
	}
	public void setRetryType(int retryType) {
		this.retryType = retryType;
	}
	public String[] getPosReqData() {
		return posReqData;
	}
	/**
	 * Keeps the array reference exactly as given.
	 */
	public void setPosReqData(String[] postReqData) {
		this.posReqData = postReqData;
	}
	public String[] getPosResData() {
		return posResData;
	}
	public void setPosResData(String[] postResData) {
		this.posResData = postResData;
	}
	
	
	
}
