package com.calbedor.net.antihijack.strategy.common;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A strategy whose request may carry a "reqid" header, by which the server's logs and the
 * performance log find a sampled request. A strategy made from a request that already carries one
 * (a retry of a sampled request) keeps it.
 */
public abstract class AReqIdStrategy extends AntiHijackStrategy {
    /**
     * Set while the base constructor makes the strategy request, so it must keep no initializer.
     */
    private String mReqId;

    public AReqIdStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    /**
     * Whether this strategy's request carries a reqid.
     */
    public boolean isReqIdStrategy() {
        return mReqId != null;
    }

    public String getReqId() {
        return mReqId;
    }

    @Override
    public Request<?> makeStrategyRequest(Request<?> request) throws MakeStrategyRequestFailException {
        Request<?> strategyRequest = request.clone();
        Map<String, String> headers = strategyRequest.getHeaders();
        mReqId = headers == null ? null : headers.get("reqid");
        if (mReqId == null && isReqIdStrategy()) {
            markRequestWithReqId(strategyRequest);
        }
        return strategyRequest;
    }

    public void markRequestWithReqId(Request<?> request) {
        mReqId = UUID.randomUUID().toString();
        Map<String, String> headers = request.getHeaders();
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("reqid", mReqId);
        request.setHeaders(headers);
    }
}
