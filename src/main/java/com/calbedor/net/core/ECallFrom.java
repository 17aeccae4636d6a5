package com.calbedor.net.core;

/**
 * Which pass of a request calls AHRequest.onStart/onFinish: the cache dispatcher or Volley.
 */
public enum ECallFrom {
    FromNet, FromCache
}
