package com.calbedor.net.antihijack.exception;

/**
 * The strategy can't be made: HttpDNS is switched off globally or for the request.
 */
public class HttpDNSNotEnabledException extends MakeStrategyRequestFailException {
}
