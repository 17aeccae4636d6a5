package com.calbedor.net.img;

/**
 * Intercepts an image request before it is first sent.
 */
public interface StartRequestInterceptor extends AHImgRequestInterceptor {
}
