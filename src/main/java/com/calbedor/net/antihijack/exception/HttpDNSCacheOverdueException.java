package com.calbedor.net.antihijack.exception;

/**
 * The strategy can't be made: the only IP at hand comes from the system resolver, the HttpDNS cache having none usable.
 */
public class HttpDNSCacheOverdueException extends MakeStrategyRequestFailException {
}
