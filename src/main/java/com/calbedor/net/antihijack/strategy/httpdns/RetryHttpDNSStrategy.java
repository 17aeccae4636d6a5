package com.calbedor.net.antihijack.strategy.httpdns;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;

/**
 * The HttpDNS retry of a sampled request, to the next IP not suspended, with a reqid.
 */
public class RetryHttpDNSStrategy extends DirectHttpDNSStrategy {
    public static final String TYPE = "RETRY_HTTPDNS";

    public RetryHttpDNSStrategy(Request<?> request) throws MakeStrategyRequestFailException {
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
