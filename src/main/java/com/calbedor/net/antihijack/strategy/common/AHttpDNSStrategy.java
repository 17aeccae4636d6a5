package com.calbedor.net.antihijack.strategy.common;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;

/**
 * A strategy that sends the request to an IP from HttpDNS.
 */
public abstract class AHttpDNSStrategy extends AReqIdStrategy {

    public AHttpDNSStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }
}
