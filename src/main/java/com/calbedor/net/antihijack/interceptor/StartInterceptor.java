package com.calbedor.net.antihijack.interceptor;

/**
 * Called before a request is first sent.
 */
public interface StartInterceptor {
    InterceptRequest intercept(InterceptRequest request);
}
