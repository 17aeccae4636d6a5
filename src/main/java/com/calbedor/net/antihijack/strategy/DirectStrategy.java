package com.calbedor.net.antihijack.strategy;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReqIdStrategy;

/**
 * Sends the request as it is, to the host its URL names.
 */
public class DirectStrategy extends AReqIdStrategy {
    public static final String TYPE = "DIRECT";

    public DirectStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
