package com.calbedor.net.img;

/**
 * One attempt at an image request: its own copy of the request, the error it ended with, and the
 * attempt before it.
 */
public abstract class AHImgRequestStrategy {
    private final AHImgRequest mStrategyRequest;
    private AHImgNetworkStack.Error mError = AHImgNetworkStack.Error.NULL;
    private AHImgRequestStrategy mLastStrategy;

    AHImgRequestStrategy(AHImgRequest request) throws MakeStrategyFailException {
        mStrategyRequest = makeStrategyRequest(request);
    }

    abstract AHImgRequest makeStrategyRequest(AHImgRequest request) throws MakeStrategyFailException;

    public abstract String type();

    AHImgRequest strategyRequest() {
        return mStrategyRequest;
    }

    void markStrategyFailed(AHImgNetworkStack.Error error) {
        mError = error;
    }

    public AHImgNetworkStack.Error error() {
        return mError;
    }

    void lastStrategy(AHImgRequestStrategy lastStrategy) {
        mLastStrategy = lastStrategy;
    }
}
