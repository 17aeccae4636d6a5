/*
 * Base for request strategies: the constructor has the subclass build its own request through
 * makeStrategyRequest and stamps that request's start time. Strategies can be linked backwards
 * through a previous reference, and the recorded ErrorType starts as NULL.
 */
package com.calbedor.net.antihijack.strategy.common;

import com.android.volley.Request;
import com.calbedor.net.antihijack.engine.AntiHijackEngine;
import com.calbedor.net.antihijack.exception.MakeStrategyRequestFailException;

public abstract class AntiHijackStrategy {
    private Request<?> mStrategyRequest;
    private AntiHijackStrategy mPreviousStrategy;
    private AntiHijackEngine.ErrorType mErrorType=AntiHijackEngine.ErrorType.NULL;
    public AntiHijackStrategy(Request<?> request) throws MakeStrategyRequestFailException {
        // Runs the subclass override before the subclass constructor body; if it throws, no
        // strategy is created, and a null return fails on the next line.
        this.mStrategyRequest = makeStrategyRequest(request);
        this.mStrategyRequest.setRequestStartTime(System.currentTimeMillis());
    }

    public Request<?> getStrategyRequest() {
        return mStrategyRequest;
    }

    public void setPreviousStrategy(AntiHijackStrategy strategy) {
        this.mPreviousStrategy = strategy;
    }

    public AntiHijackStrategy getPreviousStrategy() {
        return mPreviousStrategy;
    }

    public abstract String getType();

    public abstract Request<?> makeStrategyRequest(Request<?> request) throws MakeStrategyRequestFailException;

    public void markStrategyFailed(AntiHijackEngine.ErrorType errorType) {
        this.mErrorType=errorType;
    }

    public AntiHijackEngine.ErrorType getErrorType() {
        return mErrorType;
    }

}
