package com.calbedor.net.antihijack.strategy.reverseproxy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReverseProxyStrategy;

/**
 * The retry through the reverse proxy after a failed check or a failed HttpDNS retry, with a reqid.
 */
public class RetryReverseProxyStrategy extends AReverseProxyStrategy {
    public static final String TYPE = "RETRY_REVERSE_PROXY";

    public RetryReverseProxyStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean isReqIdStrategy() {
        return true;
    }
}
