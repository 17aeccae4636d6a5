package com.calbedor.net.img;

/**
 * A strategy could not make its request (HttpDNS has no IP for the host).
 */
public class MakeStrategyFailException extends Exception {
}
