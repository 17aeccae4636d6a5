/*
 * Reroutes a request through a reverse proxy. makeStrategyRequest, reached from the
 * AntiHijackStrategy constructor, first lets the parent build the request. It then checks that
 * proxying is enabled both globally and for this request, and picks a valid proxy. Finally it
 * swaps the URL's host for that proxy and keeps the original host in the Host header. Every
 * failure surfaces as ReverseProxyNotAvailableException. When the strategy is later marked failed,
 * the chosen proxy is suspended unless the error is one of the kinds not blamed on it.
 */
package com.calbedor.net.antihijack.strategy.common;

import android.text.TextUtils;

import com.android.volley.Request;
import com.calbedor.net.antihijack.engine.AntiHijackEngine;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.exception.ReverseProxyNotAvailableException;
import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.net.proxy.Proxy;
import com.calbedor.net.proxy.ProxyConfigs;
import com.calbedor.net.proxy.ProxyManager;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class AReverseProxyStrategy extends AReqIdStrategy {
    public static final String TYPE="REVERSE_PROXY";
    private static final String TAG="ReverseProxyStrategy";

    /**
     * Set while the superclass constructor runs makeStrategyRequest; it has no initializer, so
     * that value survives the subclass's own field initialization, and adding one such as = null
     * would erase it.
     */
    private Proxy mProxy;

    public AReverseProxyStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public boolean isReqIdStrategy() {
        return false;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Request<?> makeStrategyRequest(Request<?> request) throws MakeStrategyRequestFailException {
        Request<?> strategyRequest = super.makeStrategyRequest(request);

        if (!ProxyConfigs.isProxyEnable()) {
            LogUtil.w(TAG, "proxy not enabled");
            throw new ReverseProxyNotAvailableException();
        }

        if (!request.isReverseProxyEnable()) {
            LogUtil.w(TAG, "proxy not enabled 4 request");
            throw new ReverseProxyNotAvailableException();
        }

        try {
            mProxy = ProxyManager.getInstance().getValidProxy();
            if (mProxy == null) {
                LogUtil.w(TAG, "no valid proxy request:" + request.getUrl());
                throw new ReverseProxyNotAvailableException();
            }

            LogUtil.w(TAG, "get valid proxy proxy:" + mProxy.getProxy() + " request:" + request.getUrl());

            URL jdkUrl = new URL(strategyRequest.getUrl());
            URI jdkUri = jdkUrl.toURI();

            String host = jdkUri.getHost();
            String path = jdkUri.getRawPath();

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(jdkUri.getScheme()).append(":").append("//");

            String userInfo = jdkUri.getRawUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                urlBuilder.append(userInfo).append("@");
            }

            urlBuilder.append(mProxy.getProxy());
            int port = jdkUri.getPort();
            if (port != -1) {
                urlBuilder.append(":").append(port);
            }
            urlBuilder.append(path);
            String query = jdkUri.getRawQuery();
            if (!TextUtils.isEmpty(query)) {
                urlBuilder.append("?").append(query);
            }
            String fragment = jdkUri.getRawFragment();
            if (!TextUtils.isEmpty(fragment)) {
                urlBuilder.append("#").append(fragment);
            }

            strategyRequest.setUrl(urlBuilder.toString());


            // 原始host放入Host头
            Map<String, String> headers = strategyRequest.getHeaders();
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            // Host receives the bare original host without its port and replaces any Host entry
            // already present; a null header map is first replaced by a new one.
            headers.put("Host", host);
            strategyRequest.setHeaders(headers);

            return strategyRequest;
        } catch (MakeStrategyRequestFailException e) {
            throw new ReverseProxyNotAvailableException();
        } catch (Exception e) {
            LogUtil.e(TAG, null, e);
            throw new ReverseProxyNotAvailableException();
        }
    }

    @Override
    public void markStrategyFailed(AntiHijackEngine.ErrorType errorType) {
        super.markStrategyFailed(errorType);
        //无错误 || parse数据失败 || business失败 时不挂起代理
        if (errorType == AntiHijackEngine.ErrorType.NULL || errorType == AntiHijackEngine.ErrorType.PARSE_JSON_ERROR || errorType == AntiHijackEngine.ErrorType.BUSINESS_ERROR) {
            return;
        }

        //挂起代理
        if (mProxy != null) {
            mProxy.markSuspended();
            LogUtil.i(TAG, "mark proxy suspended proxy:" + mProxy.getProxy() + " strtegy request:" + getStrategyRequest().getUrl());
        }
    }
}
