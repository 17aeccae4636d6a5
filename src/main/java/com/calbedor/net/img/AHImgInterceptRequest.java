package com.calbedor.net.img;

import java.util.ArrayList;
import java.util.List;

/**
 * What an interceptor sees of an image request: the URL and headers it may change, and cancel().
 */
public class AHImgInterceptRequest {
    private String url;
    private final List<AHImgHeader> headers = new ArrayList<>();
    private boolean canceled;

    public String url() { return url; }
    public AHImgInterceptRequest url(String url) { this.url = url; return this; }
    public List<AHImgHeader> headers() { return headers; }
    public AHImgInterceptRequest header(AHImgHeader header) { headers.add(header); return this; }
    public boolean canceled() { return canceled; }
    public void cancel() { canceled = true; }
}
