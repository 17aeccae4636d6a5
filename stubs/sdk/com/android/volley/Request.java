/*
 * Stand-in for the maker's modified Volley (com.android.volley), which can't be had: a small
 * working replacement written from this app's callers. See RequestQueue for how a request runs.
 */
package com.android.volley;

import com.android.volley.toolbox.APMRecord;
import com.android.volley.toolbox.StringRequest;
import com.calbedor.net.antihijack.interceptor.RetryInterceptor;
import com.calbedor.net.antihijack.interceptor.StartInterceptor;
import com.calbedor.net.antihijack.strategy.common.AntiHijackStrategy;
import com.calbedor.net.core.FilePart;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request with its settings. Timeouts are in seconds. clone() gives a copy with its own
 * header, param and file maps, which the anti-hijack strategies then change.
 */
public abstract class Request<T> implements Comparable<Request<?>>, Cloneable {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private int mMethod;
    private String mUrl;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private String mParamEncoding = "UTF-8";
    private Map<String, FilePart> mFiles;
    private String mJson;
    private Priority mPriority = Priority.NORMAL;
    private int mConnectionTimeout = 15;
    private int mSocketTimeout = 15;
    private RetryPolicy mRetryPolicy = new AHCustomRetryPolicy();
    private boolean mAntiHijackEnable = true;
    private boolean mHttpDNSEnable = true;
    private boolean mReverseProxyEnable = true;
    private RetryInterceptor mRetryInterceptor;
    private StartInterceptor mStartInterceptor;
    private AntiHijackStrategy mAntiHijackStrategy;
    private String mRequestUUID;
    private long mRequestStartTime;
    private APMRecord mAPMRecord;
    private volatile boolean mCanceled;
    int mSequence;
    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    /** The callbacks the queue's worker calls while it runs this request. */
    protected abstract StringRequest.MyResponseInVolley getResponseInVolley();

    protected abstract T parseNetworkResponse(String body);

    /** Called on the main thread with the parsed body of a successful reply. */
    protected abstract void deliverResponse(T response);

    /** Called on the main thread when the request failed. */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    public int getMethod() { return mMethod; }
    public void setMethod(int method) { mMethod = method; }
    public String getUrl() { return mUrl; }
    public void setUrl(String url) { mUrl = url; }
    public Map<String, String> getHeaders() { return mHeaders; }
    public void setHeaders(Map<String, String> headers) { mHeaders = headers; }
    public Map<String, String> getParams() { return mParams; }
    public void setParams(Map<String, String> params) { mParams = params; }
    public String getParamEncoding() { return mParamEncoding; }
    public void setParamEncoding(String encoding) { mParamEncoding = encoding; }
    public Map<String, FilePart> getFiles() { return mFiles; }
    public void setFiles(Map<String, FilePart> files) { mFiles = files; }
    public String getJson() { return mJson; }
    public void setJson(String json) { mJson = json; }
    public void setPriority(Priority priority) { mPriority = priority; }
    public int getConnectionTimeout() { return mConnectionTimeout; }
    public void setConnectionTimeout(int seconds) { mConnectionTimeout = seconds; }
    public int getSocketTimeout() { return mSocketTimeout; }
    public void setSocketTimeout(int seconds) { mSocketTimeout = seconds; }
    public RetryPolicy getRetryPolicy() { return mRetryPolicy; }
    public void setRetryPolicy(RetryPolicy retryPolicy) { mRetryPolicy = retryPolicy; }

    /** Sets the retry switch of the current AHCustomRetryPolicy. */
    public void setRetryEnable(boolean enable) {
        if (mRetryPolicy instanceof AHCustomRetryPolicy) {
            ((AHCustomRetryPolicy) mRetryPolicy).setRetryEnable(enable);
        }
    }

    /** There is no Volley cache here: caching is AHCache's job, so every request goes to the network. */
    public void setShouldCache(boolean shouldCache) {
    }

    public boolean isAntiHijackEnable() { return mAntiHijackEnable; }
    public void setAntiHijackEnable(boolean enable) { mAntiHijackEnable = enable; }
    public boolean isHttpDNSEnable() { return mHttpDNSEnable; }
    public void setHttpDNSEnable(boolean enable) { mHttpDNSEnable = enable; }
    public boolean isReverseProxyEnable() { return mReverseProxyEnable; }
    public void setReverseProxyEnable(boolean enable) { mReverseProxyEnable = enable; }
    public RetryInterceptor getRetryInterceptor() { return mRetryInterceptor; }
    public void setRetryInterceptor(RetryInterceptor interceptor) { mRetryInterceptor = interceptor; }
    public StartInterceptor getStartInterceptor() { return mStartInterceptor; }
    public void setStartInterceptor(StartInterceptor interceptor) { mStartInterceptor = interceptor; }
    public AntiHijackStrategy getAntiHijackStrategy() { return mAntiHijackStrategy; }
    public void setAntiHijackStrategy(AntiHijackStrategy strategy) { mAntiHijackStrategy = strategy; }
    public String getRequestUUID() { return mRequestUUID; }
    public void setRequestUUID(String uuid) { mRequestUUID = uuid; }
    public long getRequestStartTime() { return mRequestStartTime; }
    public void setRequestStartTime(long time) { mRequestStartTime = time; }

    /** What the stack recorded of the connection of this request's last sending, also after a failure. */
    public APMRecord getAPMRecord() { return mAPMRecord; }
    public void setAPMRecord(APMRecord record) { mAPMRecord = record; }

    public void cancel() { mCanceled = true; }
    public boolean isCanceled() { return mCanceled; }

    /** Higher priority first, then in the order added. */
    @Override
    public int compareTo(Request<?> other) {
        return mPriority == other.mPriority ? mSequence - other.mSequence : other.mPriority.ordinal() - mPriority.ordinal();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Request<T> clone() {
        try {
            Request<T> copy = (Request<T>) super.clone();
            copy.mHeaders = mHeaders == null ? null : new HashMap<String, String>(mHeaders);
            copy.mParams = mParams == null ? null : new HashMap<String, String>(mParams);
            copy.mFiles = mFiles == null ? null : new HashMap<String, FilePart>(mFiles);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
