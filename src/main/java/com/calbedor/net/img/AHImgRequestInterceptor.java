package com.calbedor.net.img;

/**
 * May change an image request's URL and headers, or cancel it, before it is sent.
 */
public interface AHImgRequestInterceptor {
    AHImgInterceptRequest intercept(AHImgInterceptRequest request);
}
