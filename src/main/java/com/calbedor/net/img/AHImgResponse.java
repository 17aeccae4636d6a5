/*
 * Mutable holder that the image stack fills through chained setters, each returning this, and that
 * callers read through same-named getters.
 */
package com.calbedor.net.img;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply to an image request: status, headers and body stream, the address and proxy connected
 * through, or the IOException that ended it. An abandoned request gives an empty one (code 0).
 */
public class AHImgResponse {
    /**
     * Null unless the attempt ended with an IOException.
     */
    private IOException exception;
    private String host;
    /**
     * Port and proxyPort are held as strings, so a caller that needs a number must parse them.
     */
    private String port;
    private String protocol;
    private String proxyName;
    private String proxyPort;
    /**
     * The HTTP status; 0 is both the default and what an abandoned request carries.
     */
    private int code;
    /**
     * header() appends, so adding the same key twice keeps both entries, and headers() hands out
     * this live list rather than a copy.
     */
    private final List<AHImgHeader> headers = new ArrayList<>();
    /**
     * This class never reads or closes the stream; it only stores the reference it is given.
     */
    private InputStream stream;
    /**
     * Defaults to 0 when never set, which cannot be told apart from an empty body.
     */
    private long streamLength;

    public IOException exception() { return exception; }
    public AHImgResponse exception(IOException exception) { this.exception = exception; return this; }
    public String host() { return host; }
    public AHImgResponse host(String host) { this.host = host; return this; }
    public String port() { return port; }
    public AHImgResponse port(String port) { this.port = port; return this; }
    public String protocol() { return protocol; }
    public AHImgResponse protocol(String protocol) { this.protocol = protocol; return this; }
    public String proxyName() { return proxyName; }
    public AHImgResponse proxyName(String proxyName) { this.proxyName = proxyName; return this; }
    public String proxyPort() { return proxyPort; }
    public AHImgResponse proxyPort(String proxyPort) { this.proxyPort = proxyPort; return this; }
    public int code() { return code; }
    public AHImgResponse code(int code) { this.code = code; return this; }
    public List<AHImgHeader> headers() { return headers; }
    public AHImgResponse header(AHImgHeader header) { headers.add(header); return this; }
    public InputStream stream() { return stream; }
    public AHImgResponse stream(InputStream stream) { this.stream = stream; return this; }
    public long streamLength() { return streamLength; }
    public AHImgResponse streamLength(long streamLength) { this.streamLength = streamLength; return this; }
}
