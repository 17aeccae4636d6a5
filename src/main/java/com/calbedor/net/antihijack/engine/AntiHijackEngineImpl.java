/*
 * Chooses a route for each GET or POST request and decides, from each response, whether to accept
 * it, give up or switch to another route. At request start a random sample picks a ReqId or plain
 * variant, and a cascade builds a strategy (HttpDNS, reverse proxy or direct) that is stored on
 * the request. That strategy's request is what the interceptors edit, the monitor reports and the
 * background retries send. On response, the exception, status code, headers and body are
 * classified into an ErrorType marked on the strategy; for GET a RETRY installs a new strategy
 * linked to the old one through setPreviousStrategy. Some failures also re-send the failed
 * strategy's request on a pool thread, with results used for classification and log reports.
 */
package com.calbedor.net.antihijack.engine;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AHCustomRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.APMRecord;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.OkHttpStack;
import com.android.volley.toolbox.ResponseUtil;
import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.OverallRequestMonitor;
import com.calbedor.net.antihijack.AHLogSystemGetter;
import com.calbedor.net.antihijack.AntiHijackConfigs;
import com.calbedor.net.antihijack.exception.HttpDNSCacheOverdueException;
import com.calbedor.net.antihijack.exception.HttpDNSNotEnabledException;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.interceptor.InterceptRequest;
import com.calbedor.net.antihijack.interceptor.RetryInterceptor;
import com.calbedor.net.antihijack.interceptor.StartInterceptor;
import com.calbedor.net.antihijack.strategy.DirectRetryStrategy;
import com.calbedor.net.antihijack.strategy.DirectStrategy;
import com.calbedor.net.antihijack.strategy.RandomStringStrategy;
import com.calbedor.net.antihijack.strategy.ReqIdStrategy;
import com.calbedor.net.antihijack.strategy.common.AHttpDNSStrategy;
import com.calbedor.net.antihijack.strategy.common.AReqIdStrategy;
import com.calbedor.net.antihijack.strategy.common.AReverseProxyStrategy;
import com.calbedor.net.antihijack.strategy.common.AntiHijackStrategy;
import com.calbedor.net.antihijack.strategy.httpdns.AsyncRetryHttpDNSStrategy;
import com.calbedor.net.antihijack.strategy.httpdns.DirectHttpDNSStrategy;
import com.calbedor.net.antihijack.strategy.httpdns.ReqIdHttpDNSStrategy;
import com.calbedor.net.antihijack.strategy.httpdns.RetryHttpDNSStrategy;
import com.calbedor.net.antihijack.strategy.reverseproxy.AsyncRetryReverseProxyStrategy;
import com.calbedor.net.antihijack.strategy.reverseproxy.DirectReverseProxyStrategy;
import com.calbedor.net.antihijack.strategy.reverseproxy.ReqIdReverseProxyStrategy;
import com.calbedor.net.antihijack.strategy.reverseproxy.RetryReverseProxyStrategy;
import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.net.dns.util.MD5Util;
import com.calbedor.net.dns.util.NetUtil;
import com.calbedor.statistics.pv.utils.ThreadPool;
import com.calbedor.net.proxy.ProxyConfigs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @项目名称: AHNet
 * @包名: com.calbedor.net.antihijack.engine
 * 
 * @描述: 防劫持引擎实现类
 */
class AntiHijackEngineImpl extends AntiHijackEngine {

	/**
	 * Log tag shared by the LogUtil and android.util.Log calls in this class.
	 */
	private static final String TAG = "ahanti";

	/**
	 * Within this class only the background retry runnable uses this stack, so one instance serves
	 * every retry the engine schedules, possibly on several pool threads at once.
	 */
	private HttpStack mHttpStack = new OkHttpStack();

	/**
	 * Runs before a request is sent. Only GET and POST get a strategy, a monitor message and the
	 * start interceptor; any other method returns Action.NULL untouched. An existing strategy is
	 * only logged, then replaced by the one the sampling step builds. The result is NULL unless
	 * the start interceptor cancels, which yields GIVENUP.
	 */
	@Override
	public Action handleNetRequestStart(Request<?> request) {
		LogUtil.i(TAG, "handle request start " + "request:" + request.getUrl());
		Action action = Action.NULL;
		if (request.getMethod() == Request.Method.GET || request.getMethod() == Request.Method.POST) { // for GET or for POST

			// 已有策略时只打印警告
			if (request.getAntiHijackStrategy() != null) {
				LogUtil.w(TAG, "current strategy not null " + "request:" + request.getUrl());
			}
			// 打标策略开始时间
			request.setRequestStartTime(System.currentTimeMillis());

			// GET请求
			if (request.getMethod() == Request.Method.GET) { // for GET
				// Runs after the start time is stamped, because reportCollectRequestTimeLog later
				// subtracts that stamp from the finish time.
				handleGETRequestStart(request);
			// POST请求
			} else { // for POST
				handlePOSRequestStart(request);
			}

			// 处理开始拦截器
			action = handleStartIntercept(request);

		} else { // 不是GET或POST请求
			LogUtil.i(TAG, "request method not GET or POST " + "request:" + request.getUrl());
		}
		return action;
	}

	/**
	 * 处理GET请求开始
	 * 
	 * @param request
	 */
	private void handleGETRequestStart(Request<?> request) {
		// 获取抽样（命中还是未命中）
		boolean sample = getSample();
		// Builds the GET strategy, then reports a ReqInfo to the overall monitor if one is
		// configured. When the always-use-proxy flag is set, the HttpDNS route is skipped
		// entirely. The strategy request's UUID, URL and headers are reported next to the caller's
		// original URL, so a rewritten address can be matched to what the caller asked for.
		LogUtil.i(TAG, "GET " + "sample:" + (sample ? "HIT" : "MISS") + " " + "request:" + request.getUrl());

		// Read through a static call with no request argument, so it applies to every GET; within
		// this class it is set by handleGETResponseWithAntiHijackAction after a hash failure.
		boolean alwaysUseProxy = ProxyConfigs.isAlwaysUseProxy();
		if (alwaysUseProxy) {
			handleOnAlwaysUseProxy(request, sample);
		} else {
			handleOnNormalGETSample(request, sample);
		}

		// 封装策略请求参数
		Request<?> monitorRequest = null;
		AntiHijackStrategy currentStrategy = request.getAntiHijackStrategy();
		if (currentStrategy != null) {
			monitorRequest = currentStrategy.getStrategyRequest();
		}
		// Falls back to the caller's request when no strategy could be built or the strategy holds
		// no request, so the monitor fields below always have a source.
		if (monitorRequest == null) {
			monitorRequest = request;
		}
		// 封装请求监视消息
		OverallRequestMonitor monitor = AHNetConfigs.getInstance().getOverallRequestMonitor();
		if (monitor != null) {
			// The catch also covers getHeaders, the call that handleStartIntercept guards
			// separately, so nothing in the monitor step reaches handleNetRequestStart.
			try {
				OverallRequestMonitor.ReqInfo reqInfo = new OverallRequestMonitor.ReqInfo();
				reqInfo.setRequestUUID(monitorRequest.getRequestUUID());
				reqInfo.setRequestTime(monitorRequest.getRequestStartTime());
				reqInfo.setRequestMethod(getRequestMethodName(monitorRequest.getMethod()));
				reqInfo.setOriginalUrl(request.getUrl());
				reqInfo.setRequestUrl(monitorRequest.getUrl());
				reqInfo.setRequestHeaders(monitorRequest.getHeaders());
				// GET has no body, so request data is reported as null; the POST path sends its
				// form-encoded params instead.
				reqInfo.setRequestData(null);
				reqInfo.setRequestStrategy(currentStrategy != null ? currentStrategy.getType() : null);
				// 发送请求监视消息
				monitor.onReq(reqInfo);
			} catch (Exception e) { // 这里不能抛出异常，无须打印日志
			}
		}

	}

	/**
	 * 处理POST请求开始
	 * 
	 * @param request
	 */
	private void handlePOSRequestStart(Request<?> request) {
		// 获取抽样（命中还是未命中）
		boolean sample = postSample();
		// POST follows the same shape as GET but uses its own sampling rate, never consults the
		// always-use-proxy flag, and reports the strategy request's params, encoded by
		// getPOSTParams, as request data.
		LogUtil.i(TAG, "POST " + "sample:" + (sample ? "HIT" : "MISS") + " " + "request:" + request.getUrl());

		// 处理POST抽样情况
		handleOnNormalPOSSample(request, sample);

		// 封装策略请求参数
		Request<?> monitorRequest = null;
		AntiHijackStrategy currentStrategy = request.getAntiHijackStrategy();
		if (currentStrategy != null) {
			monitorRequest = currentStrategy.getStrategyRequest();
		}
		if (monitorRequest == null) {
			monitorRequest = request;
		}
		// 封装请求监视消息
		OverallRequestMonitor monitor = AHNetConfigs.getInstance().getOverallRequestMonitor();
		if (monitor != null) {
			try {
				OverallRequestMonitor.ReqInfo reqInfo = new OverallRequestMonitor.ReqInfo();
				reqInfo.setRequestUUID(monitorRequest.getRequestUUID());
				reqInfo.setRequestTime(monitorRequest.getRequestStartTime());
				reqInfo.setRequestMethod(getRequestMethodName(monitorRequest.getMethod()));
				reqInfo.setOriginalUrl(request.getUrl());
				reqInfo.setRequestUrl(monitorRequest.getUrl());
				reqInfo.setRequestHeaders(monitorRequest.getHeaders());
				reqInfo.setRequestData(getPOSTParams(monitorRequest.getParams()));
				reqInfo.setRequestStrategy(currentStrategy != null ? currentStrategy.getType() : null);
				monitor.onReq(reqInfo);
			} catch (Exception e) { // 这里不能抛出异常，无须打印日志
			}
		}

	}

	/**
	 * 获取请求方法名字
	 * 
	 * @param requestMethod
	 * @return
	 */
	private String getRequestMethodName(int requestMethod) {
		// Only POST maps to "POST"; every other method constant, such as PUT or DELETE, is
		// reported as "GET". Feeds monitor messages and the requestmethod field of both log
		// reports.
		String method = "GET";
		switch (requestMethod) {
		case Request.Method.GET:
			method = "GET";
			break;
		case Request.Method.POST:
			method = "POST";
			break;
		default:
			method = "GET";
			break;
		}
		return method;
	}

	/**
	 * 获取POST请求参数
	 * 
	 * @param params
	 * @return
	 */
	private String getPOSTParams(Map<String, String> params) {
		// Builds a form-encoded string in the map's iteration order: each key and value go through
		// the single-argument URLEncoder.encode, pairs are joined with '&'. Example: a
		// LinkedHashMap {q="a b", n="1"} becomes "q=a+b&n=1". A null or empty map gives the empty
		// string.
		String paramsData = "";
		if (params == null || params.size() == 0) {
			return paramsData;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			sb.append(URLEncoder.encode(entry.getKey()));
			sb.append("=");
			sb.append(URLEncoder.encode(entry.getValue()));
			sb.append("&");
		}
		// Always true here, since the map had at least one entry; it strips the '&' appended after
		// the last pair.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		paramsData = sb.toString();
		return paramsData;
	}

	/**
	 * 获取GET方式抽样结果<br/>
	 * 
	 * @return true: 获取到抽样; false: 未获取到抽样
	 */
	private boolean getSample() {
		// Samples one GET in n: nextInt(n) returns 0..n-1, so the +1 == 1 test holds only for 0, a
		// probability of 1/n. With n = 100 about 1% of GETs get the ReqId strategies; with n = 1
		// every GET hits. n must be positive, since Random.nextInt rejects zero and negative
		// bounds.
		int n = AHLogSystemGetter.getRandomNum();
		LogUtil.i(TAG, "GET random:" + n);
		Random random = new Random();
		boolean hit = ((random.nextInt(n) + 1) == 1);
		return hit;
	}

	/**
	 * 处理始终使用代理情况
	 * 
	 * @param request
	 * @param sample
	 */
	private void handleOnAlwaysUseProxy(Request<?> request, boolean sample) {
		// Called when the always-use-proxy flag is set: tries the reverse proxy first and falls
		// back to a direct strategy only if the proxy strategy cannot be built. A sampling hit
		// picks the ReqId variant of each, a miss the plain variant. The chosen strategy, null if
		// both constructors failed, is stored on the request.
		LogUtil.i(TAG, "always use proxy " + "request:" + request.getUrl());

		AntiHijackStrategy currentStrategy = null;
		// 创建反向代理策略
		try {
			if (sample) { // 抽样命中
				currentStrategy = new ReqIdReverseProxyStrategy(request);
			} else { // 抽样未命中
				currentStrategy = new DirectReverseProxyStrategy(request);
			}
		} catch (MakeStrategyRequestFailException e) {
			LogUtil.w(TAG, null, e);
		}

		// 创建直连策略
		if (currentStrategy == null) {
			LogUtil.w(TAG, "proxy not enabled or no valid proxy " + "request:" + request.getUrl());
			try {
				if (sample) { // 抽样命中
					currentStrategy = new ReqIdStrategy(request);
				} else { // 抽样未命中
					currentStrategy = new DirectStrategy(request);
				}
			} catch (MakeStrategyRequestFailException e) {
				LogUtil.w(TAG, null, e);
			}
		}

		// The debug line touches getType, getStrategyRequest and getHeaders; the try means a null
		// strategy or a header failure only logs an error and does not stop the assignment below.
		try {
			// 用于调试
			LogUtil.i(TAG, "current strategy:" + currentStrategy.getType() + " " + "current strategy request:"
					+ currentStrategy.getStrategyRequest().getUrl() + " " + "current strategy request headers:"
					+ currentStrategy.getStrategyRequest().getHeaders() + " " + "request:" + request.getUrl());
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}

		// 放置到请求中
		request.setAntiHijackStrategy(currentStrategy);
	}

	/**
	 * 处理GET正常情况抽样
	 * 
	 * @param request
	 * @param sample
	 */
	private void handleOnNormalGETSample(Request<?> request, boolean sample) {
		// Three-step cascade: HttpDNS first; reverse proxy only when HttpDNS threw its
		// cache-overdue exception; direct as last resort. Example: HttpDNS disabled →
		// dnsNotEnabled true → proxy skipped → DirectStrategy, or ReqIdStrategy on a hit. Cache
		// overdue → ipCacheOverdue true → DirectReverseProxyStrategy on a miss. A generic
		// MakeStrategyRequestFailException sets neither flag, so it also skips the proxy and goes
		// direct.
		LogUtil.i(TAG, "normal GET sample " + "request:" + request.getUrl());

		// 创建HttpDNS策略
		AntiHijackStrategy currentStrategy = null;
		// These flags record why the HttpDNS constructor failed; they are set in separate catch
		// blocks, so at most one of them is true.
		boolean dnsNotEnabled = false;
		boolean ipCacheOverdue = false;
		try {
			if (sample) { // 抽样命中
				currentStrategy = new ReqIdHttpDNSStrategy(request); // 创建带reqid的HttpDNS策略
			} else { // 抽样未命中
				currentStrategy = new DirectHttpDNSStrategy(request); // 创建直接使用HttpDNS策略
			}
		} catch (HttpDNSNotEnabledException e) { // HttpDNS未启用
			LogUtil.w(TAG, null, e);
			dnsNotEnabled = true;
		} catch (HttpDNSCacheOverdueException e) { // 无缓存IP或缓存的ip过期了
			LogUtil.w(TAG, null, e);
			ipCacheOverdue = true;
		} catch (MakeStrategyRequestFailException e) {
			LogUtil.w(TAG, null, e);
		}

		// 创建反向代理策略
		if (currentStrategy == null && (!dnsNotEnabled && ipCacheOverdue)) {

			// Reached only after the HttpDNS constructor threw HttpDNSCacheOverdueException.
			LogUtil.w(TAG, "ip cache overdue " + "request:" + request.getUrl());
			try {
				if (sample) { // 抽样命中
					currentStrategy = new ReqIdReverseProxyStrategy(request); // 创建带reqid的反向代理策略
				} else { // 抽样未命中
					currentStrategy = new DirectReverseProxyStrategy(request); // 创建直接使用反向代理策略
				}
			} catch (MakeStrategyRequestFailException e) {
				LogUtil.w(TAG, null, e);
			}
		}

		// 创建直连策略
		if (currentStrategy == null) {
			// Reached when HttpDNS was disabled, failed for another reason, or the proxy strategy
			// could not be built. If these constructors fail too, the request keeps a null
			// strategy and the response handlers build a DirectStrategy at that point.
			LogUtil.w(TAG, "dns not enabled or no cached ip or proxy not enabled or no valid proxy " + "request:"
					+ request.getUrl());
			try {
				if (sample) { // 抽样命中
					currentStrategy = new ReqIdStrategy(request); // 创建带reqid版本的策略
				} else { // 抽样未命中
					currentStrategy = new DirectStrategy(request); // 创建直接使用
				}
			} catch (MakeStrategyRequestFailException e) {
				LogUtil.w(TAG, null, e);
			}
		}

		try {
			// 用于调试
			LogUtil.i(TAG, "current strategy:" + currentStrategy.getType() + " " + "current strategy request:"
					+ currentStrategy.getStrategyRequest().getUrl() + " " + "current strategy request headers:"
					+ currentStrategy.getStrategyRequest().getHeaders() + " " + "request:" + request.getUrl());
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}

		// 放置到请求中
		request.setAntiHijackStrategy(currentStrategy);
	}

	/**
	 * 获取POST方式抽样结果<br/>
	 * 
	 * @return true: 获取到抽样; false: 未获取到抽样
	 */
	private boolean postSample() {
		// Same 1-in-n draw as getSample but with its own rate from getPOSRandomNum, so GET and
		// POST sampling can differ. Example: n = 10 gives the ReqId variants to about one POST in
		// ten.
		int n = AHLogSystemGetter.getPOSRandomNum();
		LogUtil.i(TAG, "POST random:" + n);
		Random random = new Random();
		boolean hit = ((random.nextInt(n) + 1) == 1);
		return hit;
	}

	/**
	 * 处理POST正常情况抽样
	 * 
	 * @param request
	 * @param sample
	 */
	private void handleOnNormalPOSSample(Request<?> request, boolean sample) {
		// Two-step cascade: HttpDNS, then direct. Unlike the GET path there is no reverse-proxy
		// step and no check of the always-use-proxy flag, so a POST never starts on the proxy.
		LogUtil.i(TAG, "normal POST sample " + "request:" + request.getUrl());

		// 创建HttpDNS策略
		AntiHijackStrategy currentStrategy = null;
		try {
			if (sample) { // 抽样命中
				currentStrategy = new ReqIdHttpDNSStrategy(request); // 创建带reqid的HttpDNS策略
			} else { // 抽样未命中
				currentStrategy = new DirectHttpDNSStrategy(request); // 创建直接使用HttpDNS策略
			}
		} catch (MakeStrategyRequestFailException e) {
			LogUtil.w(TAG, null, e);
		}

		// 创建直连策略
		if (currentStrategy == null) {
			LogUtil.w(TAG, "dns not enabled or no cached ip " + "request:" + request.getUrl());
			try {
				if (sample) { // 抽样命中
					currentStrategy = new ReqIdStrategy(request); // 创建带reqid版本的策略
				} else { // 抽样未命中
					currentStrategy = new DirectStrategy(request); // 创建直接使用
				}
			} catch (MakeStrategyRequestFailException e) {
				LogUtil.w(TAG, null, e);
			}
		}

		try {
			// 用于调试
			LogUtil.i(TAG, "current strategy:" + currentStrategy.getType() + " " + "current strategy request:"
					+ currentStrategy.getStrategyRequest().getUrl() + " " + "current strategy request headers:"
					+ currentStrategy.getStrategyRequest().getHeaders() + " " + "request:" + request.getUrl());
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}

		// 放置到请求中
		request.setAntiHijackStrategy(currentStrategy);
	}

	/**
	 * 处理开始拦截器
	 * 
	 * @param request
	 * @return
	 */
	private Action handleStartIntercept(Request<?> request) {
		// 获取开始拦截器
		StartInterceptor interceptor = request.getStartInterceptor();
		// Lets the caller's start interceptor inspect and edit the strategy request while
		// protecting what the strategy set up. The interceptor works on a copy of the URL and a
		// fresh HashMap of headers, so its edits take effect only if they pass the checks below. A
		// cancel returns GIVENUP; every other outcome returns NULL, whether or not the edits were
		// applied. Without an interceptor nothing is touched.
		if (interceptor == null) { // 没有拦截器，后面逻辑不继续执行
			return Action.NULL;
		}

		// 获取策略请求
		Request<?> strategyRequest = null;
		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();
		if (antiHijackStrategy != null) {
			strategyRequest = antiHijackStrategy.getStrategyRequest();
		}
		if (strategyRequest == null) {
			strategyRequest = request;
		}

		// 取到请求URL
		String accessUrl = strategyRequest.getUrl();

		// 取到请求头
		Map<String, String> headers = null;
		try {
			headers = strategyRequest.getHeaders();
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}

		// 构建开始拦截请求数据
		InterceptRequest interceptRequest = new InterceptRequest();
		interceptRequest.setUrl(accessUrl);
		// A new map is handed out so the interceptor cannot change the strategy request's own
		// header map before validation; a null header map becomes an empty one.
		Map<String, String> interceptHeaders = (headers == null ? new HashMap<String, String>() : new HashMap<String, String>(
				headers));
		interceptRequest.setHeaders(interceptHeaders);
		// Marks the call as synchronous; handleRetryIntercept passes true from the background
		// runnable, so one interceptor can tell the two kinds of call apart.
		interceptRequest.setAsync(false);

		// 执行拦截
		interceptRequest = interceptor.intercept(interceptRequest);

		// 如果是取消
		if (interceptRequest != null && interceptRequest.isCancled()) {
			LogUtil.w(TAG, "business cancle request " + "request:" + request.getUrl());

			return Action.GIVENUP;
		}

		// 判断是否要使用修改后的请求数据
		boolean useModifiedInterceptRequest = false;

		// 取出拦截修改的请求数据
		String interceptUrl = null;
		// A null result from the interceptor leaves both values null, which the URL check below
		// treats as an unusable edit, so the request stays as built.
		Map<String, String> interceptHeadersFromIntercept = null;
		if (interceptRequest != null) {
			interceptUrl = interceptRequest.getUrl();
			interceptHeadersFromIntercept = interceptRequest.getHeaders();
		}

		// 验证请求参数修改情况
		if (!TextUtils.isEmpty(interceptUrl)) {
			try {
				// 请求参数
				URI url = new URI(accessUrl);
				// 拦截后参数
				URI interceptUrlFromIntercept = new URI(interceptUrl);
				// 验证规则：scheme相同，并且host相同
				useModifiedInterceptRequest = (url.getScheme().equals(interceptUrlFromIntercept.getScheme()) && url
						.getHost().equals(interceptUrlFromIntercept.getHost()));
				if (!useModifiedInterceptRequest) {
					LogUtil.w(TAG, "business modified scheme or host " + "url:" + accessUrl + " " + "modified url:"
							+ interceptUrl + " " + "request:" + request.getUrl());
				}
			} catch (Exception e) {
				LogUtil.e(TAG, null, e);
				useModifiedInterceptRequest = false;
			}
		} else {
			LogUtil.w(TAG, "business modified scheme or host " + "url:" + accessUrl + " " + "modified url:" + interceptUrl
					+ " " + "request:" + request.getUrl());
			useModifiedInterceptRequest = false;
		}
		// When the strategy set a Host or reqid header, the edited map must carry the identical
		// value. Lookups use the exact keys "Host" and "reqid", so a header renamed to a different
		// case counts as removed. Example: original Host=api.a.example, edited map without Host →
		// edit rejected.
		if (useModifiedInterceptRequest && headers != null && interceptHeadersFromIntercept != null) {
			if (headers.containsKey("Host")) {
				String interceptHost = interceptHeadersFromIntercept.get("Host");
				if (TextUtils.isEmpty(interceptHost) || !headers.get("Host").equals(interceptHost)) {
					LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
							+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
					useModifiedInterceptRequest = false;
				}
			}
			if (headers.containsKey("reqid")) {
				String interceptReqId = interceptHeadersFromIntercept.get("reqid");
				if (TextUtils.isEmpty(interceptReqId) || !headers.get("reqid").equals(interceptReqId)) {
					LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
							+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
					useModifiedInterceptRequest = false;
				}
			}
		}

		// Covers a null edited map, which the block above skips: dropping all headers would also
		// drop a Host or reqid the strategy set.
		if (useModifiedInterceptRequest && headers != null
				&& (headers.containsKey("Host") || headers.containsKey("reqid"))
				&& (interceptHeadersFromIntercept == null || interceptHeadersFromIntercept.size() == 0)) {
			LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
					+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
			useModifiedInterceptRequest = false;
		}
		// When the strategy sent no header map at all, the interceptor may add headers, but not a
		// Host or reqid of its own.
		if (useModifiedInterceptRequest && headers == null && interceptHeadersFromIntercept != null
				&& (interceptHeadersFromIntercept.containsKey("Host")
						|| interceptHeadersFromIntercept.containsKey("reqid"))) {
			LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
					+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
			useModifiedInterceptRequest = false;
		}

		// 使用修改后的参数
		if (useModifiedInterceptRequest) {
			// The edited URL and the whole edited header map replace the strategy request's own,
			// so headers the interceptor removed, other than Host and reqid, really are dropped.
			strategyRequest.setUrl(interceptUrl); // 设置修改后的URL
			strategyRequest.setHeaders(interceptHeadersFromIntercept); // 设置修改后的headers
		}

		return Action.NULL;
	}

	/**
	 * Runs once a response or failure arrives. GET and POST go through the anti-hijack
	 * classifiers, which mark errors on the strategy and, for GET, may install a new strategy;
	 * other methods use handleResponseWithOriginalAction, which looks only at the exception type
	 * and status. The action returned says whether to retry, give up or accept.
	 */
	@Override
	public Action handleNetResponse(Request<?> request, int statusCode, Map<String, String> headers, byte[] data,
			Exception exception, APMRecord record) {
		LogUtil.i(TAG, "handle response " + "request:" + request.getUrl());

		// 性能分析
		long responseStartTime = System.currentTimeMillis();
		String dataString = null;
		if (headers != null && data != null) {
			try {
				dataString = new String(data, HttpHeaderParser.parseCharset(headers));
			} catch (UnsupportedEncodingException e) {
				dataString = new String(data);
			}
		}
		LogUtil.i(TAG, "request:" + request.getUrl() + " " + "responseCode:" + statusCode + " " + "responseHeaders:"
				+ headers + " " + "exception:" + exception + "apmRecord:" + record);

		Action action = Action.NULL;
		if (request.getMethod() == Request.Method.GET || request.getMethod() == Request.Method.POST) { // for GET or for POST
			// GET请求
			if (request.getMethod() == Request.Method.GET) { // for GET
				action = handleGETResponseWithAntiHijackAction(request, statusCode, headers, data, exception, record);
			} else { // for POST
				action = handlePOSResponseWithAntiHijackAction(request, statusCode, headers, data, exception, record);
			}
			// 性能分析
			LogUtil.i(TAG, "handle response cost time:" + (System.currentTimeMillis() - responseStartTime) + " "
					+ "request:" + request.getUrl());
		} else { // 不是GET或POST请求
			LogUtil.i(TAG, "request method not GET or POST " + "request:" + request.getUrl());
			action = handleResponseWithOriginalAction(request, statusCode, exception);
		}
		return action;
	}

	/**
	 * 使用原始方式处理响应结果
	 * 
	 * @param request
	 * @param statusCode
	 * @param exception
	 * @return
	 */
	private Action handleResponseWithOriginalAction(Request<?> request, int statusCode, Exception exception) {
		// Plain handling for methods other than GET and POST, with no strategy involved: a
		// malformed URL gives GIVENUP; a socket or Apache connect timeout gives RETRY; an
		// IOException with status 401 or 403 gives RETRY; everything else, including success,
		// gives NULL. Example: a DELETE that throws SocketTimeoutException → RETRY.
		LogUtil.i(TAG, "handle response with original action " + "request:" + request.getUrl());
		Action action = Action.NULL;
		if (exception != null && exception instanceof MalformedURLException) { // 错误url
			action = Action.GIVENUP;
			LogUtil.i(TAG, "error url           " + "request:" + request.getUrl());
		} else if (exception != null
				&& (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException)) { // 超时
			action = Action.RETRY;
			LogUtil.i(TAG, "timeout action retry " + "request:" + request.getUrl());
		} else { // 默认
			// The instanceof test already excludes a null exception, so a plain 401 response that
			// arrives without an exception yields NULL.
			if (exception != null && exception instanceof IOException && (statusCode == 401 || statusCode == 403)) { // auth error
				action = Action.RETRY;
				LogUtil.i(TAG, "auth    action retry " + "request:" + request.getUrl());
			} else { // 其他情况
				action = Action.NULL;
				LogUtil.i(TAG, "action null " + "request:" + request.getUrl());
			}
		}
		return action;
	}

	/**
	 * 使用防劫持方式处理响应结果
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContents
	 * @param interruptException
	 * @param apmRecord
	 * @return
	 */
	private Action handleGETResponseWithAntiHijackAction(Request<?> request, int responseCode,
			Map<String, String> responseHeaders, byte[] responseContents, Exception interruptException, APMRecord apmRecord) {
		// Full GET pipeline in a fixed order: ensure a strategy exists, classify the outcome, send
		// the monitor message, apply the proxy flag and failure mark, report logs, maybe re-send
		// the failed strategy in the background, and on RETRY choose the next strategy. Logs and
		// the first async-retry check run before the switch so they describe the strategy that
		// just failed. The returned action may differ from the classifier's: proxy RETRYs and
		// failed constructions become GIVENUP.
		LogUtil.i(TAG, "handle response with antijack action " + "request:" + request.getUrl());

		// 验证是否启用
		AntiHijackConfigs antiHijackConfigs = AntiHijackConfigs.getInstance();
		// With anti-hijack enabled globally and on this request, the retry budget is raised to 10
		// on every GET response. The cast requires the request's retry policy to be an
		// AHCustomRetryPolicy.
		if (antiHijackConfigs.isAntiHijackEnable() && request.isAntiHijackEnable()) {
			((AHCustomRetryPolicy) request.getRetryPolicy()).setMaxNumRetries(10);
		}

		// 验证是否有策略
		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();
		// A request can arrive with no strategy, for example when every constructor failed at
		// start. A DirectStrategy is built so the classifier and logging have one to mark, and it
		// takes the caller's UUID so its monitor messages match the request message.
		if (antiHijackStrategy == null) { // 没有任何策略
			LogUtil.w(TAG, "current strategy null " + "request:" + request.getUrl());
			try {
				antiHijackStrategy = new DirectStrategy(request);
				antiHijackStrategy.getStrategyRequest().setRequestUUID(request.getRequestUUID());
				request.setAntiHijackStrategy(antiHijackStrategy);
			} catch (MakeStrategyRequestFailException e) {
				LogUtil.w(TAG, null, e);
			}
		}

		// 转换响应结果
		String responseContentsString = null;
		// The body is decoded with the charset that HttpHeaderParser.parseCharset reads from the
		// headers, falling back to the platform default on an unsupported charset. Without headers
		// or data it stays null, which the classifiers treat as empty content.
		if (responseHeaders != null && responseContents != null) {
			try {
				responseContentsString = new String(responseContents, HttpHeaderParser.parseCharset(responseHeaders));
			} catch (UnsupportedEncodingException e) {
				responseContentsString = new String(responseContents);
			}
		}

		// 判断错误类型和错误动作
		Action action = determineGETErrorTypeAndAction(request, responseCode, responseHeaders, responseContentsString,
				interruptException, apmRecord);

		// Read back from the request, where the classifier marked its error; a null error type is
		// replaced by ErrorType.NULL so the comparisons and name() calls below have a value.
		antiHijackStrategy = request.getAntiHijackStrategy();
		ErrorType errorType = antiHijackStrategy.getErrorType();
		if (errorType == null) {
			errorType = ErrorType.NULL;
		}

		// 封装策略请求参数
		Request<?> monitorRequest = null;
		if (antiHijackStrategy != null) {
			monitorRequest = antiHijackStrategy.getStrategyRequest();
		}
		if (monitorRequest == null) {
			monitorRequest = request;
		}
		// 封装响应监视消息
		OverallRequestMonitor monitor = AHNetConfigs.getInstance().getOverallRequestMonitor();
		if (monitor != null) {
			OverallRequestMonitor.ResInfo resInfo = new OverallRequestMonitor.ResInfo();
			resInfo.setRequestUUID(monitorRequest.getRequestUUID());
			if (apmRecord != null) {
				resInfo.setRequestHost(apmRecord.getDirectHostIP());
				resInfo.setRequestProtocol(apmRecord.getProtocol());
				resInfo.setProxyName(apmRecord.getProxyName());
				resInfo.setProxyPort(apmRecord.getProxyPort());
			} else {
				resInfo.setRequestHost(null);
				resInfo.setRequestProtocol(null);
				resInfo.setProxyName(null);
				resInfo.setProxyPort(null);
			}
			resInfo.setResponseTime(System.currentTimeMillis());
			resInfo.setRequestError(errorType.name());
			resInfo.setResponseCode(String.valueOf(responseCode));
			resInfo.setResponseHeaders(responseHeaders);
			// Decoded with the platform default charset, not the response charset used for
			// classification.
			String responseData = responseContents == null ? null : new String(responseContents);
			resInfo.setResponseData(responseData);
			// The error detail joins the exception and each cause as "class:message" lines,
			// outermost first. Example: an SSLHandshakeException wrapping a CertificateException
			// gives two lines separated by a newline.
			if (interruptException != null) {
				Throwable throwable = interruptException;
				String cause = "";
				cause += throwable.getClass().getName() + ":" + throwable.getMessage();
				while ((throwable = throwable.getCause()) != null) {
					cause += "\n" + throwable.getClass().getName() + ":" + throwable.getMessage();
				}
				resInfo.setErrorDetail(cause);
			}
			// 发送响应监视消息
			monitor.onRes(resInfo);
		}

		// 打印错误类型
		LogUtil.i(TAG, "#determine error and action " + "current action:" + action.name() + " "
				+ "current strategy:" + antiHijackStrategy.getType() + " " + "current error:" + errorType.name() + " "
				+ "current strategy request:" + antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
				+ request.getUrl());

		// 端上验证错误标记
		if (errorType == ErrorType.HASH_DISMATCH || errorType == ErrorType.NO_HASH) {
			// 标志请求需要使用代理
			ProxyConfigs.markAlwaysUseProxy();
		}
		
		// 标记策略切换错误类型，有网的情况下才打标
		if (errorType != ErrorType.NULL && NetUtil.isNetworkAvailable(AHNetConfigs.getInstance().getContext())) {
			// Just above, NO_HASH and HASH_DISMATCH set the always-use-proxy flag whatever the
			// connectivity. Here the strategy's failure is marked only while NetUtil reports a
			// network, so a failure while offline is not marked at this point.
			LogUtil.i(TAG, "mark current strategy failed " + "current strategy:" + antiHijackStrategy.getType() + " "
					+ "current error:" + errorType.name() + " " + "current strategy request:"
					+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:" + request.getUrl());
			antiHijackStrategy.markStrategyFailed(errorType);
		}

		// A reverse-proxy strategy is never retried synchronously: a RETRY becomes GIVENUP before
		// logging, so the strategy-switch block below is skipped for it.
		if (antiHijackStrategy instanceof AReverseProxyStrategy) {
			if (action == Action.RETRY) { // 代理策略不再重试，直接转为放弃
				action = Action.GIVENUP;
			}
		}

		// 收集日志
		reportLogs(request, responseCode, responseHeaders, responseContentsString, apmRecord, action);

		// First async-retry check, with the failed strategy still on the request. For RETRY it
		// returns at once and is repeated after the new strategy is installed; for NULL or GIVENUP
		// it may launch the background re-send now.
		determine2DoAsyncRetry(request, action, false);

		// 按照错误类型判断下一步处理
		if (action == Action.RETRY) { // 并且还需要重试

			// 创建一个新策略
			AntiHijackStrategy newAntiHijackStrategy = null;
			// Captured before the switch: RandomStringStrategy, DirectRetryStrategy and the final
			// DirectStrategy fallback are built from this failed strategy request, while the
			// HttpDNS and proxy strategies are built from the caller's request.
			Request<?> currentStrategyRequest = antiHijackStrategy.getStrategyRequest();

			// 数据缺失或过期，尝试使用随机数策略
			if (errorType == ErrorType.NO_DATA || errorType == ErrorType.DATA_OVERDUE) {
				// Missing or stale lastupdate data retries through a RandomStringStrategy; if that
				// strategy reports stale data again, the anti-hijack check gives up instead of
				// retrying.
				try {
					newAntiHijackStrategy = new RandomStringStrategy(currentStrategyRequest);
				} catch (MakeStrategyRequestFailException e) {
					LogUtil.w(TAG, null, e);
				}
			}

			// 如果是hash错误，切换到反向代理
			if (newAntiHijackStrategy == null && (errorType == ErrorType.NO_HASH || errorType == ErrorType.HASH_DISMATCH)) {
				// 创建一个新策略
				try {
					// Hash failures move to the reverse proxy; when no proxy strategy can be made
					// the action becomes GIVENUP, yet the DirectStrategy fallback below is still
					// installed on the request.
					newAntiHijackStrategy = new RetryReverseProxyStrategy(request);
				} catch (MakeStrategyRequestFailException e) {
					LogUtil.w(TAG, null, e);
				}
				if (newAntiHijackStrategy == null) {
					LogUtil.w(TAG, "proxy not enabled or no valid proxy " + "request:" + request.getUrl());
					action = Action.GIVENUP; // 强制更改action为放弃
				}
			}

			// These two flags detect two HttpDNS attempts in a row, such as an
			// AsyncRetryHttpDNSStrategy that followed a failed DirectHttpDNSStrategy; after that
			// second HttpDNS failure the next step is the reverse proxy instead of a third HttpDNS
			// try.
			boolean isHttpDNS = antiHijackStrategy instanceof AHttpDNSStrategy;
			boolean preIsHttpDNS = false;
			AntiHijackStrategy previousStrategy = antiHijackStrategy.getPreviousStrategy();
			if (previousStrategy != null && (previousStrategy instanceof AHttpDNSStrategy)) {
				preIsHttpDNS = true;
			}

			// httpdns直连之后切换
			if (newAntiHijackStrategy == null
					&& ((errorType == ErrorType.CONNECT_REFUSED) || (errorType == ErrorType.CONNECT_TIMEOUT)
							|| (errorType == ErrorType.SSL_HANDSHAKE_TIMEOUT) || errorType == ErrorType.SOCKET_TIMEOUT
							|| errorType == ErrorType.SSL_CERT_PATH_UNTRUSTED
							|| errorType == ErrorType.SSL_CERT_DATE_INVALID
							|| errorType == ErrorType.SSL_CERT_DATE_EXPIRED
							|| errorType == ErrorType.SSL_CERT_COMMON_ERROR
							|| errorType == ErrorType.SSL_HANDSHAKE_COMMON_ERROR
							|| errorType == ErrorType.SSL_HOSTNAME_DISMATCH || errorType == ErrorType.NO_RESPONSE
							|| errorType == ErrorType.NO_RESPONSE_CONTENT || errorType == ErrorType.ERROR_STATUS) && (isHttpDNS)
					&& preIsHttpDNS) {
				// 创建一个新策略
				try {
					newAntiHijackStrategy = new RetryReverseProxyStrategy(request);
				} catch (MakeStrategyRequestFailException e) {
					LogUtil.w(TAG, null, e);
				}
				if (newAntiHijackStrategy == null) {
					LogUtil.w(TAG, "proxy not enabled or no valid proxy " + "request:" + request.getUrl());
					action = Action.GIVENUP; // 强制更改action为放弃
				}
			}

			// ReqId strategies are told apart through isReqIdStrategy, not by class alone; they
			// retry synchronously through RetryHttpDNSStrategy, while other strategies take the
			// async-retry variants.
			boolean isReqId = antiHijackStrategy instanceof AReqIdStrategy && ((AReqIdStrategy) antiHijackStrategy).isReqIdStrategy();

			// 如果是超时错误
			if (newAntiHijackStrategy == null && (errorType == ErrorType.SOCKET_TIMEOUT)) {

				// 直连重试后仍超时，切换到反向代理
				if (newAntiHijackStrategy == null && antiHijackStrategy instanceof DirectRetryStrategy) {
					// 创建一个新策略
					try {
						// A socket timeout on a DirectRetryStrategy means the retry by plain host
						// also timed out, so the next step is the reverse proxy; if that cannot be
						// built the request is given up.
						newAntiHijackStrategy = new RetryReverseProxyStrategy(request);
					} catch (MakeStrategyRequestFailException e) {
						LogUtil.w(TAG, null, e);
					}
					if (newAntiHijackStrategy == null) {
						LogUtil.w(TAG, "proxy not enabled or no valid proxy " + "request:" + request.getUrl());
						action = Action.GIVENUP; // 强制更改action为放弃
					}
				}

				// A non-ReqId strategy moves to AsyncRetryHttpDNSStrategy, which also makes
				// handleNetRequestRetry re-send the failed strategy in the background.
				if (newAntiHijackStrategy == null && !isReqId) {
					// 创建一个新策略
					try {
						newAntiHijackStrategy = new AsyncRetryHttpDNSStrategy(request); // 开启异步重试策略
					} catch (MakeStrategyRequestFailException e) {
						LogUtil.w(TAG, null, e);
					}
				}
				
				// reqid策略使用HttpDNS重试
				if (newAntiHijackStrategy == null && isReqId) {
					try {
						newAntiHijackStrategy = new RetryHttpDNSStrategy(request); // 创建一个新策略
					} catch (MakeStrategyRequestFailException e) {
						LogUtil.w(TAG, null, e);
					}
				}
				
				// HttpDNS重试策略无效，直接使用域名重试
				if (newAntiHijackStrategy == null) {
					// Last resort for timeouts: retry the same failed request through
					// DirectRetryStrategy. Example: a ReqIdStrategy times out with HttpDNS
					// disabled → RetryHttpDNSStrategy fails → DirectRetryStrategy; if that times
					// out too, the branch above moves it to the proxy.
					LogUtil.w(TAG, "dns not enabled or no valid ip " + "request:" + request.getUrl());
					try {
						newAntiHijackStrategy = new DirectRetryStrategy(currentStrategyRequest); // 创建一个新策略
					} catch (MakeStrategyRequestFailException e) {
						LogUtil.w(TAG, null, e);
					}
				}

			}

			// 连接、证书、握手或响应错误，切换到HttpDNS或反向代理重试
			if (newAntiHijackStrategy == null
					&& ((errorType == ErrorType.CONNECT_REFUSED) || (errorType == ErrorType.CONNECT_TIMEOUT)
							|| (errorType == ErrorType.SSL_HANDSHAKE_TIMEOUT)
							|| errorType == ErrorType.SSL_CERT_PATH_UNTRUSTED
							|| errorType == ErrorType.SSL_CERT_DATE_INVALID
							|| errorType == ErrorType.SSL_CERT_DATE_EXPIRED
							|| errorType == ErrorType.SSL_CERT_COMMON_ERROR
							|| errorType == ErrorType.SSL_HANDSHAKE_COMMON_ERROR
							|| errorType == ErrorType.SSL_HOSTNAME_DISMATCH || errorType == ErrorType.NO_RESPONSE
							|| errorType == ErrorType.NO_RESPONSE_CONTENT || errorType == ErrorType.ERROR_STATUS)) {
				// 非reqid策略，使用异步重试策略
				if (!isReqId) {
					// 创建一个新策略
					try {
						// Connection, certificate, handshake and response errors on a non-ReqId
						// strategy: async HttpDNS retry first, then async reverse proxy, else give
						// up. SOCKET_TIMEOUT is absent from this list because the block above
						// already handled it.
						newAntiHijackStrategy = new AsyncRetryHttpDNSStrategy(request); // 开启异步重试策略
					} catch (MakeStrategyRequestFailException e) {
						LogUtil.w(TAG, null, e);
					}

					if (newAntiHijackStrategy == null) {
						try {
							newAntiHijackStrategy = new AsyncRetryReverseProxyStrategy(request); // 创建一个新策略
						} catch (MakeStrategyRequestFailException e) {
							LogUtil.w(TAG, null, e);
						}
					}
					if (newAntiHijackStrategy == null) {
						LogUtil.w(TAG, "proxy not enabled or no valid proxy " + "request:" + request.getUrl());
						action = Action.GIVENUP; // 强制更改action为放弃
					}
				}
				// reqid策略，使用重试策略
				if (newAntiHijackStrategy == null && isReqId) {
					// ReqId strategies take the synchronous pair instead: RetryHttpDNSStrategy,
					// then RetryReverseProxyStrategy, else give up.
					try {
						newAntiHijackStrategy = new RetryHttpDNSStrategy(request); // 创建一个新策略
					} catch (MakeStrategyRequestFailException e) {
						LogUtil.w(TAG, null, e);
					}
					if (newAntiHijackStrategy == null) {
						try {
							newAntiHijackStrategy = new RetryReverseProxyStrategy(request); // 创建一个新策略
						} catch (MakeStrategyRequestFailException e) {
							LogUtil.w(TAG, null, e);
						}
					}
					if (newAntiHijackStrategy == null) {
						LogUtil.w(TAG, "proxy not enabled or no valid proxy " + "request:" + request.getUrl());
						action = Action.GIVENUP; // 强制更改action为放弃
					}
				}
			}

			LogUtil.i(TAG,
					"new strategy null:" + (newAntiHijackStrategy == null) + " " + "request:" + request.getUrl());
			// 用于调试
			try {
				LogUtil.i(TAG, "new strategy:" + newAntiHijackStrategy.getType() + " " + "new strategy request:"
						+ newAntiHijackStrategy.getStrategyRequest().getUrl() + " " + "new strategy request headers:"
						+ newAntiHijackStrategy.getStrategyRequest().getHeaders());
			} catch (Exception e) {
				LogUtil.w(TAG, null, e);
			}

			// Covers every case where the branches above built nothing, including those that
			// forced GIVENUP, by reusing the failed strategy request. The new strategy is then
			// linked to the failed one, forming the chain that log reports and async retries walk
			// back through.
			if (newAntiHijackStrategy == null) {
				try {
					newAntiHijackStrategy = new DirectStrategy(currentStrategyRequest); // 直接使用
				} catch (MakeStrategyRequestFailException e) {
					LogUtil.w(TAG, null, e);
				}
			}

			// 关联以前策略
			newAntiHijackStrategy.setPreviousStrategy(antiHijackStrategy);
			// 放置到请求中
			request.setAntiHijackStrategy(newAntiHijackStrategy);

			// 新策略已确定，判断是否需要异步重试
			determine2DoAsyncRetry(request, action, true);

		}

		// With RETRY, the newly installed strategy is the one any resend will find on the request.
		return action;
	}

	/**
	 * 判断错误类型和错误动作
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContentsString
	 * @param interruptException
	 * @param apmRecord
	 * @return
	 */
	private Action determineGETErrorTypeAndAction(Request<?> request, int responseCode,
			Map<String, String> responseHeaders, String responseContentsString, Exception interruptException,
			APMRecord apmRecord) {
		// Classifies a GET outcome in a fixed order where the first match wins, since each check
		// needs errorType to still be NULL: malformed URL, refused connection, socket timeouts,
		// SSL handshake, hostname mismatch, empty response, anti-hijack checks, non-200 status,
		// empty body. Network-level errors give GIVENUP on a reverse-proxy strategy and RETRY
		// otherwise. The error is marked on the current strategy; the background runnable calls
		// this too.
		Action action = Action.NULL;
		ErrorType errorType = ErrorType.NULL;

		// A malformed URL gives up for every strategy type.
		if (errorType == ErrorType.NULL && interruptException != null && interruptException instanceof MalformedURLException) {// 验证malformedurlexception异常
			errorType = ErrorType.URL_INCORRECT;
			action = Action.GIVENUP;
		}

		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();

		// The address and port actually dialled come from the APMRecord and are spliced into the
		// expected exception messages below; without a record both stay empty strings.
		String directIP = "";
		if (apmRecord != null) {
			directIP = apmRecord.getDirectHostIP();
		}
		String directPort = "";
		if (apmRecord != null) {
			directPort = apmRecord.getDirectHostPort();
		}

		if (errorType == ErrorType.NULL && interruptException != null && interruptException instanceof ConnectException) { // 验证connectexception异常
			// Only a ConnectException whose message names the dialled endpoint counts as refused:
			// with address d and port p the message must contain "Failed to connect to /d:p". Any
			// other ConnectException stays unclassified here and falls through to the later
			// checks.
			String exceptionMessage = interruptException.getMessage();
			// 连接被拒绝
			if (!TextUtils.isEmpty(exceptionMessage) && errorType == ErrorType.NULL
					&& (exceptionMessage.contains("Failed to connect to /" + directIP + ":" + directPort))) {
				errorType = ErrorType.CONNECT_REFUSED;
				Log.e(TAG,
						errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				if (antiHijackStrategy instanceof AReverseProxyStrategy) {
					action = Action.GIVENUP;
				} else {
					action = Action.RETRY;
				}
			}
		}
		if (errorType == ErrorType.NULL && interruptException != null
				&& interruptException instanceof SocketTimeoutException) { // 验证sockettimeoutexception异常
			String exceptionMessage = interruptException.getMessage();
			if (!TextUtils.isEmpty(exceptionMessage)) {
				// Connection timeouts match either message form; the second embeds
				// getConnectionTimeout() * 1000, so that value is read as seconds: a timeout of 10
				// needs "... after 10000ms". Sub-checks run from specific to generic, and a
				// SocketTimeoutException matching none of them, or with an empty message, still
				// ends as SOCKET_TIMEOUT.
				if (errorType == ErrorType.NULL && (exceptionMessage.contains("connect timed out")
						|| exceptionMessage
								.contains("failed to connect to /" + directIP + " (port " + directPort + ") after "
										+ request.getConnectionTimeout() * 1000 + "ms"))) {
					errorType = ErrorType.CONNECT_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
				if (errorType == ErrorType.NULL && (exceptionMessage.contains("SSL handshake timed out"))) {
					errorType = ErrorType.SSL_HANDSHAKE_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
				if (errorType == ErrorType.NULL && (exceptionMessage.contains("timeout"))) {
					errorType = ErrorType.SOCKET_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
				if (errorType == ErrorType.NULL) {
					errorType = ErrorType.SOCKET_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
			} else {
				errorType = ErrorType.SOCKET_TIMEOUT;
				Log.e(TAG,
						errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				if (antiHijackStrategy instanceof AReverseProxyStrategy) {
					action = Action.GIVENUP;
				} else {
					action = Action.RETRY;
				}
			}
		}

		if (errorType == ErrorType.NULL && interruptException != null
				&& interruptException instanceof SSLHandshakeException) { // 验证sslhandshakeexception异常
			// A handshake failure whose direct cause is a CertificateException is a certificate
			// problem, and its exact kind is read from the deepest cause below it; any other
			// handshake failure is SSL_HANDSHAKE_COMMON_ERROR.
			Throwable throwable = interruptException.getCause();
			if (errorType == ErrorType.NULL && throwable != null && throwable instanceof CertificateException) {
				// 取最底层的异常
				Throwable finalCause = throwable.getCause();
				// Walks to the last non-null cause, starting from the CertificateException's
				// cause, so a CertificateException with no cause leaves finalCause null and the
				// checks below fall through to SSL_CERT_COMMON_ERROR.
				while (finalCause != null && finalCause.getCause() != null) {
					finalCause = finalCause.getCause();
				}
				String message = finalCause != null ? finalCause.getMessage() : null;
				// An untrusted chain is recognised from a CertPathValidatorException carrying the
				// trust-anchor text; validity-period failures come from
				// CertificateNotYetValidException and CertificateExpiredException.
				if (errorType == ErrorType.NULL && finalCause != null
						&& finalCause instanceof CertPathValidatorException && !TextUtils.isEmpty(message)
						&& message.contains("Trust anchor for certification path not found")) {
					errorType = ErrorType.SSL_CERT_PATH_UNTRUSTED;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
				if (errorType == ErrorType.NULL && finalCause != null
						&& finalCause instanceof CertificateNotYetValidException) {
					errorType = ErrorType.SSL_CERT_DATE_INVALID;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
				if (errorType == ErrorType.NULL && finalCause != null
						&& finalCause instanceof CertificateExpiredException) {
					errorType = ErrorType.SSL_CERT_DATE_EXPIRED;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
				if (errorType == ErrorType.NULL) {
					errorType = ErrorType.SSL_CERT_COMMON_ERROR;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					if (antiHijackStrategy instanceof AReverseProxyStrategy) {
						action = Action.GIVENUP;
					} else {
						action = Action.RETRY;
					}
				}
			} else {
				errorType = ErrorType.SSL_HANDSHAKE_COMMON_ERROR;
				Log.e(TAG,
						errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				if (antiHijackStrategy instanceof AReverseProxyStrategy) {
					action = Action.GIVENUP;
				} else {
					action = Action.RETRY;
				}
			}
		}
		if (errorType == ErrorType.NULL && interruptException != null
				&& interruptException instanceof SSLPeerUnverifiedException) { // 验证sslpeerunverifiedexception异常
			errorType = ErrorType.SSL_HOSTNAME_DISMATCH;
			Log.e(TAG,
					errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
			if (antiHijackStrategy instanceof AReverseProxyStrategy) {
				action = Action.GIVENUP;
			} else {
				action = Action.RETRY;
			}
		}

		// No status code, no headers and no body together mean nothing came back; because this
		// sets an error, the anti-hijack checks never run on such a result.
		if (errorType == ErrorType.NULL && responseCode == 0
				&& (responseHeaders == null || responseHeaders.size() == 0)
				&& (responseContentsString == null || responseContentsString.length() == 0)) { // 没有response
			errorType = ErrorType.NO_RESPONSE;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "response content:" + responseContentsString + " "
							+ "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:" + antiHijackStrategy.getStrategyRequest().getUrl() + " "
							+ "request:" + request.getUrl());
			if (antiHijackStrategy instanceof AReverseProxyStrategy) {
				action = Action.GIVENUP;
			} else {
				action = Action.RETRY;
			}
		}

		// 防劫持错误
		AntiHijackConfigs antiHijackConfigs = AntiHijackConfigs.getInstance();
		LogUtil.i(TAG, "request:" + request.getUrl() + " " + "antihijack enable:" + request.isAntiHijackEnable());
		// The anti-hijack checks run only when no network-level error was found and both the
		// global config and this request enable them. Their action replaces the current one, and
		// the error they marked is read back from the strategy, so the status and empty-body
		// checks below are skipped when they found something.
		if (errorType == ErrorType.NULL && antiHijackConfigs.isAntiHijackEnable() && request.isAntiHijackEnable()) {
			LogUtil.i(TAG, "do antihijack check " + "request:" + request.getUrl());
			action = determineGETAntiHijackErrorTypeAndAction(request, responseCode, responseHeaders,
					responseContentsString, interruptException);
			// 重新读取策略和错误类型
			antiHijackStrategy = request.getAntiHijackStrategy();
			errorType = antiHijackStrategy.getErrorType();
			if (errorType == null) {
				errorType = ErrorType.NULL;
			}
		}

		// 错误状态码
		if (errorType == ErrorType.NULL && responseCode != 200) {
			// Reached only when nothing earlier matched. Example: a 404 with anti-hijack disabled
			// → ERROR_STATUS and RETRY on a direct or HttpDNS strategy. Statuses 500, 502, 503 and
			// 504 override to GIVENUP for every strategy.
			errorType = ErrorType.ERROR_STATUS;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
			if (antiHijackStrategy instanceof AReverseProxyStrategy) {
				action = Action.GIVENUP;
			} else {
				action = Action.RETRY;
			}
			if (responseCode == 500 || responseCode == 502 || responseCode == 503 || responseCode == 504) {
				action = Action.GIVENUP;
			}
		}

		// 错误内容为空
		if (errorType == ErrorType.NULL && responseHeaders != null && responseHeaders.size() > 0
				&& (responseContentsString == null || responseContentsString.length() == 0)) { // 没有response
			// Reachable only for status 200, since any other code was caught just above; with
			// anti-hijack enabled an empty body has already failed the hash check.
			errorType = ErrorType.NO_RESPONSE_CONTENT;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "response content:" + responseContentsString + " "
							+ "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:" + antiHijackStrategy.getStrategyRequest().getUrl() + " "
							+ "request:" + request.getUrl());
			if (antiHijackStrategy instanceof AReverseProxyStrategy) {
				action = Action.GIVENUP;
			} else {
				action = Action.RETRY;
			}
		}

		// 标记策略切换错误类型
		if (errorType != ErrorType.NULL) {
			// Marking the strategy lets handleGETResponseWithAntiHijackAction and the log reports
			// read the error back through getErrorType; a success leaves the strategy unmarked
			// here.
			antiHijackStrategy.markStrategyFailed(errorType);
		}

		return action;
	}

	/**
	 * 判断防劫持错误类型和错误动作
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContentsString
	 * @param interruptException
	 * @return
	 */
	private Action determineGETAntiHijackErrorTypeAndAction(Request<?> request, int responseCode,
			Map<String, String> responseHeaders, String responseContentsString, Exception interruptException) {
		// Integrity checks on a response that passed the network checks: redirect status,
		// content-hash header against the body's MD5, freshness of the lastupdate header, and a
		// JSON body with a returncode key. Order matters: a redirect stops all later checks, and a
		// hash failure stops the freshness and JSON checks. A failed JSON parse is the one error
		// that leaves the action NULL.
		Action action = Action.NULL;
		ErrorType errorType = ErrorType.NULL;

		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();

		// 验证300状态码
		if (errorType == ErrorType.NULL
				&& (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307)) {
			// A 301, 302, 303 or 307 ends the request with GIVENUP regardless of strategy; 304 and
			// 308 are not in the list and go on to the hash check.
			errorType = ErrorType.REDIRECT;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
			action = Action.GIVENUP;
		}

		// 验证hash
		if (errorType == ErrorType.NULL) {
			errorType = verifyContentHash(request, responseHeaders, responseContentsString);
		}

		// Hash failures retry unless the strategy is already a reverse proxy, which gives up.
		boolean verifyContentHash = (errorType == ErrorType.HASH_DISMATCH || errorType == ErrorType.NO_HASH);
		if (errorType == ErrorType.NO_HASH) {
			Log.e(TAG,
					errorType.name() + " " + "response headers:" + responseHeaders + " "
							+ "response content:" + responseContentsString + " " + "current strategy:"
							+ antiHijackStrategy.getType() + " " + "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
		}
		if (verifyContentHash && antiHijackStrategy instanceof AReverseProxyStrategy) {
			action = Action.GIVENUP;
		} else if (verifyContentHash) {
			action = Action.RETRY;
		}

		// 验证缓存更新时间（过期）
		if (errorType == ErrorType.NULL) {
			// Freshness is checked only after the hash matched.
			errorType = verifyLastUpdate(responseHeaders);
		}

		// 验证返回headers中最后更新时间lastupdate字段
		boolean verifyLastUpdate = (errorType == ErrorType.DATA_OVERDUE || errorType == ErrorType.NO_DATA);
		if (verifyLastUpdate) {
			Log.e(TAG,
					errorType.name() + " " + "response headers:" + responseHeaders + " "
							+ "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
		}
		// Stale data that persists after a RandomStringStrategy retry gives up; the first
		// occurrence retries, which the caller turns into a RandomStringStrategy.
		if (verifyLastUpdate && (antiHijackStrategy instanceof RandomStringStrategy)) {
			action = Action.GIVENUP;
		} else if (verifyLastUpdate) {
			action = Action.RETRY;
		}

		// 验证json的解析
		if (errorType == ErrorType.NULL) {
			// Reaching this check means the hash matched, which requires a non-empty body, so the
			// JSON parse always receives text.
			boolean verifyJsonParse = verifyJsonParse(responseContentsString);
			if (!verifyJsonParse) {
				errorType = ErrorType.PARSE_JSON_ERROR;
				Log.e(TAG,
						errorType.name() + " " + "response content:" + responseContentsString + " "
								+ "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				action = Action.NULL; // 这里不需要停止，直接调用接口解析错误了
			}
		}

		// 标记策略切换错误类型
		if (errorType != ErrorType.NULL) {
			antiHijackStrategy.markStrategyFailed(errorType);
		}

		return action;
	}

	/**
	 * Compares the content-hash header, found by case-insensitive name, with MD5Util.md5 of the
	 * decoded body, both lower-cased. No headers or no such header → NO_HASH; empty body →
	 * HASH_DISMATCH even when the header exists. If several keys differ only in case, the last one
	 * iterated wins. The digest is taken over the decoded string passed in.
	 */
	@SuppressLint("DefaultLocale")
	private ErrorType verifyContentHash(Request<?> request, Map<String, String> headers, String responseContentsString) {
		if (headers == null || headers.size() == 0) { // 没有headers
			return ErrorType.NO_HASH;
		} else if (TextUtils.isEmpty(responseContentsString)) { // 内容为空
			return ErrorType.HASH_DISMATCH;
		} else {
			String contentHashString = null;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if ("content-hash".equals(key.toLowerCase())) {
					contentHashString = headers.get(key);
				}
			}
			if (TextUtils.isEmpty(contentHashString)) { // 没有字段
				return ErrorType.NO_HASH;
			} else {
				contentHashString = contentHashString.toLowerCase();
				String md5String = MD5Util.md5(responseContentsString);
				md5String = md5String.toLowerCase();
				if (contentHashString.equals(md5String)) { // 一致
					return ErrorType.NULL;
				} else { // 不一致
					LogUtil.e(TAG,
							ErrorType.HASH_DISMATCH.name() + " " + "response headers hash:" + contentHashString
									+ " " + "response content hash:" + md5String + " " + "response headers:"
									+ headers + " " + "response content:" + responseContentsString + " "
									+ "current strategy:"
									+ request.getAntiHijackStrategy().getType() + " "
									+ "current strategy request:"
									+ request.getAntiHijackStrategy().getStrategyRequest().getUrl() + " "
									+ "request:" + request.getUrl());

					return ErrorType.HASH_DISMATCH;
				}
			}
		}
	}

	/**
	 * Reads lastupdate, found by case-insensitive name, as Unix seconds and accepts it within 12
	 * hours of the device clock in either direction, so a future timestamp also passes. Example:
	 * now 1,000,000 s and lastupdate 950,000 → difference 50,000 > 43,200 → DATA_OVERDUE;
	 * lastupdate 990,000 → 10,000 → NULL. Missing headers or field → NO_DATA.
	 */
	@SuppressLint("DefaultLocale")
	private ErrorType verifyLastUpdate(Map<String, String> headers) {
		if (headers == null || headers.size() == 0) { // 没有headers
			return ErrorType.NO_DATA;
		} else {
			String lastUpdateString = null;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if ("lastupdate".equals(key.toLowerCase())) {
					lastUpdateString = headers.get(key);
				}
			}
			if (TextUtils.isEmpty(lastUpdateString)) { // 没有字段
				return ErrorType.NO_DATA;
			} else {
				GregorianCalendar gregorianCalendar = new GregorianCalendar();
				long currentTime = gregorianCalendar.getTimeInMillis() / 1000; // 秒为单位
				long lastUpdateTime = Long.parseLong(lastUpdateString);
				boolean dataExpired = Math.abs(currentTime - lastUpdateTime) > 12 * 60 * 60;
				if (dataExpired) {
					return ErrorType.DATA_OVERDUE;
				} else {
					return ErrorType.NULL;
				}
			}
		}
	}

	/**
	 * 验证json的解析
	 * 
	 * @param responseString
	 * @return
	 */
	private boolean verifyJsonParse(String responseString) {
		// A body passes only if it parses as a JSON object with a returncode key; the key's value
		// is not inspected. A JSON array or other text fails.
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			if (jsonObject != null && jsonObject.has("returncode")) {
				return true;
			}
		} catch (JSONException e) {
			LogUtil.w(TAG, null, e);
		}
		return false;
	}

	/**
	 * 验证请求失败返回码
	 * 
	 * @param responseString
	 * @return
	 */
	private int verifyReturnCode(String responseString) {
		// 0: 成功
		// 1: 失败 returncode不为0
		// 2: 解析错误
		try {
			// Called only from the POST classifier. A non-numeric returncode makes getInt throw
			// JSONException, so it counts as a parse error, while a missing key counts as a
			// failure. Example: {"returncode":3} → 1; {"returncode":"x"} → 2; {"data":1} → 1.
			JSONObject jsonObject = new JSONObject(responseString);
			if (jsonObject != null && jsonObject.has("returncode") && jsonObject.getInt("returncode") == 0) {
				return 0;
			}
		} catch (JSONException e) {
			LogUtil.w(TAG, null, e);
			return 2;
		}
		return 1;
	}

	/**
	 * 判断是否需要异步重试
	 * 
	 * @param request
	 * @param action
	 * @param determinedNewStrategy 是否已确定新策略
	 */
	private void determine2DoAsyncRetry(Request<?> request, Action action, boolean determinedNewStrategy) {
		// Decides whether to re-send the failed strategy's request in the background. For GET it
		// is called with determinedNewStrategy false before the switch, where a RETRY defers the
		// decision, and with true after it, where the failed strategy is the new one's previous. A
		// single call launches at most one re-send.
		LogUtil.i(TAG, "determine to do async retry " + "determined new strategy:" + determinedNewStrategy + " "
				+ "request:" + request.getUrl());
		if (action == Action.RETRY && !determinedNewStrategy) { // 需要重试，等新策略确定后再判断
			LogUtil.w(TAG, "determine later because of need retry " + "request:" + request.getUrl());
			return;
		}

		AntiHijackStrategy newStrategy = null;
		AntiHijackStrategy currentStrategy;
		if (!determinedNewStrategy) {
			currentStrategy = request.getAntiHijackStrategy();
		} else {
			// After the switch the request holds the new strategy; the failed one is reached
			// through getPreviousStrategy, linked just before this call.
			newStrategy = request.getAntiHijackStrategy();
			LogUtil.i(TAG, "new strategy:" + newStrategy.getType() + " " + "request:" + request.getUrl());
			currentStrategy = newStrategy.getPreviousStrategy();
		}

		ErrorType errorType = currentStrategy.getErrorType();
		LogUtil.i(TAG, "current error:" + errorType.name() + " " + "request:" + request.getUrl());

		boolean isReqId = currentStrategy instanceof AReqIdStrategy
				&& ((AReqIdStrategy) currentStrategy).isReqIdStrategy();
		// 新策略本身已是重试策略时，不再额外异步重试
		boolean newStrategyIsRetry = determinedNewStrategy && (newStrategy instanceof DirectRetryStrategy
				|| newStrategy instanceof AsyncRetryHttpDNSStrategy
				|| newStrategy instanceof AsyncRetryReverseProxyStrategy);
		// No re-send for ReqId strategies, redirects, missing or stale lastupdate data, JSON parse
		// errors, a new strategy that is already a retry or async-retry type, or a status error
		// already given up, such as a 503. Example: a non-ReqId reverse-proxy strategy with
		// CONNECT_REFUSED, action GIVENUP, is re-sent once; the clone carries the failed strategy,
		// so the caller's request keeps its own.
		if (errorType != ErrorType.NULL && !isReqId && errorType != ErrorType.REDIRECT
				&& errorType != ErrorType.NO_DATA && errorType != ErrorType.DATA_OVERDUE
				&& errorType != ErrorType.PARSE_JSON_ERROR && !newStrategyIsRetry
				&& !(errorType == ErrorType.ERROR_STATUS && action == Action.GIVENUP)) {
			// 复制请求
			Request<?> asyncRetryRequest = request.clone();
			// 放置到请求中
			asyncRetryRequest.setAntiHijackStrategy(currentStrategy);
			// 异步重试
			doAsyncRetryRequest(asyncRetryRequest);
		}
	}

	/**
	 * 收集日志
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContentsString
	 * @param apmRecord
	 * @param action
	 */
	private void reportLogs(Request<?> request, int responseCode, Map<String, String> responseHeaders,
			String responseContentsString, APMRecord apmRecord, Action action) {

		// 输出性能日志
		reportPerformanceAndErrorLogs(request, responseCode, responseHeaders, responseContentsString, apmRecord);

		// 采集请求耗时
		if (request.getMethod() == Request.Method.GET) { // 只采集GET请求
			// Performance and error reports go out for every classified response, the elapsed-time
			// report only for GET and only when the request is finishing (NULL or GIVENUP), so a
			// GET that retries several times reports its time once, at the end.
			if (action == Action.NULL || action == Action.GIVENUP) { // 请求结束
				reportCollectRequestTimeLog(request, responseHeaders);
			}
		}
	}

	/**
	 * 输出性能和错误日志
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContentsString
	 * @param apmRecord
	 */
	private void reportPerformanceAndErrorLogs(Request<?> request, int responseCode,
			Map<String, String> responseHeaders, String responseContentsString, APMRecord apmRecord) {
		// 输出性能日志
		reportPerformanceLog(request, responseCode, apmRecord, false);
		// 输出错误日志
		reportErrorLog(request, responseCode, responseHeaders, responseContentsString, apmRecord, false);
	}

	/**
	 * 收集性能日志
	 * 
	 * @param request
	 * @param responseCode
	 * @param apmRecord
	 * @param asyncRetry
	 */
	private void reportPerformanceLog(Request<?> request, int responseCode, APMRecord apmRecord, boolean asyncRetry) {
		// Reports only for ReqId strategies, keyed by their reqid. DirectRetryStrategy and
		// RandomStringStrategy are built from an earlier strategy's request, so the report
		// describes the strategy one step back. reqtype is 0 direct, 1 HttpDNS, 2 reverse proxy;
		// retrytype is 1 for a background retry, 0 for a starting ReqId strategy, 2 otherwise;
		// then error codes, host and APMRecord details.
		AntiHijackConfigs antiHijackConfigs = AntiHijackConfigs.getInstance();
		if (antiHijackConfigs.isReportPerformanceLogEnable()) {
			AntiHijackStrategy strategy = request.getAntiHijackStrategy();
			// 判断需要输出的策略类型
			boolean reqIdStrategy = strategy instanceof AReqIdStrategy && ((AReqIdStrategy) strategy).isReqIdStrategy();
			if (reqIdStrategy) {
				LogUtil.i(TAG, "report performance log " + "request:" + request.getUrl());

				// 用于获取reqid
				String reqid = ((AReqIdStrategy) strategy).getReqId();
				LogUtil.i(TAG, "reqid:" + reqid + " " + "request:" + request.getUrl());

				JSONObject extraInfo = new JSONObject();
				AntiHijackStrategy previousStrategy = strategy;
				try {
					// Steps back a single level only; a chain of several such strategies is not
					// unwrapped further.
					if (previousStrategy instanceof DirectRetryStrategy || previousStrategy instanceof RandomStringStrategy) {
						previousStrategy = previousStrategy.getPreviousStrategy();
					}

					// 解析当前状态
					int reqtype = 0; // 解析策略类型
					if (previousStrategy instanceof AHttpDNSStrategy) {
						reqtype = 1;
					} else if (previousStrategy instanceof AReverseProxyStrategy) {
						reqtype = 2;
					}
					extraInfo.put("reqtype", reqtype); // 请求类型

					int retrytype = 0; // 解析重试类型
					if (asyncRetry) {
						retrytype = 1;
					} else {
						if (previousStrategy instanceof ReqIdStrategy
								|| previousStrategy instanceof ReqIdHttpDNSStrategy
								|| previousStrategy instanceof ReqIdReverseProxyStrategy) {
							retrytype = 0;
						} else {
							retrytype = 2;
						}
					}
					extraInfo.put("retrytype", retrytype); // 重试类型

					ErrorType errorType = previousStrategy.getErrorType();
					if (errorType == null) {
						errorType = ErrorType.NULL;
					}
					extraInfo.put("errortype", errorType.getSupTypeCode()); // 超级错误类型
					extraInfo.put("suberrortype", errorType.getTypeCode()); // 错误类型

					// 请求服务器地址
					extraInfo.put("domain", new URI(request.getUrl()).getHost()); // 域名

					// 直连时记录实际连接的IP，从APMRecord中取
					if (reqtype == 0 && apmRecord != null) {
						// localdnsip is added only when the unwrapped strategy is neither HttpDNS
						// nor reverse proxy.
						extraInfo.put("localdnsip", apmRecord.getDirectHostIP());
					}

					// 远端域名、远端端口
					if (apmRecord != null) {
						if (!TextUtils.isEmpty(apmRecord.getProxyName())) {
							extraInfo.put("proxyname", apmRecord.getProxyName()); // 远端域名
						}
						if (!TextUtils.isEmpty(apmRecord.getProxyPort())) {
							extraInfo.put("proxyport", apmRecord.getProxyPort()); // 远端端口
						}
					}

					extraInfo.put("requestmethod", getRequestMethodName(request.getMethod())); // 请求方式
					extraInfo.put("requeststarttime", previousStrategy.getStrategyRequest().getRequestStartTime()); // 请求开始时间
				} catch (Exception e) {
					LogUtil.e(TAG, null, e);
				}

				// If building extraInfo throws partway, the fields added so far are still sent; an
				// empty object is sent as the empty string. The URL comes from the unwrapped
				// strategy's request.
				AHLogSystemGetter.reportPerformanceLog(
						reqid,
						previousStrategy.getStrategyRequest().getUrl(), // 请求URL
						System.currentTimeMillis(), // 请求结束时间
						responseCode, // 状态码
						extraInfo.length() == 0 ? "" : extraInfo.toString()); // 其他属性，json格式，如果没有，就是空字符串
			}

		}
	}

	/**
	 * 收集错误日志
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContentsString
	 * @param apmRecord
	 * @param asyncRetry
	 */
	private void reportErrorLog(Request<?> request, int responseCode, Map<String, String> responseHeaders,
			String responseContentsString, APMRecord apmRecord, boolean asyncRetry) {
		// Reports the current strategy's failure when error logging is enabled. retrytype here is
		// -1 for the three Direct* starting strategies, 0 for ReqId starting strategies, 1 for a
		// background retry and 2 for the rest; reqtype and the reported request URL and headers
		// come from the strategy one step back when the current one is DirectRetryStrategy or
		// RandomStringStrategy.
		AntiHijackConfigs antiHijackConfigs = AntiHijackConfigs.getInstance();
		if (antiHijackConfigs.isReportErrorLogEnable()) {
			AntiHijackStrategy strategy = request.getAntiHijackStrategy();
			ErrorType errorType = strategy.getErrorType();
			if (errorType == ErrorType.NULL) { // 不是有效的错误，后面不执行
				return;
			}
			boolean reportErrorLog = (errorType != ErrorType.NULL);
			if (reportErrorLog) {
				LogUtil.i(TAG, "report error log " + "request:" + request.getUrl());
				JSONObject extraInfo = new JSONObject();
				AntiHijackStrategy previousStrategy = strategy;
				try {
					extraInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));// 时间戳

					// For redirects the Location header is included; the lookup uses the exact key
					// "Location".
					if (errorType == ErrorType.REDIRECT) {
						extraInfo.put("location", responseHeaders.get("Location"));
					}

					if (strategy instanceof AReqIdStrategy && ((AReqIdStrategy) strategy).isReqIdStrategy()) {
						extraInfo.put("reqid", ((AReqIdStrategy) strategy).getReqId()); // 获取reqid
					}

					int retrytype = 0; // 解析重试类型
					if (asyncRetry) {
						retrytype = 1; // 异步重试
					} else {
						if (strategy instanceof DirectStrategy || strategy instanceof DirectHttpDNSStrategy
								|| strategy instanceof DirectReverseProxyStrategy) {
							retrytype = -1; // 直接请求
						} else if (strategy instanceof ReqIdStrategy || strategy instanceof ReqIdHttpDNSStrategy
								|| strategy instanceof ReqIdReverseProxyStrategy) {
							retrytype = 0; // 通过reqid获得
						} else {
							retrytype = 2; // 重试
						}
					}
					extraInfo.put("retrytype", retrytype); // 重试类型
					
					if (previousStrategy instanceof DirectRetryStrategy || previousStrategy instanceof RandomStringStrategy) {
						previousStrategy = previousStrategy.getPreviousStrategy();
					}

					int reqtype = 0; // 解析策略类型
					if (previousStrategy instanceof AHttpDNSStrategy) {
						reqtype = 1;
					} else if (previousStrategy instanceof AReverseProxyStrategy) {
						reqtype = 2;
					}
					extraInfo.put("reqtype", reqtype); // 请求类型

					// 直连时记录实际连接的IP，从APMRecord中取
					if (reqtype == 0 && apmRecord != null) {
						extraInfo.put("localdnsip", apmRecord.getDirectHostIP());
					}

					// 远端域名、远端端口
					if (apmRecord != null) {
						if (!TextUtils.isEmpty(apmRecord.getProxyName())) {
							extraInfo.put("proxyname", apmRecord.getProxyName()); // 远端域名
						}
						if (!TextUtils.isEmpty(apmRecord.getProxyPort())) {
							extraInfo.put("proxyport", apmRecord.getProxyPort()); // 远端端口
						}
					}

					extraInfo.put("requestmethod", getRequestMethodName(request.getMethod())); // 请求方式
					
					// 请求的内容
					if (request.getMethod() == Request.Method.POST && errorType == ErrorType.BUSINESS_ERROR) { //  POST 请求
						extraInfo.put("requestdata", getPOSTParams(previousStrategy.getStrategyRequest().getParams())); // 请求的内容
					}
				} catch (Exception e) {
					LogUtil.e(TAG, null, e);
				}

				// Response bodies are sent only for a GET hash mismatch or JSON parse error and
				// for a POST business error; every other error reports null content.
				Request<?> strategyRequest = previousStrategy.getStrategyRequest();
				// 只在特定错误下输出返回的内容
				String respContentStringWraped = (request.getMethod() == Request.Method.GET
						&& (errorType == ErrorType.HASH_DISMATCH || errorType == ErrorType.PARSE_JSON_ERROR))
								|| (request.getMethod() == Request.Method.POST && errorType == ErrorType.BUSINESS_ERROR) ? responseContentsString : null;

				try {
					AHLogSystemGetter.reportErrorLog(request.getUrl(), // 原始URL
							strategyRequest.getUrl(), // 请求URL
							strategyRequest.getHeaders(), // 请求头
							responseCode, // 状态码
							responseHeaders, // 响应头
							respContentStringWraped, // 响应内容
							errorType.getSupTypeCode(), // 超级错误类型
							errorType.getTypeCode(), // 错误类型
							errorType.name(), // 错误备注信息
							extraInfo.length() == 0 ? "" : extraInfo.toString()); // 其他属性，json格式，如果没有，就是空字符串
				} catch (Exception e) {
					LogUtil.e(TAG, null, e);
				}

			}
		}
	}

	/**
	 * 采集请求耗时
	 * 
	 * @param request
	 * @param responseHeaders
	 */
	private void reportCollectRequestTimeLog(Request<?> request, Map<String, String> responseHeaders) {
		// Converts the response headers into BasicHeader pairs in map order and reports the
		// strategy request URL, the original URL and the time since handleNetRequestStart stamped
		// the start. A missing header map becomes an empty array.
		if (responseHeaders == null) { // 没有响应
			responseHeaders = new HashMap<String, String>();
		}
		Header[] headers = new Header[responseHeaders.size()];
		Iterator<Map.Entry<String, String>> responseHeadersI = responseHeaders.entrySet().iterator();
		int counter = 0;
		while (responseHeadersI.hasNext()) {
			Map.Entry<String, String> responseHeader = responseHeadersI.next();
			headers[counter] = new BasicHeader(responseHeader.getKey(), responseHeader.getValue());
			counter++;
		}
		AHLogSystemGetter.collectRequestInMills(request.getAntiHijackStrategy().getStrategyRequest().getUrl(),
				request.getUrl(), headers, System.currentTimeMillis() - request.getRequestStartTime());
	}

	/**
	 * 使用防劫持方式处理响应结果
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContents
	 * @param interruptException
	 * @param apmRecord
	 * @return
	 */
	private Action handlePOSResponseWithAntiHijackAction(Request<?> request, int responseCode,
			Map<String, String> responseHeaders, byte[] responseContents, Exception interruptException, APMRecord apmRecord) {

		// 验证是否有策略
		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();
		// POST responses are classified, monitored and logged, but there is no retry-budget
		// change, no proxy flag, no strategy switch and no background re-send; the classifier's
		// action is returned unchanged.
		if (antiHijackStrategy == null) { // 没有任何策略
			LogUtil.w(TAG, "current strategy null " + "request:" + request.getUrl());
			try {
				antiHijackStrategy = new DirectStrategy(request);
				antiHijackStrategy.getStrategyRequest().setRequestUUID(request.getRequestUUID());
				request.setAntiHijackStrategy(antiHijackStrategy);
			} catch (MakeStrategyRequestFailException e) {
				LogUtil.w(TAG, null, e);
			}
		}

		// 转换响应结果
		String responseContentsString = null;
		if (responseHeaders != null && responseContents != null) {
			try {
				responseContentsString = new String(responseContents, HttpHeaderParser.parseCharset(responseHeaders));
			} catch (UnsupportedEncodingException e) {
				responseContentsString = new String(responseContents);
			}
		}

		// 判断错误类型和错误动作
		Action action = determinePOSErrorTypeAndAction(request, responseCode, responseHeaders, responseContentsString,
				interruptException, apmRecord);

		antiHijackStrategy = request.getAntiHijackStrategy();
		ErrorType errorType = antiHijackStrategy.getErrorType();
		if (errorType == null) {
			errorType = ErrorType.NULL;
		}

		// 封装策略请求参数
		Request<?> monitorRequest = null;
		if (antiHijackStrategy != null) {
			monitorRequest = antiHijackStrategy.getStrategyRequest();
		}
		if (monitorRequest == null) {
			monitorRequest = request;
		}
		// 封装响应监视消息
		OverallRequestMonitor monitor = AHNetConfigs.getInstance().getOverallRequestMonitor();
		if (monitor != null) {
			OverallRequestMonitor.ResInfo resInfo = new OverallRequestMonitor.ResInfo();
			resInfo.setRequestUUID(monitorRequest.getRequestUUID());
			if (apmRecord != null) {
				resInfo.setRequestHost(apmRecord.getDirectHostIP());
				resInfo.setRequestProtocol(apmRecord.getProtocol());
				resInfo.setProxyName(apmRecord.getProxyName());
				resInfo.setProxyPort(apmRecord.getProxyPort());
			} else {
				resInfo.setRequestHost(null);
				resInfo.setRequestProtocol(null);
				resInfo.setProxyName(null);
				resInfo.setProxyPort(null);
			}
			resInfo.setResponseTime(System.currentTimeMillis());
			resInfo.setRequestError(errorType.name());
			resInfo.setResponseCode(String.valueOf(responseCode));
			resInfo.setResponseHeaders(responseHeaders);
			String responseData = responseContents == null ? null : new String(responseContents);
			resInfo.setResponseData(responseData);
			if (interruptException != null) {
				Throwable throwable = interruptException;
				String cause = "";
				cause += throwable.getClass().getName() + ":" + throwable.getMessage();
				while ((throwable = throwable.getCause()) != null) {
					cause += "\n" + throwable.getClass().getName() + ":" + throwable.getMessage();
				}
				resInfo.setErrorDetail(cause);
			}
			// 发送响应监视消息
			monitor.onRes(resInfo);
		}

		// 收集日志
		reportLogs(request, responseCode, responseHeaders, responseContentsString, apmRecord, action);

		return action;
	}

	/**
	 * 判断错误类型和错误动作
	 * 
	 * @param request
	 * @param responseCode
	 * @param responseHeaders
	 * @param responseContentsString
	 * @param interruptException
	 * @param apmRecord
	 * @return
	 */
	private Action determinePOSErrorTypeAndAction(Request<?> request, int responseCode,
			Map<String, String> responseHeaders, String responseContentsString, Exception interruptException,
			APMRecord apmRecord) {
		// POST rules differ from GET: a refused connection is the only failure that can return
		// RETRY, and only on a non-proxy strategy; every other network, SSL, redirect, status or
		// empty-response failure gives up. There is no malformed-URL, hash or freshness check, and
		// a 200 body is judged by its returncode value.
		Action action = Action.NULL;
		ErrorType errorType = ErrorType.NULL;

		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();

		String directIP = "";
		if (apmRecord != null) {
			directIP = apmRecord.getDirectHostIP();
		}
		String directPort = "";
		if (apmRecord != null) {
			directPort = apmRecord.getDirectHostPort();
		}

		if (errorType == ErrorType.NULL && interruptException != null && interruptException instanceof ConnectException) { // 验证connectexception异常
			String exceptionMessage = interruptException.getMessage();
			// 连接被拒绝
			if (!TextUtils.isEmpty(exceptionMessage) && errorType == ErrorType.NULL
					&& (exceptionMessage.contains("Failed to connect to /" + directIP + ":" + directPort))) {
				errorType = ErrorType.CONNECT_REFUSED;
				Log.e(TAG,
						errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				if (antiHijackStrategy instanceof AReverseProxyStrategy) {
					action = Action.GIVENUP;
				} else {
					action = Action.RETRY;
				}
			}
		}
		if (errorType == ErrorType.NULL && interruptException != null
				&& interruptException instanceof SocketTimeoutException) { // 验证sockettimeoutexception异常
			String exceptionMessage = interruptException.getMessage();
			if (!TextUtils.isEmpty(exceptionMessage)) {
				if (errorType == ErrorType.NULL && (exceptionMessage.contains("connect timed out")
						|| exceptionMessage
								.contains("failed to connect to /" + directIP + " (port " + directPort + ") after "
										+ request.getConnectionTimeout() * 1000 + "ms"))) {
					errorType = ErrorType.CONNECT_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
				if (errorType == ErrorType.NULL && (exceptionMessage.contains("SSL handshake timed out"))) {
					errorType = ErrorType.SSL_HANDSHAKE_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
				if (errorType == ErrorType.NULL && (exceptionMessage.contains("timeout"))) {
					errorType = ErrorType.SOCKET_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
				if (errorType == ErrorType.NULL) {
					errorType = ErrorType.SOCKET_TIMEOUT;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
			} else {
				errorType = ErrorType.SOCKET_TIMEOUT;
				Log.e(TAG,
						errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				action = Action.GIVENUP;
			}
		}

		if (errorType == ErrorType.NULL && interruptException != null
				&& interruptException instanceof SSLHandshakeException) { // 验证sslhandshakeexception异常
			Throwable throwable = interruptException.getCause();
			if (errorType == ErrorType.NULL && throwable != null && throwable instanceof CertificateException) {
				// 取最底层的异常
				Throwable finalCause = throwable.getCause();
				while (finalCause != null && finalCause.getCause() != null) {
					finalCause = finalCause.getCause();
				}
				String message = finalCause != null ? finalCause.getMessage() : null;
				if (errorType == ErrorType.NULL && finalCause != null
						&& finalCause instanceof CertPathValidatorException && !TextUtils.isEmpty(message)
						&& message.contains("Trust anchor for certification path not found")) {
					errorType = ErrorType.SSL_CERT_PATH_UNTRUSTED;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
				if (errorType == ErrorType.NULL && finalCause != null
						&& finalCause instanceof CertificateNotYetValidException) {
					errorType = ErrorType.SSL_CERT_DATE_INVALID;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
				if (errorType == ErrorType.NULL && finalCause != null
						&& finalCause instanceof CertificateExpiredException) {
					errorType = ErrorType.SSL_CERT_DATE_EXPIRED;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
				if (errorType == ErrorType.NULL) {
					errorType = ErrorType.SSL_CERT_COMMON_ERROR;
					Log.e(TAG,
							errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
									+ "current strategy request:"
									+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
									+ request.getUrl());
					action = Action.GIVENUP;
				}
			} else {
				errorType = ErrorType.SSL_HANDSHAKE_COMMON_ERROR;
				Log.e(TAG,
						errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				action = Action.GIVENUP;
			}
		}
		if (errorType == ErrorType.NULL && interruptException != null
				&& interruptException instanceof SSLPeerUnverifiedException) { // 验证sslpeerunverifiedexception异常
			errorType = ErrorType.SSL_HOSTNAME_DISMATCH;
			Log.e(TAG,
					errorType.name() + " " + "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
			action = Action.GIVENUP;
		}

		if (errorType == ErrorType.NULL && responseCode == 0
				&& (responseHeaders == null || responseHeaders.size() == 0)
				&& (responseContentsString == null || responseContentsString.length() == 0)) { // 没有response
			errorType = ErrorType.NO_RESPONSE;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "response content:" + responseContentsString + " "
							+ "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:" + antiHijackStrategy.getStrategyRequest().getUrl() + " "
							+ "request:" + request.getUrl());
			action = Action.GIVENUP;
		}

		// 验证300状态码
		if (errorType == ErrorType.NULL
				&& (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307)) {
			// Checked after the empty-response test but before the status check, so a 302 is
			// classed as REDIRECT, not ERROR_STATUS.
			errorType = ErrorType.REDIRECT;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
			action = Action.GIVENUP;
		}

		// 错误状态码
		if (errorType == ErrorType.NULL && responseCode != 200) {
			errorType = ErrorType.ERROR_STATUS;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:"
							+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
							+ request.getUrl());
			action = Action.GIVENUP;
		}

		// 错误内容为空
		if (errorType == ErrorType.NULL && responseHeaders != null && responseHeaders.size() > 0
				&& (responseContentsString == null || responseContentsString.length() == 0)) { // 没有response
			errorType = ErrorType.NO_RESPONSE_CONTENT;
			Log.e(TAG,
					errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
							+ responseHeaders + " " + "response content:" + responseContentsString + " "
							+ "current strategy:" + antiHijackStrategy.getType() + " "
							+ "current strategy request:" + antiHijackStrategy.getStrategyRequest().getUrl() + " "
							+ "request:" + request.getUrl());
			action = Action.GIVENUP;
		}

		// 验证json的解析
		if (errorType == ErrorType.NULL) {
			// Only a 200 with headers and a body gets here. returncode 0 is success; any other
			// value or a missing key is BUSINESS_ERROR; unparseable text is PARSE_JSON_ERROR. Both
			// leave the action NULL, but the mark still drives error logging, which for
			// BUSINESS_ERROR includes the request params and response body.
			int verifyReturnCode = verifyReturnCode(responseContentsString);
			switch (verifyReturnCode) {
			case 0: // 成功
				errorType = ErrorType.NULL;
				break;
			case 1: // 失败 returncode不为0
				errorType = ErrorType.BUSINESS_ERROR;
				break;
			case 2: // 解析错误
				errorType = ErrorType.PARSE_JSON_ERROR;
				break;
			default:
				errorType = ErrorType.NULL;
				break;
			}
			if (errorType != ErrorType.NULL) {
				Log.e(TAG,
						errorType.name() + " " + "response code:" + responseCode + " " + "response headers:"
								+ responseHeaders + " " + "current strategy:" + antiHijackStrategy.getType() + " "
								+ "current strategy request:"
								+ antiHijackStrategy.getStrategyRequest().getUrl() + " " + "request:"
								+ request.getUrl());
				action = Action.NULL; // 这里不需要停止，直接调用接口解析错误了
			}
		}

		// 标记策略切换错误类型
		if (errorType != ErrorType.NULL) {
			antiHijackStrategy.markStrategyFailed(errorType);
		}

		return action;
	}

	/**
	 * 处理请求重试
	 * 
	 * @param request
	 */
	@Override
	public Action handleNetRequestRetry(Request<?> request) {
		// Called before a synchronous retry. If the strategy chosen for the retry is an
		// async-retry type, its predecessor is first re-sent on a pool thread; then the retry
		// interceptor may cancel or edit the new strategy request, and its action is returned.
		LogUtil.i(TAG, "handle request retry " + "request:" + request.getUrl());

		// 处理异步重试，放入线程池执行
		handleNetRequestAsyncRetry(request);

		// 处理重试拦截器
		return handleRetryIntercept(request, false);
	}

	/**
	 * 处理重试拦截器
	 * 
	 * @param request
	 * @param async
	 * @return
	 */
	private Action handleRetryIntercept(Request<?> request, boolean async) {
		// 获取重试拦截器
		RetryInterceptor interceptor = request.getRetryInterceptor();
		// Same validation as handleStartIntercept: edits must keep scheme, host and any Host or
		// reqid header, applied to whichever strategy request is current. async reaches the
		// interceptor as false for synchronous retries and true from the background runnable,
		// where a GIVENUP stops that background send.
		if (interceptor == null) { // 没有拦截器，后面逻辑不继续执行
			return Action.NULL;
		}

		// 获取策略请求
		Request<?> strategyRequest = null;
		AntiHijackStrategy antiHijackStrategy = request.getAntiHijackStrategy();
		if (antiHijackStrategy != null) {
			strategyRequest = antiHijackStrategy.getStrategyRequest();
		}
		if (strategyRequest == null) {
			strategyRequest = request;
		}

		// 取到请求URL
		String accessUrl = strategyRequest.getUrl();

		// 取到请求头
		Map<String, String> headers = null;
		try {
			headers = strategyRequest.getHeaders();
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}

		// 构建重试拦截请求数据
		InterceptRequest interceptRequest = new InterceptRequest();
		interceptRequest.setUrl(accessUrl);
		Map<String, String> interceptHeaders = (headers == null ? new HashMap<String, String>() : new HashMap<String, String>(
				headers));
		interceptRequest.setHeaders(interceptHeaders);
		interceptRequest.setAsync(async);

		// 执行拦截
		interceptRequest = interceptor.intercept(interceptRequest);

		// 如果是取消
		if (interceptRequest != null && interceptRequest.isCancled()) {
			LogUtil.w(TAG, "business cancle retry request " + "request:" + request.getUrl());
			return Action.GIVENUP;
		}

		// 判断是否要使用修改后的请求数据
		boolean useModifiedInterceptRequest = false;

		// 取出拦截修改的请求数据
		String interceptUrl = null;
		Map<String, String> interceptHeadersFromIntercept = null;
		if (interceptRequest != null) {
			interceptUrl = interceptRequest.getUrl();
			interceptHeadersFromIntercept = interceptRequest.getHeaders();
		}

		// 验证请求参数修改情况
		if (!TextUtils.isEmpty(interceptUrl)) {
			try {
				// 请求参数
				URI url = new URI(accessUrl);
				// 拦截后参数
				URI interceptUrlFromIntercept = new URI(interceptUrl);
				// 验证规则：scheme相同，并且host相同
				useModifiedInterceptRequest = (url.getScheme().equals(interceptUrlFromIntercept.getScheme()) && url
						.getHost().equals(interceptUrlFromIntercept.getHost()));
				if (!useModifiedInterceptRequest) {
					LogUtil.w(TAG, "business modified scheme or host " + "url:" + accessUrl + " " + "modified url:"
							+ interceptUrl + " " + "request:" + request.getUrl());
				}
			} catch (Exception e) {
				LogUtil.e(TAG, null, e);
				useModifiedInterceptRequest = false;
			}
		} else {
			LogUtil.w(TAG, "business modified scheme or host " + "url:" + accessUrl + " " + "modified url:" + interceptUrl
					+ " " + "request:" + request.getUrl());
			useModifiedInterceptRequest = false;
		}
		if (useModifiedInterceptRequest && headers != null && interceptHeadersFromIntercept != null) {
			if (headers.containsKey("Host")) {
				String interceptHost = interceptHeadersFromIntercept.get("Host");
				if (TextUtils.isEmpty(interceptHost) || !headers.get("Host").equals(interceptHost)) {
					LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
							+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
					useModifiedInterceptRequest = false;
				}
			}
			if (headers.containsKey("reqid")) {
				String interceptReqId = interceptHeadersFromIntercept.get("reqid");
				if (TextUtils.isEmpty(interceptReqId) || !headers.get("reqid").equals(interceptReqId)) {
					LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
							+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
					useModifiedInterceptRequest = false;
				}
			}
		}

		if (useModifiedInterceptRequest && headers != null
				&& (headers.containsKey("Host") || headers.containsKey("reqid"))
				&& (interceptHeadersFromIntercept == null || interceptHeadersFromIntercept.size() == 0)) {
			LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
					+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
			useModifiedInterceptRequest = false;
		}
		if (useModifiedInterceptRequest && headers == null && interceptHeadersFromIntercept != null
				&& (interceptHeadersFromIntercept.containsKey("Host")
						|| interceptHeadersFromIntercept.containsKey("reqid"))) {
			LogUtil.w(TAG, "business modified host or reqid headers:" + headers + " " + "modified headers:"
					+ interceptHeadersFromIntercept + " " + "request:" + request.getUrl());
			useModifiedInterceptRequest = false;
		}

		// 使用修改后的参数
		if (useModifiedInterceptRequest) {
			strategyRequest.setUrl(interceptUrl); // 设置修改后的URL
			strategyRequest.setHeaders(interceptHeadersFromIntercept); // 设置修改后的headers
		}

		return Action.NULL;
	}

	/**
	 * 处理异步重试，放入线程池执行
	 * 
	 * @param request
	 */
	private void handleNetRequestAsyncRetry(Request<?> request) {
		// Acts only when the retry strategy is AsyncRetryHttpDNSStrategy or
		// AsyncRetryReverseProxyStrategy. The failed strategy before it is re-sent on a clone of
		// the request, so the synchronous retry with the new strategy and the background retry of
		// the old one run side by side.
		AntiHijackStrategy curStrategy = request.getAntiHijackStrategy();
		if (curStrategy == null || !(curStrategy instanceof AsyncRetryHttpDNSStrategy || curStrategy instanceof AsyncRetryReverseProxyStrategy)) { // 不需要异步重试，因为没有策略或者非异步重试策略
			return;
		}
		LogUtil.i(TAG, "async retry " + "request:" + request.getUrl());

		// 非空验证
		AntiHijackStrategy targetStrategy = curStrategy.getPreviousStrategy();
		// Without a previous strategy or its request there is nothing to re-send, so only a
		// warning is logged.
		if (targetStrategy == null) {
			LogUtil.w(TAG, "no previous strategy " + "request:" + request.getUrl());
			return;
		}
		Request<?> targetRequest = targetStrategy.getStrategyRequest();
		if (targetRequest == null) {
			LogUtil.w(TAG, "no previous strategy request " + "request:" + request.getUrl());
			return;
		}

		// 复制请求
		Request<?> newRequest = request.clone();
		// 放置到请求中
		newRequest.setAntiHijackStrategy(targetStrategy);

		// 异步重试
		doAsyncRetryRequest(newRequest);
	}

	/**
	 * 异步重试
	 * 
	 * @param request
	 */
	private void doAsyncRetryRequest(Request<?> request) {

		// 复制请求，避免并发修改
		final Request<?> currentRequest = request.clone();

		// 创建异步重试runnable
		final Runnable asyncRetryRunnable = new Runnable() {

			// doAsyncRetryRequest clones the request again before scheduling, so the runnable's
			// strategy changes stay off the caller's copy. The runnable re-sends the given
			// strategy's request at lowest thread priority through mHttpStack with a Request-Type:
			// async header, classifies the result by the GET rules and reports it with asyncRetry
			// true. Nothing goes back to the caller.
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				int responseCode = 0;
				Map<String, String> responseHeaders = null;
				String responseContentsString = null;
				Exception interruptException = null;
				APMRecord apmRecord = null;
				Request<?> asyncRetryRequest = null;
				try {

					AntiHijackStrategy currentStrategy = currentRequest.getAntiHijackStrategy();
					Request<?> currentStrategyRequest = null;
					if (currentStrategy != null) {
						currentStrategyRequest = currentStrategy.getStrategyRequest();
					} else {
						currentStrategyRequest = currentRequest;
					}
					// The re-send uses a DirectRetryStrategy built from the target strategy's
					// request, with the target as its previous strategy; the log reports step back
					// one strategy and so describe the target.
					DirectRetryStrategy asyncRetryStrategy = new DirectRetryStrategy(currentStrategyRequest);
					asyncRetryStrategy.setPreviousStrategy(currentStrategy);
					currentRequest.setAntiHijackStrategy(asyncRetryStrategy);

					// The interceptor sees async true; a cancel ends the runnable before any send
					// and without any report.
					Action action = handleRetryIntercept(currentRequest, true);
					if (action == Action.GIVENUP) {
						return;
					}

					asyncRetryRequest = asyncRetryStrategy.getStrategyRequest();

					LogUtil.i(TAG, "async retry request:" + asyncRetryRequest.getUrl() + " "
							+ "async retry request headers:" + asyncRetryRequest.getHeaders());

					// 标识异步重试请求， Request-Type:async
					Map<String, String> asyncRetryRequestHeaders = asyncRetryRequest.getHeaders();
					asyncRetryRequestHeaders = asyncRetryRequestHeaders == null ? new HashMap<String, String>()
							: asyncRetryRequestHeaders;
					// A null header map is replaced by a new one; either way the map is set back
					// on the strategy request, so the marker header goes out with the send.
					asyncRetryRequestHeaders.put("Request-Type", "async");
					asyncRetryRequest.setHeaders(asyncRetryRequestHeaders);

					HttpResponse response = null;
					try {
						// On failure the APMRecord is taken from the request before rethrowing, so
						// the classifier still has the dialled address and port for message
						// matching.
						response = mHttpStack.performRequest(asyncRetryRequest, null);
					} catch (Exception e) {
						apmRecord = asyncRetryRequest.getAPMRecord();
						throw e;
					}

					if (response != null) {
						responseCode = response.getCode();
						responseHeaders = response.getHeaders();
						// The body is read into bytes using the content length and encoding, then
						// decoded with the response charset as on the main path.
						byte[] data = ResponseUtil.stream2Bytes(response.getContent(), response.getContentLength(),
								response.getContentEncoding());
						try {
							responseContentsString = new String(data, HttpHeaderParser.parseCharset(responseHeaders));
						} catch (UnsupportedEncodingException e) {
							responseContentsString = new String(data);
						}
						LogUtil.i(TAG, "async retry response " + "statuscode:" + responseCode + " "
								+ "async retry response headers:" + responseHeaders);
						apmRecord = response.getAPMRecord();
					} else {
						LogUtil.i(TAG, "no async retry response " + "async retry request:"
								+ asyncRetryRequest.getUrl());
					}

				} catch (SocketTimeoutException e) {
					LogUtil.w(TAG, null, e);
					interruptException = e;
				} catch (IOException e) {
					LogUtil.w(TAG, null, e);
					interruptException = e;
				} catch (Exception e) {
					LogUtil.w(TAG, null, e);
					interruptException = e;
				}

				// Classification always follows the GET rules, whatever the original method, and
				// marks the error on the DirectRetryStrategy now on currentRequest. Its returned
				// action is not used, since this runnable neither retries nor switches strategies.
				determineGETErrorTypeAndAction(currentRequest, responseCode, responseHeaders, responseContentsString,
						interruptException, apmRecord);

				ErrorType errorType = currentRequest.getAntiHijackStrategy().getErrorType();
				LogUtil.i(TAG, "async retry error:" + errorType + " " + "async retry request:"
						+ (asyncRetryRequest != null ? asyncRetryRequest.getUrl() : null));
				if (errorType == null) {
					errorType = ErrorType.NULL;
				}
				// 输出性能日志
				reportPerformanceLog(currentRequest, responseCode, apmRecord, true);
				// 输出错误日志
				if (errorType != ErrorType.NULL) {
					// The error report goes out only for a failure; the performance report above
					// is sent regardless, subject to its own ReqId filter.
					reportErrorLog(currentRequest, responseCode, responseHeaders, responseContentsString, apmRecord, true);
				}
			}
		};

		// 加入线程池执行
		ThreadPool.getInstance().execute(asyncRetryRunnable);
	}

}
