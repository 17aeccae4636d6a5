/*
 * Rewrites a request so it goes straight to an address from the HTTPDNS cache instead of the host
 * name, and later suspends that address when the rewritten request fails. makeStrategyRequest
 * clones the request, checks the global and per-request DNS switches, and looks up a cached IP for
 * the URL host. It then swaps the host in the URL for that IP and puts the original host into the
 * Host header. The chosen DNSIP is kept in a field so that markStrategyFailed can act on the same
 * address, which it can do only after a makeStrategyRequest call found one.
 */
package com.calbedor.net.antihijack.strategy.httpdns;

import android.text.TextUtils;

import com.android.volley.Request;
import com.calbedor.net.antihijack.engine.AntiHijackEngine;
import com.calbedor.net.antihijack.exception.HttpDNSCacheOverdueException;
import com.calbedor.net.antihijack.exception.HttpDNSNotAvailableException;
import com.calbedor.net.antihijack.exception.HttpDNSNotEnabledException;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AHttpDNSStrategy;
import com.calbedor.net.dns.DNSConfigs;
import com.calbedor.net.dns.DNSManager;
import com.calbedor.net.dns.bean.DNSIP;
import com.calbedor.net.dns.util.LogUtil;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DirectHttpDNSStrategy extends AHttpDNSStrategy {
    private static final String TAG = "DirectHttpDNSStrategy";

    public static final String TYPE = "DIRECT_HTTPDNS";

    /**
     * Set on every lookup in makeStrategyRequest, including to null when no IP is cached, and read
     * later by markStrategyFailed.
     */
    private DNSIP mDNSIP;

    public DirectHttpDNSStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean isReqIdStrategy() {
        return false;
    }

    @Override
    public Request<?> makeStrategyRequest(Request<?> request)
            throws MakeStrategyRequestFailException {
        // All changes go to the clone; the request passed in keeps its own URL and headers.
        Request<?> strategyRequest = request.clone();
        if (isReqIdStrategy()) {
            markRequestWithReqId(strategyRequest);
        }

        // These two checks sit outside the try, so HttpDNSNotEnabledException reaches the caller
        // as it is rather than being turned into HttpDNSNotAvailableException.
        if (!DNSConfigs.isDNSEnable()) {
            LogUtil.w(TAG, "dns not enabled");
            throw new HttpDNSNotEnabledException();
        }
        if (!request.isHttpDNSEnable()) {
            LogUtil.w(TAG, "dns not enabled 4 request");
            throw new HttpDNSNotEnabledException();
        }
        try {
            // 获取当前URL主机
            URI uri = new URL(strategyRequest.getUrl()).toURI();
            String host = uri.getHost();
            mDNSIP = DNSManager.getInstance().queryValidIP(host, true);
            // A null result and a local-DNS result both stop the strategy; only an IP that came
            // from HTTPDNS is used to rewrite the URL.
            if (mDNSIP == null) {
                LogUtil.w(TAG, "dns not prepared or no cached ip request:" + request.getUrl());
                throw new HttpDNSNotAvailableException();
            } else if (mDNSIP.isLocalDNSIP()) {
                LogUtil.w(TAG, "ip cache overdue request:" + request.getUrl());
                throw new HttpDNSCacheOverdueException();
            }
            // 重新拼装URL
            StringBuilder urlBuilder = new StringBuilder();
            // scheme
            urlBuilder.append(uri.getScheme()).append(":").append("//");
            // userinfo
            String user = uri.getRawUserInfo();
            if (!TextUtils.isEmpty(user)) urlBuilder.append(user).append("@");
            // host
            urlBuilder.append(mDNSIP.getIP());
            // port
            int port = uri.getPort();
            // getPort returns -1 when the URL names no port, so none is appended and the scheme's
            // default port applies.
            if (port != -1) urlBuilder.append(":").append(port);
            // path
            urlBuilder.append(uri.getRawPath());
            // query
            String query = uri.getRawQuery();
            if (!TextUtils.isEmpty(query)) urlBuilder.append("?").append(query);
            // fragment
            String frag = uri.getRawFragment();
            if (!TextUtils.isEmpty(frag)) urlBuilder.append("#").append(frag);

            // 设置最终请求地址
            strategyRequest.setUrl(urlBuilder.toString());
            // 增加host请求头部
            Map<String, String> headers = strategyRequest.getHeaders();
            // Headers can be null for a request without any, so a fresh map is used and the Host
            // header can still be set.
            if (headers == null) {
                headers = new HashMap<>();
            }
            // The server sees the original host name without the port instead of the IP, e.g.
            // Host: api.example.com for the example above.
            headers.put("Host", host);
            strategyRequest.setHeaders(headers);
        } catch (HttpDNSCacheOverdueException e) {
            throw new HttpDNSCacheOverdueException();
        } catch (MakeStrategyRequestFailException e) {
            throw new HttpDNSNotAvailableException();
        } catch (Exception e) {
            LogUtil.e(TAG, null, e);
            throw new HttpDNSNotAvailableException();
        }

        return strategyRequest;
    }

    @Override
    public void markStrategyFailed(AntiHijackEngine.ErrorType errorType) {
        super.markStrategyFailed(errorType);
        // Failures of type NULL, PARSE_JSON_ERROR or BUSINESS_ERROR leave the IP in use; any other
        // type suspends the IP picked by the last makeStrategyRequest, if one was found.
        if (errorType != AntiHijackEngine.ErrorType.NULL
                && errorType != AntiHijackEngine.ErrorType.PARSE_JSON_ERROR
                && errorType != AntiHijackEngine.ErrorType.BUSINESS_ERROR) {
            if (mDNSIP != null) {
                mDNSIP.markSuspended();
            }
        }
    }


}
