/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): a reply as HttpStack
 * returns it, its body still a stream.
 */
package com.android.volley.toolbox;

import java.io.InputStream;
import java.util.Map;

public class HttpResponse {
    private final int mCode;
    private final Map<String, String> mHeaders;
    private final InputStream mContent;
    private final long mContentLength;
    private final String mContentEncoding;
    private final APMRecord mAPMRecord;

    public HttpResponse(int code, Map<String, String> headers, InputStream content, long contentLength,
                        String contentEncoding, APMRecord apmRecord) {
        mCode = code;
        mHeaders = headers;
        mContent = content;
        mContentLength = contentLength;
        mContentEncoding = contentEncoding;
        mAPMRecord = apmRecord;
    }

    public int getCode() { return mCode; }
    public Map<String, String> getHeaders() { return mHeaders; }
    public InputStream getContent() { return mContent; }
    public long getContentLength() { return mContentLength; }
    public String getContentEncoding() { return mContentEncoding; }
    public APMRecord getAPMRecord() { return mAPMRecord; }
}
