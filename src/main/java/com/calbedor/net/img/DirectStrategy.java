/*
 * The plain attempt: its strategy request is an unchanged clone of the request, so building it
 * never throws MakeStrategyFailException.
 */
package com.calbedor.net.img;

/**
 * Sends the image request as it is.
 */
public class DirectStrategy extends AHImgRequestStrategy {

    public DirectStrategy(AHImgRequest request) throws MakeStrategyFailException {
        super(request);
    }

    @Override
    AHImgRequest makeStrategyRequest(AHImgRequest request) {
        return request.clone();
    }

    @Override
    public String type() {
        return "DIRECT";
    }
}
