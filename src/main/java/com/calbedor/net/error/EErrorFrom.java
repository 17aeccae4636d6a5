package com.calbedor.net.error;

/**
 * Which pass of a request failed: the network pass or the cache pass.
 */
public enum EErrorFrom {
    NET_ERROR, CACHE_ERROR
}
