/*
 * Differs from the direct reverse-proxy strategy only in its type name and in answering true to
 * isReqIdStrategy.
 */
package com.calbedor.net.antihijack.strategy.reverseproxy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReverseProxyStrategy;

/**
 * Through the reverse proxy with a new reqid (a sampled request).
 */
public class ReqIdReverseProxyStrategy extends AReverseProxyStrategy {
    public static final String TYPE = "REQID_REVERSE_PROXY";

    public ReqIdReverseProxyStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Returns a constant rather than reading a field, so AReqIdStrategy.makeStrategyRequest gets
     * true even while the base constructor is running.
     */
    @Override
    public boolean isReqIdStrategy() {
        return true;
    }
}
