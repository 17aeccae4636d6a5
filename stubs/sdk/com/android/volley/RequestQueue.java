/*
 * Stand-in for the maker's modified Volley (com.android.volley), written from this app's callers:
 * worker threads take each request through the anti-hijack engine and OkHttpStack, call the
 * request's MyResponseInVolley callbacks and deliver to its listeners on the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ResponseUtil;
import com.android.volley.toolbox.StringRequest;
import com.calbedor.net.antihijack.engine.AntiHijackEngine;
import com.calbedor.net.antihijack.strategy.common.AntiHijackStrategy;
import com.calbedor.net.error.EErrorType;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final PriorityBlockingQueue<Request<?>> mQueue = new PriorityBlockingQueue<Request<?>>();
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final HttpStack mStack;
    private final Thread[] mDispatchers;
    private int mSequence;

    public RequestQueue(HttpStack stack, int threadPoolSize) {
        mStack = stack;
        mDispatchers = new Thread[threadPoolSize];
    }

    /**
     * Unlike the open-source Volley, start() runs only network workers and no cache dispatcher, so
     * every added request is sent over the network, and stop() only interrupts the workers rather
     * than asking them to quit.
     */
    public void start() {
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i] = new Thread("Volley-NetworkDispatcher-" + i) {
                @Override
                public void run() {
                    while (!isInterrupted()) {
                        try {
                            process(mQueue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            mDispatchers[i].start();
        }
    }

    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].interrupt();
                mDispatchers[i] = null;
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
            request.mSequence = mSequence++;
        }
        mQueue.add(request);
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : new ArrayList<Request<?>>(mCurrentRequests)) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Start -> processStart -> (retry)* -> asyncResponse or failure -> finish -> processEnd; a
     * cancelled request gets only cancel -> processEnd.
     */
    private <T> void process(final Request<T> request) {
        StringRequest.MyResponseInVolley callbacks = request.getResponseInVolley();
        try {
            if (request.isCanceled()) {
                callbacks.onCancel();
                return;
            }
            callbacks.onStart();
            callbacks.onProcessStart();
            AntiHijackEngine engine = AntiHijackEngine.current();
            // A start interceptor that cancels the request gives it up before it is sent.
            if (engine.handleNetRequestStart(request) == AntiHijackEngine.Action.GIVENUP) {
                request.cancel();
                callbacks.onCancel();
                return;
            }
            int code;
            Map<String, String> headers;
            byte[] data;
            Exception exception;
            AntiHijackEngine.Action action;
            while (true) {
                AntiHijackStrategy strategy = request.getAntiHijackStrategy();
                Request<?> sent = strategy != null ? strategy.getStrategyRequest() : request;
                code = 0;
                headers = null;
                data = null;
                exception = null;
                try {
                    HttpResponse response = mStack.performRequest(sent, null);
                    code = response.getCode();
                    headers = response.getHeaders();
                    data = ResponseUtil.stream2Bytes(response.getContent(), response.getContentLength(), response.getContentEncoding());
                } catch (Exception e) {
                    exception = e;
                }
                action = engine.handleNetResponse(request, code, headers, data, exception, sent.getAPMRecord());
                if (action != AntiHijackEngine.Action.RETRY || request.isCanceled()) {
                    break;
                }
                try {
                    // The open-source Volley retries inside its network layer; here a retry
                    // follows only the engine's RETRY answer, the policy gets a plain VolleyError,
                    // and its throw ends the loop.
                    request.getRetryPolicy().retry(new VolleyError("retry"));
                } catch (VolleyError e) {
                    break;
                }
                callbacks.onRetry();
                // A retry interceptor that cancels the request gives it up.
                if (engine.handleNetRequestRetry(request) == AntiHijackEngine.Action.GIVENUP) {
                    request.cancel();
                    break;
                }
            }
            if (request.isCanceled()) {
                callbacks.onCancel();
                return;
            }
            // Only a reply the engine let through (NULL) is delivered; one it rejected fails.
            if (action == AntiHijackEngine.Action.NULL && exception == null && code >= 200 && code < 300 && data != null) {
                String body = new String(data, HttpHeaderParser.parseCharset(headers));
                callbacks.onAsyncResponse(body, headers);
                final T result = request.parseNetworkResponse(body);
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(result);
                    }
                });
            } else {
                EErrorType type = exception instanceof SocketTimeoutException ? EErrorType.NET_TIMEOUT_ERROR
                        : exception != null ? EErrorType.NET_CONNECT_ERROR
                        : code == 200 ? EErrorType.NET_INVALID_DATA_ERROR : EErrorType.NET_STATUS_ERROR;
                String message = exception != null ? exception.toString() : "status code " + code + ", engine " + action;
                fail(request, callbacks, type, code, message);
            }
            callbacks.onFinish();
        } catch (Exception e) {
            fail(request, callbacks, EErrorType.NET_CONNECT_ERROR, 0, e.toString());
            callbacks.onFinish();
        } finally {
            synchronized (mCurrentRequests) {
                mCurrentRequests.remove(request);
            }
            callbacks.onProcessEnd();
        }
    }

    private void fail(final Request<?> request, StringRequest.MyResponseInVolley callbacks, EErrorType type, int code, String message) {
        callbacks.onFailure(type, code, message);
        // Errors go to the listener as a plain VolleyError with only a message, not as the
        // open-source Volley's subclasses such as TimeoutError or ServerError; the kind of failure
        // is given only to onFailure.
        final VolleyError error = new VolleyError(message);
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }
}
