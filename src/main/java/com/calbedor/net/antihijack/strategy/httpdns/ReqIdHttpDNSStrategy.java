/*
 * Differs from the direct HttpDNS strategy only in its type name and in answering true to
 * isReqIdStrategy.
 */
package com.calbedor.net.antihijack.strategy.httpdns;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;

/**
 * HttpDNS with a new reqid (a sampled request).
 */
public class ReqIdHttpDNSStrategy extends DirectHttpDNSStrategy {
    public static final String TYPE = "REQID_HTTPDNS";

    public ReqIdHttpDNSStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Returns a constant rather than reading a field, so the answer is right even when called
     * during the base constructor.
     */
    @Override
    public boolean isReqIdStrategy() {
        return true;
    }
}
