package com.calbedor.net.antihijack.exception;

/**
 * A strategy could not make its request; the engine then tries the next kind of strategy.
 */
public class MakeStrategyRequestFailException extends Exception {
}
