package com.calbedor.net.antihijack.strategy;

import android.net.Uri;

import com.android.volley.Request;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;
import com.calbedor.net.antihijack.strategy.common.AReqIdStrategy;

import java.util.UUID;

/**
 * Sends the given request again with a random query parameter, so that no cache on the way can
 * answer it with stale data (after a missing or outdated LastUpdate).
 */
public class RandomStringStrategy extends AReqIdStrategy {
    public static final String TYPE = "RANDOM_STRING";

    public RandomStringStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        super(request);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Request<?> makeStrategyRequest(Request<?> request) throws MakeStrategyRequestFailException {
        Request<?> strategyRequest = super.makeStrategyRequest(request);
        strategyRequest.setUrl(Uri.parse(strategyRequest.getUrl()).buildUpon()
                .appendQueryParameter("ahrandom", UUID.randomUUID().toString().replace("-", "")).build().toString());
        return strategyRequest;
    }
}
