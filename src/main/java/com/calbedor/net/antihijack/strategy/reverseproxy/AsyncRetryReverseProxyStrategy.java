package com.calbedor.net.antihijack.strategy.reverseproxy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReverseProxyStrategy;

/**
 * The retry through the reverse proxy of a request whose failed strategy the engine also sends again in the background.
 */
public class AsyncRetryReverseProxyStrategy extends AReverseProxyStrategy {
    public static final String TYPE = "ASYNC_RETRY_REVERSE_PROXY";

    public AsyncRetryReverseProxyStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
