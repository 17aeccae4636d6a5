package com.calbedor.net.antihijack.exception;

/**
 * The strategy can't be made: no HttpDNS IP is known yet for the host.
 */
public class HttpDNSNotAvailableException extends MakeStrategyRequestFailException {
}
