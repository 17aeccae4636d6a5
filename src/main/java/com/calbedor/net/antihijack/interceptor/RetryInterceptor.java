package com.calbedor.net.antihijack.interceptor;

/**
 * Called before a request is sent again.
 */
public interface RetryInterceptor {
    InterceptRequest intercept(InterceptRequest request);
}
