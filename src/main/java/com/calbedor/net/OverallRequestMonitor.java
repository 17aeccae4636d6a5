/*
 * Defines a listener for request and reply notifications, together with the two data holders
 * passed to it. ReqInfo and ResInfo are plain beans: each field starts null or 0 and changes only
 * through its setter, so a listener must allow for fields that were never set. A subclass
 * overrides onReq, onRes or both.
 */
package com.calbedor.net;

import java.util.Map;

/**
 * Hears of every request the anti-hijack engine sends (onReq, with the strategy chosen) and of
 * every reply or failure (onRes). Set with AHNetConfigs.setOverallRequestMonitor. Both do nothing
 * unless overridden; the UUID ties a reply to its request.
 */
public abstract class OverallRequestMonitor {

    /**
     * The base version ignores its argument, so a subclass may override it without calling super.
     */
    public void onReq(ReqInfo reqInfo) {
    }

    /**
     * One callback serves both outcomes, so a listener checks the error field before relying on
     * response data.
     */
    public void onRes(ResInfo resInfo) {
    }

    /**
     * One request as sent: the original URL and the strategy request.
     */
    public static class ReqInfo {
        private String mRequestUUID;
        /**
         * Stored as given; no unit or clock is applied here.
         */
        private long mRequestTime;
        private String mRequestMethod;
        /**
         * Kept beside mRequestUrl so the URL asked for can be compared with the one the strategy
         * actually sent.
         */
        private String mOriginalUrl;
        private String mRequestUrl;
        /**
         * The setter keeps the caller's map reference, so later changes to that map show through
         * the getter.
         */
        private Map<String, String> mRequestHeaders;
        private String mRequestData;
        /**
         * Free text: nothing here checks it against the strategies' TYPE names.
         */
        private String mRequestStrategy;

        public String getRequestUUID() { return mRequestUUID; }
        public void setRequestUUID(String requestUUID) { mRequestUUID = requestUUID; }
        public long getRequestTime() { return mRequestTime; }
        public void setRequestTime(long requestTime) { mRequestTime = requestTime; }
        public String getRequestMethod() { return mRequestMethod; }
        public void setRequestMethod(String requestMethod) { mRequestMethod = requestMethod; }
        public String getOriginalUrl() { return mOriginalUrl; }
        public void setOriginalUrl(String originalUrl) { mOriginalUrl = originalUrl; }
        public String getRequestUrl() { return mRequestUrl; }
        public void setRequestUrl(String requestUrl) { mRequestUrl = requestUrl; }
        public Map<String, String> getRequestHeaders() { return mRequestHeaders; }
        public void setRequestHeaders(Map<String, String> requestHeaders) { mRequestHeaders = requestHeaders; }
        public String getRequestData() { return mRequestData; }
        public void setRequestData(String requestData) { mRequestData = requestData; }
        public String getRequestStrategy() { return mRequestStrategy; }
        public void setRequestStrategy(String requestStrategy) { mRequestStrategy = requestStrategy; }
    }

    /**
     * One reply or failure; the error is the engine's ErrorType name (NULL for none).
     */
    public static class ResInfo {
        private String mRequestUUID;
        private String mRequestHost;
        private String mRequestProtocol;
        /**
         * Proxy name and port are both kept as text; the port is never parsed or checked as a
         * number.
         */
        private String mProxyName;
        private String mProxyPort;
        /**
         * Stored as given, like ReqInfo's request time, with no unit applied here.
         */
        private long mResponseTime;
        /**
         * Kept as a String, so comparing it with an error type means comparing names.
         */
        private String mRequestError;
        /**
         * A String rather than an int, so it stays null when never set instead of defaulting to 0.
         */
        private String mResponseCode;
        /**
         * Kept by reference, as with the request headers.
         */
        private Map<String, String> mResponseHeaders;
        private String mResponseData;
        private String mErrorDetail;

        public String getRequestUUID() { return mRequestUUID; }
        public void setRequestUUID(String requestUUID) { mRequestUUID = requestUUID; }
        public String getRequestHost() { return mRequestHost; }
        public void setRequestHost(String requestHost) { mRequestHost = requestHost; }
        public String getRequestProtocol() { return mRequestProtocol; }
        public void setRequestProtocol(String requestProtocol) { mRequestProtocol = requestProtocol; }
        public String getProxyName() { return mProxyName; }
        public void setProxyName(String proxyName) { mProxyName = proxyName; }
        public String getProxyPort() { return mProxyPort; }
        public void setProxyPort(String proxyPort) { mProxyPort = proxyPort; }
        public long getResponseTime() { return mResponseTime; }
        public void setResponseTime(long responseTime) { mResponseTime = responseTime; }
        public String getRequestError() { return mRequestError; }
        public void setRequestError(String requestError) { mRequestError = requestError; }
        public String getResponseCode() { return mResponseCode; }
        public void setResponseCode(String responseCode) { mResponseCode = responseCode; }
        public Map<String, String> getResponseHeaders() { return mResponseHeaders; }
        public void setResponseHeaders(Map<String, String> responseHeaders) { mResponseHeaders = responseHeaders; }
        public String getResponseData() { return mResponseData; }
        public void setResponseData(String responseData) { mResponseData = responseData; }
        public String getErrorDetail() { return mErrorDetail; }
        public void setErrorDetail(String errorDetail) { mErrorDetail = errorDetail; }
    }
}
