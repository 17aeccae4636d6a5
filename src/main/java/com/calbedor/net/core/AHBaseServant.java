/*
 * Base for a typed request: subclasses supply parameters and parsing, and this class turns its
 * settings into one reusable AHRequest, queues it and relays its callbacks to a ResponseListener.
 * getData records the URL and listener, builds or refreshes the AHRequest through getQueueReq, and
 * adds it to the given queue or the default one. When data arrives, ReqListenerImpl runs the parse
 * hooks, tries parseData and then parseDataMakeCache, and posts the result to the request's
 * handler; parse exceptions are reported as failures. Priority, anti-hijack, HTTPDNS and reverse
 * proxy settings are pushed into an existing request at once, while the other settings reach it
 * only on the next getData.
 */
package com.calbedor.net.core;

import android.text.TextUtils;

import com.calbedor.net.AHRequestQueue;
import com.calbedor.net.antihijack.interceptor.RetryInterceptor;
import com.calbedor.net.antihijack.interceptor.StartInterceptor;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.net.error.AHError;
import com.calbedor.net.error.EErrorFrom;
import com.calbedor.net.error.EErrorType;
import com.calbedor.net.tools.L;

import java.util.Map;

public abstract class AHBaseServant<T> implements AHRequest.IRequestParams {

    private final String TAG = "AHBaseServant";

    /**
     * Passed to AHRequest.setPriority both in setPriority and in getQueueReq.
     */
    public enum AHPriority {
        LOW/*低*/, NORMAL/*普通*/, HIGH/*高*/, IMMEDIATE/*紧急*/
    }

    /**
     * Stored in mMethod and handed to the AHRequest constructor and to setMethod; GET is the
     * default.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Copied into the request through setReadCache, and a null policy is sent as ReadNetOnly.
     */
    public enum ReadCachePolicy {
        ReadNetOnly,/*仅读网络*/
        ReadCacheOnly,/*仅读缓存*/
        ReadCacheAndNet,/*先读缓存*/
        ReadCacheIfFailThenNet,/*无缓存读网络*/
        NetIfFailThenReadCache,/*网络失败读缓存*/
    }

    /**
     * Replaced by the url argument of each getData call.
     */
    private String mUrl;
    /**
     * Passed back with every listener callback so the caller can tell servants apart.
     */
    private Object mTag;
    private String mCacheKey;
    private String mTableName;

    //默认优先级正常
    private AHPriority mPriority = AHPriority.NORMAL;
    private boolean isRetryPolicyEnable = true;
    private boolean mIsAntiHijackEnable = true;
    private boolean mIsHttpDNSEnable = true;
    private boolean mIsReverseProxyEnable = true;
    private ReadCachePolicy mReadPolicy = ReadCachePolicy.ReadNetOnly;
    /**
     * Both timeouts are in seconds and are copied into the request by getQueueReq.
     */
    private int socketTimeOutSecond = 15;//默认15秒(连接服务后每隔该时间段收到数据,知否超时)
    private int connectionTimeOutSecond = 15;//默认15秒(连接服务器时间)
    private int mMethod = Method.GET;

    private int mCacheTimeSecond = 0;

    private IDataChecker mDataChecker;

    private RetryInterceptor mRetryInterceptor;

    private StartInterceptor mStartInterceptor;

    /**
     * Set by getData, and each callback checks it for null, so getData with a null listener runs
     * the request with no callbacks delivered.
     */
    private ResponseListener<T> mResponseListener;

    /**
     * Created on the first getData and then reused by every later call, by cancel, and by the
     * setters that push changes into it.
     */
    private AHRequest mRequest;

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getSocketTimeOut() {
        return socketTimeOutSecond;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOutSecond = socketTimeOut;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOutSecond;
    }

    public void setConnectionTimeOut(final int connectionTimeOut) {
        this.connectionTimeOutSecond = connectionTimeOut;
    }

    /**
     * Can be overridden, and the value is copied into the request on each getData.
     */
    public boolean isCanCombineReq() {
        return true;
    }

    public AHPriority getPriority() {
        return mPriority;
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级
     */
    public void setPriority(AHPriority priority) {
        this.mPriority = priority;
        // Before the first getData there is no request yet; getQueueReq picks the value up later.
        if (mRequest != null) {
            mRequest.setPriority(mPriority);
        }
    }

    /**
     * 是否启用超时重试
     *
     * @return true：启用 false：不启用
     */
    public boolean isRetryPolicyEnable() {
        return isRetryPolicyEnable;
    }

    /**
     * 设置超时重试
     *
     * @param isRetryPolicyEnable <p>
     *                            true：启用，默认启用<br>
     *                            false：不启用
     */
    public void setRetryPolicyEnable(boolean isRetryPolicyEnable) {
        this.isRetryPolicyEnable = isRetryPolicyEnable;
    }

    /**
     * 是否启用防劫持
     *
     * @return true：启用 false：不启用
     */
    public boolean isAntiHijackEnable() {
        return mIsAntiHijackEnable;
    }

    /**
     * 设置防劫持
     *
     * @param mIsAntiHijackEnable <p>
     *                            true：启用，默认启用<br>
     *                            false：不启用
     */
    public void setAntiHijackEnable(boolean mIsAntiHijackEnable) {
        this.mIsAntiHijackEnable = mIsAntiHijackEnable;
        if (mRequest != null) {
            mRequest.setAntiHijackEnable(mIsAntiHijackEnable);
        }
    }

    /**
     * 是否启用HTTPDNS
     *
     * @return true：启用 false：不启用
     */
    public boolean isHttpDNSEnable() {
        return mIsHttpDNSEnable;
    }

    /**
     * 设置HTTPDNS
     *
     * @param enable <p>
     *               true：启用，默认启用<br>
     *               false：不启用
     */
    public void setHttpDNSEnable(boolean enable) {
        this.mIsHttpDNSEnable = enable;
        if (mRequest != null) {
            mRequest.setHttpDNSEnable(enable);
        }
    }

    /**
     * 是否启用反向代理
     *
     * @return true：启用 false：不启用
     */
    public boolean isReverseProxyEnable() {
        return mIsReverseProxyEnable;
    }

    /**
     * 设置反向代理
     *
     * @param enabled true：启用，默认启用 false：不启用
     */
    public void setReverseProxyEnable(boolean enabled) {
        this.mIsReverseProxyEnable = enabled;
        if (mRequest != null) {
            mRequest.setReverseProxyEnable(enabled);
        }
    }


    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    /**
     * 获取数据
     *
     * @param listener 监听
     */
    public void getData(ResponseListener<T> listener) {
        getData(getUrl(), listener);
    }

    /**
     * 获取数据
     *
     * @param url      链接地址
     * @param listener 监听
     */
    public void getData(String url, ResponseListener<T> listener) {
        getData(url, listener, null);
    }

    public void getData(ResponseListener<T> listener, AHRequestQueue queue) {
        getData(getUrl(), listener, queue);
    }

    /**
     * A null or empty url returns at once without any listener callback. A null queue falls back
     * to the default queue.
     */
    public void getData(String url, ResponseListener<T> listener, AHRequestQueue queue) {
        if (TextUtils.isEmpty(url)) {
            L.i(TAG, "url is null or an empty string");
            return;
        }

        this.mUrl = url;
        this.mResponseListener = listener;
        AHRequestQueue reqQueue = queue;
        if (reqQueue == null) {
            reqQueue = AHReqQueueFactory.getDefaultReqQueue();//获取默认队列
        }
        // getQueueReq sets the URL only when it first builds the request, so setUrl here points a
        // reused request at the new URL; setCanceled(false) lets a request cancelled earlier be
        // queued again.
        AHRequest request = getQueueReq();
        request.setUrl(mUrl);
        request.setCanceled(false);
        reqQueue.addSort(request);
    }

    /**
     * Builds the request once, with ReqListenerImpl as its listener and this servant as its
     * parameter source. On every call it copies the current settings into the request, so settings
     * changed between getData calls are applied, and resetData runs last, after all settings are
     * copied.
     */
    private AHRequest getQueueReq() {
        if (mRequest == null) {
            mRequest = new AHRequest(mMethod, mUrl, new ReqListenerImpl(), this);
        }
        mRequest.setMethod(getMethod());
        mRequest.setPriority(getPriority());
        if (getReadPolicy() == null) {
            mRequest.setReadCache(ReadCachePolicy.ReadNetOnly);
        } else {
            mRequest.setReadCache(getReadPolicy());
        }
        mRequest.setRetryEnable(isRetryPolicyEnable());
        mRequest.setAntiHijackEnable(isAntiHijackEnable());
        mRequest.setHttpDNSEnable(isHttpDNSEnable());
        mRequest.setReverseProxyEnable(isReverseProxyEnable());
        mRequest.setCacheTimeSeconds(getCacheTimeSecond());
        mRequest.setSocketTimeOut(getSocketTimeOut());
        mRequest.setConnectionTimeOut(getConnectionTimeOut());
        mRequest.setDataChecker(getDataChecker());
        mRequest.setEncodeParam(getPostParamEncoding());
        mRequest.setCanCombineReq(isCanCombineReq());
        mRequest.setRetryInterceptor(getRetryInterceptor());
        mRequest.setStartInterceptor(getStartInterceptor());
        mRequest.resetData();
        return mRequest;
    }

    @Override
    public String getCacheKey() {
        return mCacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.mCacheKey = cacheKey;
    }

    /**
     * Is UTF-8 unless a subclass overrides it, and is copied into the request as its parameter
     * encoding.
     */
    public String getPostParamEncoding() {
        return "UTF-8";
    }

    /**
     * Returning null, as here, makes onAsyncData fall through to parseDataMakeCache; a non-null
     * result is delivered as it is and parseDataMakeCache is not called.
     */
    public T parseData(String jsonData) throws Exception {
        return null;
    }

    /**
     * Reached only when parseData returned null. Returning null delivers null data to the
     * listener, and a result whose isWriteCache() is true is handed to the request's callback
     * before delivery.
     */
    public ParseResult<T> parseDataMakeCache(String jsonData) throws Exception {
        return null;
    }

    public void cancel() {
        // Does nothing before the first getData, since no request exists yet.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * 设置TAG
     *
     * @param mTag 标记
     */
    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    /**
     * 返回缓存时间
     *
     * @return 1.=0时间，即不缓存。 2.>0 默认秒为单位进行缓存 3.=AHCache.FOREVERCACHE  时会进行永久缓存
     */
    public int getCacheTimeSecond() {
        return mCacheTimeSecond;
    }

    /**
     * 设置缓存时间
     *
     * @param mCacheTimeSecond 1.=0时间，即不缓存。 2.>0 默认秒为单位进行缓存 3.=AHCache.FOREVERCACHE  时会进行永久缓存
     */
    public void setCacheTimeSecond(int mCacheTimeSecond) {
        this.mCacheTimeSecond = mCacheTimeSecond;
    }

    public ReadCachePolicy getReadPolicy() {
        return mReadPolicy;
    }

    public void setReadPolicy(ReadCachePolicy mReadPolicy) {
        this.mReadPolicy = mReadPolicy;
    }

    public ResponseListener<T> getResponseListener() {
        return mResponseListener;
    }

    @Override
    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        this.mTableName = tableName;
    }

    @Override
    public Map<String, String> getPostParams() {
        // These defaults give no post parameters, parts, headers or JSON body; subclasses override
        // the null-returning getters to supply them.
        return null;
    }

    @Override
    public Map<String, FilePart> getPostParts() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    public IDataChecker getDataChecker() {
        return mDataChecker;
    }

    public RetryInterceptor getRetryInterceptor() {
        return mRetryInterceptor;
    }

    /**
     * 网络请求重试拦截器
     *
     * @param mRetryInterceptor 重试拦截器
     */
    public void setRetryInterceptor(RetryInterceptor mRetryInterceptor) {
        this.mRetryInterceptor = mRetryInterceptor;
    }

    @Override
    public String getPostJson() {
        return null;
    }

    public StartInterceptor getStartInterceptor() {
        return mStartInterceptor;
    }

    /**
     * 请求发起拦截器
     *
     * @param mStartInterceptor 发起拦截器
     */
    public void setStartInterceptor(StartInterceptor mStartInterceptor) {
        this.mStartInterceptor = mStartInterceptor;
    }

    /**
     * Runs inside onAsyncData just before parseData, on the same thread, and an exception thrown
     * here is reported as a parse failure.
     */
    public void beforParseData(String jsonData) throws Exception {
    }


    /**
     * Runs after parseData but before parseDataMakeCache, so it sees the raw data even when
     * parseDataMakeCache parses it afterwards.
     */
    public void afterParseData(String jsonData) throws Exception {
    }

    /**
     * Runs on the request's handler right before the listener gets the data; afterOnReceiveData
     * runs right after both onReceiveData calls.
     */
    public void beforeOnReceiveData() {
    }

    public void afterOnReceiveData() {
    }

    /**
     * A non-static inner class that reads the servant's fields at callback time, so a listener set
     * by a later getData receives the callbacks of the reused request.
     */
    private class ReqListenerImpl implements AHRequest.AHRequestListener<String> {

        @Override
        public void onStart() {
            if (mResponseListener != null) {
                mResponseListener.onStart(getTag());
            }
        }

        @Override
        public void onProcessStart() {

        }

        @Override
        public void onProgress(double writeenBytes, double totalBytes) {
            if (mResponseListener != null) {
                mResponseListener.onProgress(writeenBytes, totalBytes, getTag());
            }
        }

        @Override
        public void onCancel() {
            if (mResponseListener != null) {
                mResponseListener.onCancel(getTag());
            }
        }

        @Override
        public void onProcessEnd() {

        }

        @Override
        public void onRetry() {
            if (mResponseListener != null) {
                mResponseListener.onRetry(getTag());
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public boolean onCustomWriteCache(String data) {
            // Always reports false to the request.
            return false;
        }

        @Override
        public void onloadCache() {
            if (mResponseListener != null) {
                mResponseListener.onloadCache(getTag());
            }
        }

        @Override
        public void onFailure(EErrorFrom errorFrom, EErrorType errorType, int statusCode, String errorMsg) {
            // Runs on whatever thread calls onFailure and is not posted to the handler. The
            // listener first gets the status code alone, then an AHError carrying the source,
            // type, code and message.
            if (mResponseListener != null) {
                mResponseListener.onFailure(statusCode, getTag());
                final AHError error = new AHError();
                error.errorcode = statusCode;
                error.errorFrom = errorFrom;
                error.errorType = errorType;
                error.errorMsg = errorMsg;
                // The request's hash code in the log ties together the failures of the same reused
                // request.
                L.e("servant failure(" + mRequest.hashCode() + ") errorFrom:" + error.errorFrom + " errorType:" + error.errorType
                        + " errorcode" + error.errorcode + " errorMsg:" + error.errorMsg);
                mResponseListener.onFailure(error, getTag());
            }
        }

        @Override
        public void onAsyncData(final String data, final EDataFrom dataFrom, final Map<String, String> headers, final ParseDataCallBack callBack) {
            // Parsing runs on the calling thread and only listener delivery is posted to the
            // handler. Any exception from the hooks, parseData, parseDataMakeCache or
            // callBack.parseOk lands in the catch below.
            try {
                beforParseData(data);
                final T oldResult = parseData(data);
                afterParseData(data);
                if (oldResult == null) {
                    final ParseResult<T> result = parseDataMakeCache(data);
                    // The request's callback is told only when there is a callback and a result,
                    // and the result asks for a cache write; it runs before the data is posted.
                    if (callBack != null && result != null && result.isWriteCache()) {
                        callBack.parseOk(result);
                    }
                    // Both onReceiveData overloads are called, the second with the response
                    // headers, which are null when the call comes through the three-argument
                    // onAsyncData.
                    mRequest.getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            if (mResponseListener != null) {
                                if (result == null) {
                                    beforeOnReceiveData();
                                    mResponseListener.onReceiveData(null, dataFrom, mTag);
                                    mResponseListener.onReceiveData(null, dataFrom,headers, mTag);
                                    afterOnReceiveData();
                                } else {
                                    beforeOnReceiveData();
                                    mResponseListener.onReceiveData(result.getT(), dataFrom, mTag);
                                    mResponseListener.onReceiveData(result.getT(), dataFrom,headers, mTag);
                                    afterOnReceiveData();
                                }
                            }
                        }
                    });

                } else {
                    // A non-null parseData result skips parseDataMakeCache and the callback, so
                    // nothing is passed on for cache writing on this path.
                    mRequest.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mResponseListener != null) {
                                beforeOnReceiveData();
                                mResponseListener.onReceiveData(oldResult, dataFrom, mTag);
                                mResponseListener.onReceiveData(oldResult, dataFrom,headers, mTag);
                                afterOnReceiveData();
                            }
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                mRequest.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListener != null) {
                            // Parse failures report status -5 to the short onFailure. The AHError
                            // takes errorFrom and errorType from the data source: FromCache gives
                            // CACHE_ERROR and CACHE_PARSE_ERROR, while any other source, including
                            // null, gives NET_ERROR and NET_PARSE_ERROR. errorcode is not assigned
                            // here.
                            mResponseListener.onFailure(-5, mTag);
                            final AHError error = new AHError();
                            error.errorFrom = dataFrom == EDataFrom.FromCache ? EErrorFrom.CACHE_ERROR : EErrorFrom.NET_ERROR;
                            error.errorType = dataFrom == EDataFrom.FromCache ? EErrorType.CACHE_PARSE_ERROR : EErrorType.NET_PARSE_ERROR;
                            error.errorMsg = e.getMessage();
                            L.e("servant failure (" + mRequest.hashCode() + ") errorFrom:" + error.errorFrom + " errorType:" + error.errorType
                                    + " errorcode" + error.errorcode + " errorMsg:" + error.errorMsg);
                            mResponseListener.onFailure(error, mTag);
                        }
                    }
                });
            }
        }

        @Override
        public void onAsyncData(final String data, final EDataFrom dataFrom, final ParseDataCallBack callBack) {
            // Delegates with null headers.
            onAsyncData(data, dataFrom, null, callBack);
        }
    }

    /**
     * A non-static inner class, so constructing it needs an enclosing servant instance. Its own T
     * is separate from the servant's T, and writeCache decides whether onAsyncData hands the
     * result to the request's cache callback.
     */
    public class ParseResult<T> {

        private T t;
        private boolean writeCache;

        private WriteCacheCallback mWriteCacheCallback;

        public ParseResult(T t, boolean writeCache) {
            this.t = t;
            this.writeCache = writeCache;
        }

        public T getT() {
            return t;
        }

        public void setT(T t) {
            this.t = t;
        }

        public boolean isWriteCache() {
            return writeCache;
        }

        public void setWriteCache(boolean writeCache) {
            this.writeCache = writeCache;
        }

        public void setWriteCacheCallback(WriteCacheCallback writeCacheCallback) {
            this.mWriteCacheCallback = writeCacheCallback;
        }

        public WriteCacheCallback getWriteCacheCallback() {
            return mWriteCacheCallback;
        }
    }

    public interface WriteCacheCallback {
        void onWriteCacheCallback(boolean writed);
    }

    public enum WriteCachePolicy {
        /**
         * 不写缓存
         */
        NOWriteCachePolicy,
        /**
         * 默认写缓存
         */
        WriteCachePolicy
    }
}
