package com.calbedor.net.antihijack.strategy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReqIdStrategy;

/**
 * Sends the request as it is, marked with a new reqid (a sampled request).
 */
public class ReqIdStrategy extends AReqIdStrategy {
    public static final String TYPE = "REQID";

    public ReqIdStrategy(Request<?> request) throws MakeStrategyRequestFailException {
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
