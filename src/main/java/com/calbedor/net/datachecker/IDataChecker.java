package com.calbedor.net.datachecker;

/**
 * Checks a response before it is parsed; a failed check reaches the listener as
 * NET_INVALID_DATA_ERROR with the result's code and message.
 */
public interface IDataChecker {
    CheckerResult checkData(String data);
}
