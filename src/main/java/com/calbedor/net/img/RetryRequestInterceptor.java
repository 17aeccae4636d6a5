package com.calbedor.net.img;

/**
 * Intercepts an image request before it is sent again.
 */
public interface RetryRequestInterceptor extends AHImgRequestInterceptor {
}
