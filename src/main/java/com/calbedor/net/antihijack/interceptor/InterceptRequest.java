package com.calbedor.net.antihijack.interceptor;

import java.util.Map;

/**
 * What an interceptor sees of the request about to be sent: it may change the URL (same scheme
 * and host) and the headers (Host and reqid kept), or cancel it.
 */
public class InterceptRequest {
    private String url;
    private Map<String, String> headers;
    private boolean async;
    private boolean cancled;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Map<String, String> getHeaders() { return headers; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }

    /** True for a background retry that the engine sends on its own. */
    public void setAsync(boolean async) { this.async = async; }
    public boolean isCancled() { return cancled; }
    public void cancel() { cancled = true; }
}
