/*
 * Sends image requests over OkHttp inside a strategy-and-retry loop. performRequest attaches a
 * strategy (HttpDNSStrategy, else DirectStrategy) and lets the global start interceptors rewrite
 * or cancel the request. It then loops: notify request monitors, send the strategy's request
 * through request(), classify the result into an Error and an Action, and notify response
 * monitors. On RETRY it installs a new strategy and runs the retry interceptors before sending
 * again. Interceptors, monitors and the retry switch come from AHImgNetworkConfigs; the single
 * instance and its OkHttpClient are static and shared.
 */
package com.calbedor.net.img;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import com.calbedor.net.dns.util.LogUtil;

import okhttp3.APMEventListener;
import okhttp3.APMRecord;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AHImgNetworkStack
{
	/**
	 * Built in the static block, whose constructor call also sets sOkHttpClient. That field has no
	 * initializer, so its later declaration leaves the client in place.
	 */
	private static AHImgNetworkStack sAHImgNetworkStack;
	static
	{
		sAHImgNetworkStack = new AHImgNetworkStack();
	}

	private static OkHttpClient sOkHttpClient;

	private AHImgNetworkStack()
	{
		sOkHttpClient = new OkHttpClient();
	}

	public static AHImgNetworkStack getInstance()
	{
		return sAHImgNetworkStack;
	}

	/**
	 * Returns the final response, or throws its stored IOException when the request is given up.
	 * Each loop pass sends once: NULL keeps that response, ABANDON throws or returns it (e.g. HTTP
	 * 503), and RETRY swaps the strategy and sends again. The body stream stays open for the
	 * caller except on retried passes.
	 */
	public AHImgResponse performRequest(AHImgRequest request) throws IOException
	{
		Action action = Action.NULL;
		AHImgResponse response = null;
		OverallRequestMonitor.ReqInfo reqInfo = null;

		// 请求前的一些处理
		handleBeforeRequest(request);

		// 请求开始拦截器的处理
		action = handleStartRequestIntercept(request);

		// Start interceptors yield only NULL or ABANDON; a cancel returns an empty response
		// without sending anything.
		switch (action)
		{
			// 废弃请求
			case ABANDON:
				return new AHImgResponse();
		}

		// 请求
		do
		{
			// 请求监视器的处理
			reqInfo = handleRequestMonitor(request);

			// 请求策略的处理
			AHImgRequest strategyRequest = null;
			{
				// The strategy's request is what goes out; with no strategy attached, the original
				// request is sent unchanged.
				AHImgRequestStrategy strategy = request.strategy();
				if (strategy != null)
				{
					strategyRequest = strategy.strategyRequest();
				}
				else
				{
					strategyRequest = request;
				}
			}

			// 真正执行请求,不可能为空
			response = request(strategyRequest);

			// 请求后的处理
			action = handleAfterRequest(request, response);

			// 响应监视器的处理
			handleResponseMonitor(request, reqInfo, response);

			// NULL means no Error was found, and the break after this switch ends the loop with
			// this response.
			switch (action)
			{
				// 交还控制权
				case NULL:
					break;

				case ABANDON:
					// A transport failure surfaces as its original IOException. An ABANDON caused
					// by an HTTP status such as 502 returns the response, so the caller can read
					// the code.
					if(response.exception() != null)
					{
						throw response.exception();
					}

					return response;

				case RETRY:
					// 重试请求
					do
					{
						// 重试请求的处理
						action = handleRequestRetry(request);

						// On RETRY a new strategy is already installed; the break only leaves this
						// switch and goes on to the retry interceptors.
						switch (action)
						{
							case ABANDON:
								if(response.exception() != null)
								{
									throw response.exception();
								}

								return response;

							case RETRY:
								break;
						}

						// 重试请求拦截启动的处理
						action = handleRetryRequestIntercept(request);

						switch (action)
						{
							case ABANDON:
								if(response.exception() != null)
								{
									throw response.exception();
								}

								return response;
						}

						// This inner loop runs once and ends either here or in a return, so the
						// stream close below runs only when a retry goes ahead.
						break;
					}
					while (true);

				// 重试前关闭被丢弃响应的流，释放其连接
				if (response.stream() != null)
				{
					response.stream().close();
				}

				// The next pass re-reads request.strategy(), so it sends the new strategy's
				// request carrying rt=r.
				continue;
			}

			break;
		}
		while (true);

		return response;
	}

	/**
	 * Takes the first strategy whose constructor does not throw MakeStrategyFailException and tags
	 * its request with rt=0 for a first attempt. If both fail, null is stored and the original
	 * request is sent without that header.
	 */
	private void handleBeforeRequest(AHImgRequest request)
	{
		AHImgRequestStrategy strategy = null;

		// HTTPDNS优先
		if (strategy == null)
		{
			try
			{
				strategy = new HttpDNSStrategy(request);
			}
			catch (MakeStrategyFailException msfe)
			{
				;
			}
		}

		// 直接访问兜底
		if (strategy == null)
		{
			try
			{
				strategy = new DirectStrategy(request);
			}
			catch (MakeStrategyFailException msfe)
			{
				;
			}
		}

		if (strategy != null)
		{
			strategy.strategyRequest().header(new AHImgHeader("rt", "0"));
		}

		request.strategy(strategy);
	}

	/**
	 * Runs the start interceptors in list order, each seeing the rewrites of the ones before it;
	 * the first cancel stops the chain with ABANDON.
	 */
	private Action handleStartRequestIntercept(AHImgRequest request)
	{
		Action action = Action.NULL;

		List<StartRequestInterceptor> interceptors = AHImgNetworkConfigs.getInstance().getOverallStartRequestInterceptors();

		if (interceptors.size() == 0)
		{
			return action;
		}

		for (StartRequestInterceptor interceptor : interceptors)
		{
			action = handleRequestIntercept(interceptor, request);

			if (action == Action.ABANDON)
			{
				return action;
			}
		}

		return action;
	}

	/**
	 * Gives the interceptor a separate AHImgInterceptRequest with the outgoing URL and headers,
	 * then copies its URL and whole header list back. A null result changes nothing; a canceled
	 * one gives ABANDON without copying anything back.
	 */
	private Action handleRequestIntercept(AHImgRequestInterceptor interceptor, AHImgRequest request)
	{
		Action action = Action.NULL;

		AHImgRequest strategyRequest = null;
		{
			AHImgRequestStrategy strategy = request.strategy();
			if (strategy != null)
			{
				strategyRequest = strategy.strategyRequest();
			}
			else
			{
				strategyRequest = request;
			}
		}

		AHImgInterceptRequest interceptRequest = new AHImgInterceptRequest();
		interceptRequest.url(strategyRequest.url());
		List<AHImgHeader> strategyRequestHeaders = strategyRequest.headers();
		for (AHImgHeader strategyRequestHeader : strategyRequestHeaders)
		{
			interceptRequest.header(strategyRequestHeader);
		}

		interceptRequest = interceptor.intercept(interceptRequest);

		if (interceptRequest == null)
		{
			return action;
		}

		if (interceptRequest.canceled())
		{
			action = Action.ABANDON;

			return action;
		}

		strategyRequest.url(interceptRequest.url());
		// Clearing first means headers the interceptor removed are dropped instead of surviving
		// beside its new list.
		strategyRequest.headers().clear();
		List<AHImgHeader> interceptRequestHeaders = interceptRequest.headers();
		for (AHImgHeader interceptRequestHeader : interceptRequestHeaders)
		{
			strategyRequest.header(interceptRequestHeader);
		}

		return action;
	}

	/**
	 * Builds one ReqInfo per pass, holding both the caller's URL and the URL actually sent, and
	 * passes it to every monitor. handleResponseMonitor links its ResInfo to it by uuid. With no
	 * monitors this returns null.
	 */
	private OverallRequestMonitor.ReqInfo handleRequestMonitor(AHImgRequest request)
	{
		OverallRequestMonitor.ReqInfo reqInfo = null;

		List<OverallRequestMonitor> monitors = AHImgNetworkConfigs.getInstance().getOverallRequestMonitors();

		if (monitors.size() == 0)
		{
			return reqInfo;
		}

		AHImgRequestStrategy strategy = request.strategy();
		AHImgRequest strategyRequest = null;
		if (strategy != null)
		{
			strategyRequest = strategy.strategyRequest();
		}
		else
		{
			strategyRequest = request;
		}

		reqInfo = new OverallRequestMonitor.ReqInfo();
		reqInfo.uuid(strategyRequest.uuid());
		reqInfo.orgUrl(request.url());
		reqInfo.strategy(strategy);
		reqInfo.reqUrl(strategyRequest.url());
		reqInfo.headers(strategyRequest.headers());
		reqInfo.type(strategyRequest.type());
		reqInfo.time(System.currentTimeMillis());

		for (OverallRequestMonitor monitor : monitors)
		{
			monitor.onReq(reqInfo);
		}

		return reqInfo;
	}

	private Action handleAfterRequest(AHImgRequest request, AHImgResponse response)
	{
		return determineErrorTypeAndAction(request, response);
	}

	/**
	 * Each check is guarded by error == NULL, so the first match in this order fixes the Error.
	 * Every Error pairs with RETRY except a status from 500 to 599, which gives ABANDON; no match
	 * leaves NULL. A found Error is passed to the strategy's markStrategyFailed.
	 */
	private Action determineErrorTypeAndAction(AHImgRequest request, AHImgResponse response)
	{
		Action action = Action.NULL;
		Error error = Error.NULL;

		IOException ioe = response.exception();

		// Only a ConnectException whose message names this response's host and port counts as
		// refused, e.g. "Failed to connect to /h:443" for host h and port 443. Other
		// ConnectExceptions fall through to the later checks.
		if (error == Error.NULL && ioe != null && ioe instanceof ConnectException)
		{
			String errorMsg = ioe.getMessage();

			if (!TextUtils.isEmpty(errorMsg))
			{
				if (error == Error.NULL && errorMsg.contains("Failed to connect to /" + response.host() + ":" + response.port()))
				{
					error = Error.CONNECT_REFUSED;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;

				}
			}
		}

		if (error == Error.NULL && ioe != null && ioe instanceof SocketTimeoutException)
		{
			String errorMsg = ioe.getMessage();

			if (!TextUtils.isEmpty(errorMsg))
			{
				// The "after 5000ms" text matches the 5-second connect timeout set in request(),
				// so changing that timeout changes which messages match here.
				if (error == Error.NULL && (errorMsg.contains("connect timed out") || errorMsg.contains("failed to connect to /" + response.host() + " (port " + response.port() + ") after 5000ms")))
				{
					error = Error.CONNECT_TIMEOUT;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}

				if (error == Error.NULL && errorMsg.contains("SSL handshake timed out"))
				{
					error = Error.SSL_HANDSHAKE_TIMEOUT;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}

				if (error == Error.NULL && errorMsg.contains("timeout"))
				{
					error = Error.SOCKET_TIMEOUT;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}

				// Any SocketTimeoutException gets an Error: an unmatched or empty message still
				// counts as SOCKET_TIMEOUT.
				if (error == Error.NULL)
				{
					error = Error.SOCKET_TIMEOUT;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}
			}
			else
			{
				error = Error.SOCKET_TIMEOUT;

				Log.e("imgnet", error.name() + " request:" + request.url());
				action = Action.RETRY;
			}
		}

		if (error == Error.NULL && ioe != null && ioe instanceof SSLHandshakeException)
		{
			Throwable causeThr = ioe.getCause();

			if (error == Error.NULL && causeThr != null && causeThr instanceof CertificateException)
			{
				// 取证书异常最内层的原因
				Throwable finalCause = causeThr.getCause();

				while (finalCause != null && finalCause.getCause() != null)
				{
					finalCause = finalCause.getCause();
				}

				// The walk starts below the CertificateException. If that exception has no cause,
				// finalCause is null, no type test matches, and the result is
				// SSL_CERT_COMMON_ERROR.
				String errorMsg = finalCause != null ? finalCause.getMessage() : null;

				if (error == Error.NULL && finalCause instanceof CertPathValidatorException && !TextUtils.isEmpty(errorMsg) && errorMsg.contains("Trust anchor for certification path not found"))
				{
					error = Error.SSL_CERT_PATH_UNTRUSTED;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}

				if (error == Error.NULL && finalCause instanceof CertificateNotYetValidException)
				{
					error = Error.SSL_CERT_DATE_INVALID;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}

				if (error == Error.NULL && finalCause instanceof CertificateExpiredException)
				{
					error = Error.SSL_CERT_DATE_EXPIRED;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}

				if (error == Error.NULL)
				{
					error = Error.SSL_CERT_COMMON_ERROR;

					Log.e("imgnet", error.name() + " request:" + request.url());
					action = Action.RETRY;
				}
			}
			else
			{
				error = Error.SSL_HANDSHAKE_COMMON_ERROR;

				Log.e("imgnet", error.name() + " request:" + request.url());
				action = Action.RETRY;
			}
		}

		if (error == Error.NULL && ioe != null && ioe instanceof SSLPeerUnverifiedException)
		{
			error = Error.SSL_HOSTNAME_DISMATCH;

			Log.e("imgnet", error.name() + " request:" + request.url());
			action = Action.RETRY;
		}

		// Code 0 with no headers and no bytes is checked before the status test, which would
		// otherwise report it as ERROR_STATUS.
		if (error == Error.NULL && response.code() == 0 && response.headers().size() == 0 && response.streamLength() == 0)
		{
			error = Error.NO_RESPONSE;

			Log.e("imgnet", error.name() + " request:" + request.url());
			action = Action.RETRY;
		}

		int status = response.code();

		// Any non-200 code counts, including other 2xx and 3xx codes: 404 gives RETRY, 503 gives
		// ABANDON.
		if (error == Error.NULL && status != 200)
		{
			error = Error.ERROR_STATUS;

			Log.e("imgnet", error.name() + " request:" + request.url());

			if (response.code() >= 500 && response.code() <= 599)
			{
				action = Action.ABANDON;
			}
			else
			{
				action = Action.RETRY;
			}
		}

		// Only a declared length of 0 counts as empty; OkHttp reports an unknown length as -1,
		// which passes.
		if (error == Error.NULL && response.code() != 0 && response.headers().size() != 0 && response.streamLength() == 0)
		{
			error = Error.NO_RESPONSE_CONTENT;

			Log.e("imgnet", error.name() + " request:" + request.url());
			action = Action.RETRY;
		}

		if (error != Error.NULL)
		{
			AHImgRequestStrategy strategy = request.strategy();

			if (strategy != null)
			{
				strategy.markStrategyFailed(error);
			}
		}

		return action;
	}

	/**
	 * Runs after classification but before the retry decision, so each attempt produces its own
	 * ReqInfo and ResInfo pair. The error is read from the strategy of that pass.
	 */
	private void handleResponseMonitor(AHImgRequest request, OverallRequestMonitor.ReqInfo reqInfo, AHImgResponse response)
	{
		List<OverallRequestMonitor> monitors = AHImgNetworkConfigs.getInstance().getOverallRequestMonitors();

		if (monitors.size() == 0)
		{
			return;
		}

		OverallRequestMonitor.ResInfo resInfo = new OverallRequestMonitor.ResInfo();
		resInfo.uuid(reqInfo.uuid());
		resInfo.time(System.currentTimeMillis());
		resInfo.host(response.host());
		resInfo.protocol(response.protocol());
		resInfo.proxyName(response.proxyName());
		resInfo.proxyPort(response.proxyPort());
		resInfo.code(response.code());
		resInfo.headers(response.headers());
		resInfo.error(request.strategy() != null ? request.strategy().error() : null);
		resInfo.exception(response.exception());
		resInfo.reqInfo(reqInfo);

		for (OverallRequestMonitor monitor : monitors)
		{
			monitor.onRes(resInfo);
		}
	}

	/**
	 * Gives ABANDON when retry is switched off globally, the request's canRetry is false, no
	 * strategy was in use, no new strategy can be built, or old and new are both direct. Otherwise
	 * the new strategy is chained to the old one through lastStrategy, marked as a RETRY request
	 * with rt=r, and installed, and the request is marked retried.
	 */
	private Action handleRequestRetry(AHImgRequest request)
	{
		Action action = Action.NULL;

		// 是否启用失败重试机制
		if (!AHImgNetworkConfigs.getInstance().isRetryOnFailureEnabled())
		{
			action = Action.ABANDON;

			return action;
		}

		// 是否允许重试机制
		if (!request.canRetry())
		{
			action = Action.ABANDON;

			return action;
		}

		AHImgRequestStrategy strategy = request.strategy();

		if (strategy == null)
		{
			action = Action.ABANDON;

			return action;
		}

		AHImgRequestStrategy newStrategy = null;

		{
			// HttpDns优先
			if (newStrategy == null)
			{
				try
				{
					newStrategy = new HttpDNSStrategy(request);
				}
				catch (MakeStrategyFailException msfe)
				{
					;
				}
			}

			// 策略尝试兜底
			if (newStrategy == null)
			{
				try
				{
					newStrategy = new DirectStrategy(request);
				}
				catch (MakeStrategyFailException msfe)
				{
					;
				}
			}
		}

		if (newStrategy == null)
		{
			action = Action.ABANDON;

			return action;
		}

		// 都是直连策略，无法失败重试
		if (newStrategy instanceof DirectStrategy && strategy instanceof DirectStrategy)
		{
			action = Action.ABANDON;

			return action;
		}

		newStrategy.strategyRequest().type(AHImgRequest.Type.RETRY);
		newStrategy.strategyRequest().header(new AHImgHeader("rt", "r"));

		newStrategy.lastStrategy(strategy);

		request.strategy(newStrategy);

		request.markRetried();

		action = Action.RETRY;
		return action;
	}

	/**
	 * Same chain as the start interceptors, but over the retry list and applied to the newly
	 * installed strategy's request.
	 */
	private Action handleRetryRequestIntercept(AHImgRequest request)
	{
		Action action = Action.NULL;

		List<RetryRequestInterceptor> interceptors = AHImgNetworkConfigs.getInstance().getOverallRetryRequestInterceptors();

		if (interceptors.size() == 0)
		{
			return action;
		}

		for (RetryRequestInterceptor interceptor : interceptors)
		{
			action = handleRequestIntercept(interceptor, request);

			if (action == Action.ABANDON)
			{
				return action;
			}
		}

		return action;
	}

	/**
	 * Sends one request synchronously and does not throw on I/O failure: the IOException is stored
	 * in the returned response along with the connection details. On success the response carries
	 * the code, headers and open body stream with its declared length.
	 */
	private AHImgResponse request(AHImgRequest request)
	{
		// OkHttp's own connection retry is off, so a connection failure comes back here and goes
		// through this class's classification and strategy switch. Redirects are still followed by
		// OkHttp.
		OkHttpClient okHttpClient = sOkHttpClient.newBuilder().cache(null).connectTimeout(5, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(false).eventListenerFactory(APMEventListener.FACTORY).build();

		Request.Builder okRequestBuilder = new Request.Builder();
		// A fresh APMRecord is tagged on each request and read back after the call for host IP,
		// port, protocol and proxy.
		okRequestBuilder.url(request.url()).tag(APMRecord.class, new APMRecord());

		List<AHImgHeader> headers = request.headers();

		if (headers != null)
		{
			for (AHImgHeader ahImgHeader : headers)
			{
				okRequestBuilder.addHeader(ahImgHeader.key(), ahImgHeader.val());
			}
		}

		Request okRequest = okRequestBuilder.build();

		LogUtil.i("imgnet",
				"request:" + okRequest.url() + " request method:" + okRequest.method() + " request headers:" + okRequest.headers());

		long startTime = System.currentTimeMillis();

		Response okResponse = null;

		try
		{
			okResponse = okHttpClient.newCall(okRequest).execute();
		}
		catch (IOException e)
		{
			Log.w("imgnet", "imgnetworkstack " + okRequest.url(), e);

			AHImgResponse ahImgResponse = new AHImgResponse();
			ahImgResponse.exception(e);
			APMRecord apmRecord = okRequest.tag(APMRecord.class);

			if (apmRecord != null)
			{
				ahImgResponse.host(apmRecord.directHostIP());
				ahImgResponse.port(apmRecord.directHostPort());
				ahImgResponse.protocol(apmRecord.protocol());
				ahImgResponse.proxyName(apmRecord.proxyName());
				ahImgResponse.proxyPort(apmRecord.proxyPort());
			}

			return ahImgResponse;
		}

		LogUtil.i("imgnet",
				"response code:" + okResponse.code() + " response message:" + okResponse.message() + " response headers:" + okResponse.headers() + " response content length:" + okResponse.body().contentLength() + " response content type:" + okResponse.body().contentType() + " request:" + okRequest.url() + " request protocol:" + okResponse.protocol() + " request cost time:" + (System.currentTimeMillis() - startTime));

		AHImgResponse ahImgResponse = new AHImgResponse();
		ahImgResponse.code(okResponse.code());

		Headers okHeaders = okResponse.headers();

		if (okHeaders != null)
		{
			for (int i = 0, headerCount = okHeaders.size(); i < headerCount; i++)
			{
				ahImgResponse.header(new AHImgHeader(okHeaders.name(i), okHeaders.value(i)));
			}
		}

		ResponseBody okBody = okResponse.body();

		// The stream is handed over unclosed; performRequest closes it only before a retry, and
		// otherwise the caller owns it.
		ahImgResponse.stream(okBody.byteStream());
		ahImgResponse.streamLength(okBody.contentLength());

		APMRecord apmRecord = okResponse.request().tag(APMRecord.class);

		if (apmRecord != null)
		{
			ahImgResponse.host(apmRecord.directHostIP());
			ahImgResponse.port(apmRecord.directHostPort());
			ahImgResponse.protocol(apmRecord.protocol());
			ahImgResponse.proxyName(apmRecord.proxyName());
			ahImgResponse.proxyPort(apmRecord.proxyPort());
		}

		return ahImgResponse;
	}

	public enum Action
	{
		/** 重试请求 */
		RETRY,

		/** 废弃请求 */
		ABANDON,

		/** 控制权交还给请求发出者 */
		NULL,
	}

	/**
	 * Failure classes with a group code (supCode) and a distinct sub code (subCode); NULL, with -1
	 * for both, means no failure.
	 */
	public enum Error
	{
		NULL(-1, -1),

		CONNECT_TIMEOUT(110000, 110005),

		NO_RESPONSE(110000, 110006),

		ERROR_STATUS(110000, 110007),

		REDIRECT(110000, 110008),

		NO_RESPONSE_CONTENT(110000, 110011),

		SOCKET_TIMEOUT(110000, 110012),

		SSL_HANDSHAKE_TIMEOUT(110000, 110014),

		SSL_CERT_PATH_UNTRUSTED(110000, 110015),

		SSL_CERT_DATE_INVALID(110000, 110016),

		SSL_CERT_DATE_EXPIRED(110000, 110017),

		SSL_CERT_COMMON_ERROR(110000, 110018),

		SSL_HANDSHAKE_COMMON_ERROR(110000, 110019),

		SSL_HOSTNAME_DISMATCH(110000, 110020),

		CONNECT_REFUSED(110000, 110021);

		private int mSupCode;
		private int mSubCode;

		private Error(int supCode, int subCode)
		{
			mSupCode = supCode;
			mSubCode = subCode;
		}

		public int supCode()
		{
			return mSupCode;
		}

		public int subCode()
		{
			return mSubCode;
		}
	}
}
