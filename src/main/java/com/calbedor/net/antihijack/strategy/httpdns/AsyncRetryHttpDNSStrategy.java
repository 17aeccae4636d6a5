package com.calbedor.net.antihijack.strategy.httpdns;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;

/**
 * The HttpDNS retry of a request whose failed strategy the engine also sends again in the background.
 */
public class AsyncRetryHttpDNSStrategy extends DirectHttpDNSStrategy {
    public static final String TYPE = "ASYNC_RETRY_HTTPDNS";

    public AsyncRetryHttpDNSStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
