/*
 * Wraps one Volley StringRequest, builds it from an IRequestParams source and the request's flags,
 * and turns Volley's callbacks into calls on two listeners: a queue-side listener called on the
 * calling thread, and the caller's listener, whose callbacks are mostly posted to a Handler. The
 * read-cache policy decides which start and failure events reach the caller and whether a failed
 * network call falls back to the cache or moves on to the network dispatcher. Response text passes
 * a data checker before the caller parses it, and a successful parse of GET network data writes it
 * to AHCache. Other AHRequests can be merged into one request, and they get the same Volley
 * callbacks and data. The Handler and queue listener must be set before any callback fires,
 * because most paths use them without null checks.
 */
package com.calbedor.net.core;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AHCustomRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calbedor.net.AHRequestQueue;
import com.calbedor.net.antihijack.interceptor.RetryInterceptor;
import com.calbedor.net.antihijack.interceptor.StartInterceptor;
import com.calbedor.net.cache.AHCache;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.DefaultJsonChecker;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.net.error.EErrorFrom;
import com.calbedor.net.error.EErrorType;
import com.calbedor.net.tools.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("rawtypes")
public class AHRequest implements Comparable<AHRequest>{
 
	private String TAG = "AHRequest";
	/**
	 * Owning queue, used to requeue on a priority change, to move this request to the network
	 * dispatcher and to remove it on cancel.
	 */
	private AHRequestQueue mReqQueue;
	/**
	 * Queue-side listener, called directly on whatever thread delivers the event; set it through
	 * setRequestListener before Volley delivers anything.
	 */
	private  AHRequestListener<?> mReqQueueListener; 
	/**
	 * Caller's listener; most events reach it through mHandler, but onAsyncData,
	 * onCustomWriteCache and the onCancel calls in cancel() run on the calling thread.
	 */
	private  AHRequestListener<?> mListener; 
	private Handler mHandler; 
	private IRequestParams mRequestParams ;
	private StringRequest volleyReq ; 
	private AHBaseServant.ReadCachePolicy mReadPolicy = AHBaseServant.ReadCachePolicy.ReadNetOnly;
	private AHBaseServant.WriteCachePolicy mWritePolicy  = AHBaseServant.WriteCachePolicy.NOWriteCachePolicy;
	private AHBaseServant.AHPriority mPriority = AHBaseServant.AHPriority.NORMAL;
	private boolean isRetryEnable  = true;
	private boolean mIsAntiHijackEnable = true; 
	private boolean mIsHttpDNSEnable = true; 
	private boolean mIsReverseProxyEnable = true;
	private RetryInterceptor mRetryInterceptor;
	private StartInterceptor mStartInterceptor;
	private IDataChecker mDataChecker;
	private int mMethod;
	/**
	 * Defaults to 0 and is passed unchanged as the lifetime argument to AHCache.writeCache.
	 */
	private int cacheTimeSeconds;
	private String mUrl = "";
	/**
	 * Both timeouts are handed as is to the StringRequest when it is built, so a new value takes
	 * effect only after resetData().
	 */
	private int socketTimeOut = 30 ;
	private int connectionTimeOut = 30 ;
	private String encodeParam =  "UTF-8";
	/**
	 * Set when this request has been merged into another one; when non-null, cancel() leaves the
	 * Volley request alone.
	 */
	private AHRequest parentRequest;
	/**
	 * Requests merged into this one; each receives the same Volley callbacks, and the list is
	 * cleared after onProcessEnd or onFailure.
	 */
	private List<AHRequest> combineReqList;
	private boolean canCombineReq = true;
	private boolean isRequestFinish = false;
	/**
	 * When true, this request's own handlers skip Volley callbacks, while merged requests in
	 * combineReqList are still called.
	 */
	private boolean isCanceled = false;
	
 

 
	/**
	 * 构造函数
	 * @param method 请求方法
	 * @param url 资源路径
	 * @param listener 监听器
	 * @param requestParams 请求参数
	 */
	public AHRequest(int method ,String url,AHRequestListener listener, final IRequestParams requestParams){
		
		mListener = listener;
		mRequestParams =requestParams;
		mUrl = url;
		mMethod = method;
		combineReqList = new ArrayList<AHRequest>();
		// Builds the Volley request at once, so requestParams must be non-null here because its
		// headers and post data are read immediately.
		setVolleyRequest(url);
 
	}
  
	public void setEncodeParam(String encode){
		this.encodeParam = encode;
	}
	
	public boolean isCanCombineReq() {
		return canCombineReq;
	}

	public void setCanCombineReq(boolean canCombineReq) {
		this.canCombineReq = canCombineReq;
	}

	public boolean isRequestFinish() {
		return isRequestFinish;
	}

	public void setRequestFinish(boolean isRequestFinish) {
		this.isRequestFinish = isRequestFinish;
	}

	public void setRequestParams(IRequestParams requestParams)
	{
		this.mRequestParams = requestParams;
	}

	public Request<String> getVolleyReq(){
		return volleyReq;
	}
	public void setVolleyReq(StringRequest req){
		this.volleyReq = req;
	}
	
	public void addCombineRequest(AHRequest request){
		combineReqList.add(request); 
	}
	
	public void removeCombineRequest(AHRequest request){
		combineReqList.remove(request);
	}
	
	public void resetData( ){
		// Each rebuild also installs a fresh retry policy and a new UUID, so a reset request
		// carries a different id than before.
		setVolleyRequest(mUrl); 
	}
	
 
	/**
	 * 设置volley不会使用cache策略
	 * @param url
	 * @return
	 */
	private Request<String> setVolleyRequest(String url){

		// The same StringRequest is reused and every setting is applied again below, so changes to
		// timeouts, priority, interceptors or params reach Volley only through this method, which
		// resetData() calls. A cancelled one stays cancelled, so it is replaced.
		if(volleyReq == null || volleyReq.isCanceled()){
			// These two listeners only mark the request finished and tell the queue listener; data
			// and the caller's events come through VolleyResponseListener.
			volleyReq= new StringRequest(mMethod,url,
					new  Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					isRequestFinish = true;
					mReqQueueListener.onFinish();
				}
			}, new  Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					isRequestFinish = true;
					mReqQueueListener.onFinish();
				}
			},new VolleyResponseListener());
		}
		volleyReq.setMethod(mMethod);
		volleyReq.setUrl(url);
		volleyReq.setHeaders(mRequestParams.getHeaders());
		volleyReq.setShouldCache(false);
		// Maps each AHPriority to the Volley priority of the same name; any other value leaves the
		// StringRequest's current priority in place.
		switch (mPriority) {
		case HIGH:
			volleyReq.setPriority(Request.Priority.HIGH);
			break;
		case IMMEDIATE:
			volleyReq.setPriority(Request.Priority.IMMEDIATE);

			break;
		case LOW:
			volleyReq.setPriority(Request.Priority.LOW);
			break;
		case NORMAL:
			volleyReq.setPriority(Request.Priority.NORMAL);
			break;

		default:
			break;
		}
		volleyReq.setConnectionTimeout(connectionTimeOut);
		volleyReq.setSocketTimeout(socketTimeOut);
		volleyReq.setRetryEnable(isRetryEnable);
		volleyReq.setAntiHijackEnable(mIsAntiHijackEnable);
		volleyReq.setHttpDNSEnable(mIsHttpDNSEnable);
		volleyReq.setReverseProxyEnable(mIsReverseProxyEnable);
		volleyReq.setRetryInterceptor(mRetryInterceptor);
		volleyReq.setStartInterceptor(mStartInterceptor);
		volleyReq.setParamEncoding(encodeParam) ;
		volleyReq.setParams(mRequestParams.getPostParams());
		volleyReq.setFiles(mRequestParams.getPostParts());
		volleyReq.setJson(mRequestParams.getPostJson());

		volleyReq.setAntiHijackStrategy(null);
		// A new policy replaces the old one each time, but the old AHCustomRetryPolicy's
		// retry-enable flag is copied over so that it survives a rebuild; no other state of the
		// old policy is kept.
		AHCustomRetryPolicy policy = new AHCustomRetryPolicy();
		RetryPolicy p = volleyReq.getRetryPolicy();
		if(p!=null && p instanceof AHCustomRetryPolicy){
			AHCustomRetryPolicy oldPolicy = (AHCustomRetryPolicy)p; //保存volley层面的重试策略
			policy.setRetryEnable(oldPolicy.isRetryEnable());
		}
		volleyReq.setRetryPolicy(policy);
		volleyReq.setRequestUUID(UUID.randomUUID().toString());
		return volleyReq;

	}

	/**
	 * 设置请求序列的优先级
	 * @param priority
	 */
	public void setPriority(AHBaseServant.AHPriority priority){
		this.mPriority = priority;
		// Requeueing lets the queue reorder by compareTo; the Volley priority itself changes only
		// on the next setVolleyRequest.
		if(mReqQueue!=null)
			mReqQueue.requeue();
	}
	public AHBaseServant.AHPriority getPriority(){
		return mPriority;
	}
 

	public boolean isRetryEnable() {
		return isRetryEnable;
	}


	public void setRetryEnable(boolean isRetryEnable) {
		this.isRetryEnable = isRetryEnable;
	}


	public String getUrl() {
		return mUrl;
	}


	public void setUrl(String mUrl) {
		// Unlike the other setters, this one also updates the StringRequest at once; volleyReq is
		// non-null here because the constructor built it.
		this.mUrl = mUrl;
		volleyReq.setUrl(mUrl);
	} 
	public void setCanceled(boolean isCanceled){
		this.isCanceled = isCanceled;
	}
	public boolean isCanceled(){
		return isCanceled;
	}
	public void setReadCache(AHBaseServant.ReadCachePolicy policy){
		this.mReadPolicy = policy;
	}
	public void setWriteCache(AHBaseServant.WriteCachePolicy policy){
		this.mWritePolicy = policy;
	}


	public AHBaseServant.ReadCachePolicy getReadPolicy() {
		return mReadPolicy;
	}

	public AHBaseServant.WriteCachePolicy getWritePolicy() {
		return mWritePolicy;
	}


	public AHRequestQueue getReqQueue() {
		return mReqQueue;
	}  
	public void setReqQueue(AHRequestQueue mReqQueue) {
		this.mReqQueue = mReqQueue;
	}

	public void setRequestListener(AHRequestListener<?> listener) {
		this.mReqQueueListener = listener;
	}


	public String getCacheKey() {
		// An empty key makes writeCache and getCache fall back to the URL as the cache key.
		return mRequestParams.getCacheKey();
	}

	public int getCacheTimeSeconds() {
		return cacheTimeSeconds;
	}


	public void setCacheTimeSeconds(int cacheTimeSeconds) {
		this.cacheTimeSeconds = cacheTimeSeconds;
	}
 
	public int getMethod() {
		return mMethod;
	}


	public void setMethod(int mMethod) {
		this.mMethod = mMethod;
	}


	public Handler getHandler() {
		return mHandler;
	}
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
 

	public void onStart(final ECallFrom from ){
 		// Lets the caller see onStart once per cache-plus-network flow: under ReadCacheAndNet a
 		// start from the network is dropped and only the one from the cache passes, while under
 		// NetIfFailThenReadCache only the network start passes; ReadCacheOnly and ReadNetOnly
 		// forward every call.
 		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (mReadPolicy) {
				case NetIfFailThenReadCache:
					if(from == ECallFrom.FromNet)
						mListener.onStart();
					break;
				case ReadCacheAndNet:
					if(from == ECallFrom.FromCache)
						mListener.onStart();
					break;
				case ReadCacheIfFailThenNet:
					if(from == ECallFrom.FromCache)
						mListener.onStart();
					break;
				case ReadCacheOnly:
					mListener.onStart();
					break;
				case ReadNetOnly:
					mListener.onStart();
					break;

				default:
					break;
				}
			}
		}); 
	}
	
	public void onFinish(final ECallFrom from ){
		// The queue listener is told on the calling thread before the caller's onFinish is posted
		// to the handler.
		mReqQueueListener.onFinish();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onFinish();
			}
		}); 
	}
	
	public void onAsyncData(final String data,final  EDataFrom dataFrom, final Map<String, String> headers){
		LogUtil.i("json", "on async data");
		// With no checker set, a DefaultJsonChecker is created here once and kept for later calls.
		if(mDataChecker == null)
			mDataChecker = new DefaultJsonChecker();
		LogUtil.i("json", "check data");
		final CheckerResult checkResult = mDataChecker.checkData(data);
		if(checkResult.isCheckSuccess()){
			LogUtil.i("json", "check success");
			// On a passed check, the caller parses on this thread; the cache write happens only if
			// its parser calls parseOk, and parseFailed does nothing.
			mListener.onAsyncData(data,dataFrom,headers, new ParseDataCallBack() {
				
				@Override
				public void parseOk(AHBaseServant.ParseResult result) {
					boolean isSuc = writeCache(data , dataFrom);
					Log.d("ahcache", "fro:"+String.valueOf(dataFrom) +" suc:"+ isSuc  +" url:"+ mUrl);
					AHBaseServant.WriteCacheCallback callback = result.getWriteCacheCallback();
					if(callback !=null){
						callback.onWriteCacheCallback(isSuc);
					}
				}
				
				@Override
				public void parseFailed() {
				}
			});
		}else{ 
			LogUtil.i("json", "check failure");
			// A failed check is reported as a network error of type NET_INVALID_DATA_ERROR, with
			// the checker's return code and message.
			mHandler.post(new Runnable() {
				public void run() {
				mListener.onFailure(EErrorFrom.NET_ERROR ,EErrorType.NET_INVALID_DATA_ERROR, checkResult.getReturncode(),checkResult.getMessage()); 
				}
			});
		}
	}


 
 

	/**
	 * 网络返回的GET数据写入缓存
	 * @param data
	 * @param from
	 * @return 是否写入成功
	 */
	private boolean writeCache(final String data,final  EDataFrom from ){
		// Writes only GET data that came from the network and is non-empty, so data read from the
		// cache is never written back. If onCustomWriteCache returns true, the caller has stored
		// the data and this returns false. Example: GET, FromNet, data "{}", no custom write,
		// empty cache key and empty table name gives AHCache.writeCache(mUrl, "{}",
		// cacheTimeSeconds).
		boolean isSuccessful = false;
		// This switch only writes a log entry that depends on where the data came from.
		switch (from) {
		case FromCache:
			L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81ea\u7f13\u5b58\u7684response:"+data);
			break;
		case FromNet:
			L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81eavolley\u7684response:"+data);
			break;

		default:
			break;
		}
		if(mMethod == com.android.volley.Request.Method.GET && from == EDataFrom.FromNet && !TextUtils.isEmpty(data)) {
			//1 是否自定义的write操作
			boolean isCustom = mListener.onCustomWriteCache(data); 
			//2 否则进行通用的write操作
			if(!isCustom){ 
				String key = getCacheKey();
				if(TextUtils.isEmpty(key))
					key = mUrl;
				L.ii("\u8bf7\u6c42("+hashCode()  +") \u5199\u5173\u952e\u8bcd\u7f13\u5b58");
				if(TextUtils.isEmpty(mRequestParams.getTableName())){
					isSuccessful = AHCache.writeCache(key,data,cacheTimeSeconds);
				}else{
					isSuccessful = AHCache.writeCache(key,data,cacheTimeSeconds,mRequestParams.getTableName()); 
				} 
			}
		}
		return isSuccessful;
	} 
	

	

	public void onUrlCacheHit(){
		// Unlike onKeyWordCacheHit, this one does not notify the queue listener.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onloadCache();
			}
		});
	}
	
	/**
	 * key与text都去做匹配
	 */
	public void onKeyWordCacheHit(){
		// The queue listener hears of the hit on the calling thread, before the caller's callback
		// is posted.
		mReqQueueListener.onloadCache();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onloadCache();
			}
		});
	}
	


	public void onFailure(final EErrorFrom errorFrom,final EErrorType errorType,final int errorcode,final String errorMsg){
		String data;
		// Each read policy handles the error in its own way. Under NetIfFailThenReadCache,
		// non-empty cached data is passed to onAsyncData as FromCache, so the checker still runs
		// but the cache is not rewritten, and the original error is reported only when the cache
		// is empty. Under ReadCacheAndNet, only network errors reach the caller.
		switch (mReadPolicy) {
		case NetIfFailThenReadCache:
			L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6b63\u5728\u8bfb\u53d6\u7f13\u5b58");
			data = getCache();
			if(data != null && TextUtils.isEmpty(data) == false){
				L.ii("\u8bf7\u6c42("+hashCode()  +")  \u7f13\u5b58\u8bfb\u53d6\u6210\u529f");
				onAsyncData(data, EDataFrom.FromCache, null);
			}else{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						L.ii("\u8bf7\u6c42("+AHRequest.this.hashCode()  +")  url\u7f13\u5b58\u8bfb\u53d6\u5931\u8d25");
						mListener.onFailure(errorFrom, errorType, errorcode, errorMsg);

					}
				});
			}
			 
			break;
		case ReadCacheAndNet: 
			if(errorFrom  == EErrorFrom.NET_ERROR){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onFailure(errorFrom, errorType, errorcode, errorMsg);
					}
				});
  			}
			break;
		case ReadCacheIfFailThenNet:
			// A cache miss sends the request to the network dispatcher; a failure of the network
			// pass is reported as under ReadCacheOnly.
			if(errorFrom == EErrorFrom.CACHE_ERROR){
				mReqQueue.addToNetDispatcher(this);
				break;
			}
		case ReadCacheOnly: 
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onFailure(errorFrom, errorType, errorcode, errorMsg);
				}
			});
			break;
		case ReadNetOnly:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onFailure(errorFrom, errorType, errorcode, errorMsg);
				}
			});
			break;

		default:
			break;
		}		
	}

	/**
	 * Picks one of four AHCache reads, keyed by cache key or else URL, with or without a table
	 * name, the same choice writeCache makes, so reads find the entries that writes stored.
	 */
	private String getCache(){
		String data;
		String cacheKey = getCacheKey();
		if(TextUtils.isEmpty(getTableName())){
			if(TextUtils.isEmpty(cacheKey))
				data = AHCache.readCache(getUrl());
			else
				data = AHCache.readCache(getCacheKey()); 
		}else{
			if(TextUtils.isEmpty(cacheKey))
				data = AHCache.readCache(getUrl() , getTableName());
			else
				data = AHCache.readCache(getCacheKey() , getTableName()); 
		}
		return data;
	}
	
	
	public String getTableName(){
		return mRequestParams.getTableName();
	}

 
	/**
	 * 内部类，把volley的回调转发给本请求及合并的请求
	 */	 
	private class VolleyResponseListener  extends StringRequest.MyResponseInVolley{

		@Override
		public void onAsyncResponse(String response,Map<String, String> headers) {
			isRequestFinish = true;
			mReqQueueListener.onFinish();
			if(isCanceled == false)
				onAsyncData(response,EDataFrom.FromNet,headers);
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528asyncdata");
				request.onAsyncData(response, EDataFrom.FromNet, headers);
			} 
		}

		@Override
		public void onCancel() {
			isRequestFinish = true;
			
			if(isCanceled == false)
				onRequestCancel(); 
			
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onCancel");
				request.onRequestCancel();
			}

		} 

		@Override
		public void onProcessStart() {
 
			if(isCanceled == false)
				onRequestProcessStart(); 
			
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onProcessStart");
				request.onRequestProcessStart();
			}
		}

		@Override
		public void onStart() {
			
			
			if(isCanceled == false)
				onRequestStart(); 
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onStart");
				request.onRequestStart(); 
			} 
		}


		@Override
		public void onProgress(long max,long progress) {

			if(isCanceled == false)
				onRequestProgress(max, progress);
			
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onProgress");
				request.onRequestProgress(max, progress);
			}
		}
		
		@Override
		public void onRetry() {

			if(isCanceled == false)
				onRequestRetry(); 
			
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onRetry");
				request.onRequestRetry();
			}
		}

		@Override
		public void onFinish() {
			isRequestFinish = true;
			
			if(isCanceled == false)
				onRequestFinish(); 
			
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onFinish");
				request.onRequestFinish();
			} 
		}

		@Override
		public void onProcessEnd() {
			isRequestFinish = true;
			mReqQueueListener.onProcessEnd();
			if(isCanceled == false)
				onRequestProcessEnd(); 
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onProcessEnd");
				request.onRequestProcessEnd();
			}
			combineReqList.clear();
		}


		@Override
		public void onFailure(EErrorType errorType, int errorcode,
				String errorMsg) {
			isRequestFinish = true;
			

			L.ii("\u8bf7\u6c42("+AHRequest.this.hashCode()  +")  \u6536\u5230\u6765\u81eavolley\u7684onFailure:"+errorcode);
			mReqQueueListener.onFailure(EErrorFrom.NET_ERROR, errorType,
					errorcode, errorMsg);
			
			if(isCanceled == false)
				AHRequest.this.onFailure(EErrorFrom.NET_ERROR, errorType, errorcode, errorMsg); 
			
			for(AHRequest request :combineReqList){
				L.ii("\u8bf7\u6c42\uff08" + request.hashCode() +"\u5408\u5e76\u8c03\u7528onFailure");
				request.onFailure(EErrorFrom.NET_ERROR, errorType, errorcode, errorMsg);
			}
			combineReqList.clear();
		} 
	}
	
	public void onRequestCancel(){
		L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81eavolley\u7684onCancel");
		// The queue listener is told on the calling thread; the caller's onCancel is posted to the
		// handler.
		mReqQueueListener.onCancel();
		mHandler.post(new Runnable() { 
			@Override
			public void run() {
				mListener.onCancel();
			}
		}); 
	}
	public void onRequestProcessStart(){
		L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81eavolley\u7684onProcessStart");
		mHandler.post(new Runnable() { 
			@Override
			public void run() {
				mListener.onProcessStart();
			}
		}); 
	}
	public void onRequestStart(){
		L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81eavolley\u7684onStart");
		// Goes through onStart(FromNet), so the read-policy filter applies to network start
		// events.
		onStart(ECallFrom.FromNet);
	}
	public void onRequestProcessEnd(){
		L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81eavolley\u7684onProcessEnd");
		mHandler.post(new Runnable() { 
			@Override
			public void run() {
				mListener.onProcessEnd();
			}
		}); 
	}
	public void onRequestFinish(){
		L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u6536\u5230\u6765\u81eavolley\u7684onFinish");
		// Goes through onFinish, which also notifies the queue listener on this thread.
		onFinish(ECallFrom.FromNet);
	} 
	public void onRequestRetry(){
		mHandler.post(new Runnable() { 
			@Override
			public void run() {
				mListener.onRetry();
			}
		}); 
	}
	public void onRequestProgress(final long max,final long progress){
		mHandler.post(new Runnable() { 
			@Override 
			public void run() {
				mListener.onProgress(progress, max);
			}
		}); 
	}
	


	public void setAntiHijackEnable(boolean enable){
		this.mIsAntiHijackEnable = enable;

	}
	public void setHttpDNSEnable(boolean enable){
		this.mIsHttpDNSEnable= enable;
	}
	
	public void setReverseProxyEnable(boolean enabled){
		this.mIsReverseProxyEnable = enabled;
	}

 
	/**
	 * All six getters are read whenever the Volley request is built; the cache key and table name
	 * are also read on each cache read and write.
	 */
	public interface IRequestParams
	{
		/**
		 * 缓存key
		 * @return
		 */
		public String getCacheKey();
		/**
		 * 表名
		 * @return
		 */
		public String getTableName(); 
		/**
		 * 请求参数key-value
		 * @return
		 */
		public Map<String ,String> getPostParams();
		/**
		 * 上传的文件部分
		 * @return
		 */
		public Map<String ,FilePart> getPostParts(); 
		
		/** 
		 * 返回json字符串
		 */
		public String getPostJson();
		/**
		 * 获得请求头
		 */
		public Map<String ,String> getHeaders(); 
	}
	
	 
	
	public RetryInterceptor getRetryInterceptor() {
		return mRetryInterceptor;
	}

	public void setRetryInterceptor(RetryInterceptor  interceptor){
		this.mRetryInterceptor = interceptor;
	} 	
	
	public StartInterceptor getStartInterceptor() {
		return mStartInterceptor;
	}

	public void setStartInterceptor(StartInterceptor startInterceptor){
		this.mStartInterceptor = startInterceptor;
	} 	


	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}
	
	public interface AHRequestListener<T>{
		/**
		 * 指携带缓存策略的读取动作的开始，且不携带网络回调
		 */
		void onStart();
		
		/**
		 * 开始获取数据
		 */
		void onProcessStart();
		
		void onCancel(); 
		
		/**
		 * 携带缓存策略的读取动作的结束，携带网络回调
		 */
		void onFinish();
		
	
		/**
		 * 缓存命中回调
		 */
		void onloadCache();
		
		/**
		 *  onStart ----> onloadCache(非必有)----->onAsyncData(0-n次)-----> onFinish 
		 * @param data 返回数据
		 * @param dataFrom 数据来源
		 * @param parseCallBack 解析成功 后续调用
		 */
		void onAsyncData(String data, EDataFrom dataFrom,
				ParseDataCallBack parseCallBack);

		/**
		 * 与上一个方法相同，多了个headers
		 * @param data
		 * @param dataFrom
		 * @param headers 响应头
		 * @param parseCallBack
		 */
		void onAsyncData(String data, EDataFrom dataFrom,Map<String, String> headers,ParseDataCallBack parseCallBack);
		
		/**
		 * 网络ok,数据解析ok
		 * @return  如果返回为true 则不会进行默认的写缓存操作，
		 * 如果返回为false 则进行默认的缓存写入操作
		 */
		boolean onCustomWriteCache(String value); 

		void onProcessEnd();

		 /**
		  * Takes progress first and max second.
		  */
		 void onProgress(double progress, double max);
		/**
		 * 失败回调
		 * @param errorFrom 表示错误类型来自网络还是数据解析
		 * @param netErrorType 透传网络层的错误类型
		 * @param msg 辅助信息
		 */
		void onFailure(EErrorFrom errorFrom,EErrorType netErrorType, int errorcode,
				String msg);
		 void onRetry();
	}

	public IDataChecker getDataChecker() {
		return mDataChecker;
	}

	public void setDataChecker(IDataChecker dataChecker) {
		this.mDataChecker = dataChecker;
	}
 
	/**
	 * 设置volley的优先级进行倒序
	 */
	@Override
	public int compareTo(AHRequest another) {
		// Returns the ordinal difference reversed, so a higher ordinal sorts first. Example: this
		// request at ordinal 1 and another at ordinal 3 gives 3 - 1 = 2, so this request sorts
		// after the other; equal priorities give 0.
		AHBaseServant.AHPriority left = this.getPriority();
		AHBaseServant.AHPriority right = another.getPriority();
		return left == right ?
				0 : right.ordinal() - left.ordinal();
	} 
	public void cancel(){
		L.ii("\u8bf7\u6c42(" + hashCode() + ")  \u8c03\u7528cancel()");
		// With no merged requests, the request is marked cancelled and the caller is told on this
		// thread. The Volley request is cancelled only when this request is not itself merged into
		// a parent.
		if(combineReqList.size() == 0){
			isCanceled = true;
			mListener.onCancel();
			if(volleyReq !=null && parentRequest == null)
				volleyReq.cancel();
		}else{ 
			// When merged requests exist, isCanceled is not set here. The request is removed from
			// the queue, and a merged child also detaches from its parent before its listener is
			// told.
			if(volleyReq !=null && parentRequest == null)
				volleyReq.cancel();
			mReqQueue.cancel(this);
			if(parentRequest !=null){
				parentRequest.removeCombineRequest(this);
				mListener.onCancel();
			}
		}
		// This is the only place that checks the queue listener for null before using it.
		if(mReqQueueListener != null)
			mReqQueueListener.onCancel();
	}
	public void setParentRequest(AHRequest parentRequest) {
		// Makes this request a merged child, which changes how cancel() treats the Volley request
		// and the parent's combine list.
		this.parentRequest = parentRequest;
	} 
}
