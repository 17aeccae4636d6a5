package com.calbedor.net.core;

/**
 * Told by the servant whether its parse succeeded; parseOk writes the cache when the result asks
 * for it.
 */
public interface ParseDataCallBack {
    void parseOk(AHBaseServant.ParseResult result);

    void parseFailed();
}
