/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): sends one request.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {
    /**
     * Sends the request as it is (URL, headers, body, timeouts) with the extra headers, if any.
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}
