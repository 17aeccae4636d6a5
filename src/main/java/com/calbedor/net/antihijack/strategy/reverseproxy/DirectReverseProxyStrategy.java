/*
 * Adds only the type name DIRECT_REVERSE_PROXY to the reverse-proxy base, leaving how the request
 * is built and whether it gets a reqid to that base class.
 */
package com.calbedor.net.antihijack.strategy.reverseproxy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReverseProxyStrategy;

/**
 * Through the reverse proxy.
 */
public class DirectReverseProxyStrategy extends AReverseProxyStrategy {
    public static final String TYPE = "DIRECT_REVERSE_PROXY";

    public DirectReverseProxyStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
