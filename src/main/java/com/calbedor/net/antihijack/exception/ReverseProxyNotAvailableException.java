package com.calbedor.net.antihijack.exception;

/**
 * The strategy can't be made: the reverse proxy is switched off or no proxy is usable.
 */
public class ReverseProxyNotAvailableException extends MakeStrategyRequestFailException {
}
