package com.calbedor.net.antihijack.strategy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReqIdStrategy;

/**
 * Sends the given request again as it is: a retry after a timeout, or the background repeat of a failed strategy request.
 */
public class DirectRetryStrategy extends AReqIdStrategy {
    public static final String TYPE = "DIRECT_RETRY";

    public DirectRetryStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
