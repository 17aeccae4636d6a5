/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): reads reply headers.
 */
package com.android.volley.toolbox;

import java.util.Map;

public class HttpHeaderParser {

    /**
     * The charset of the Content-Type header; UTF-8 (the JSON default) when none is given.
     */
    public static String parseCharset(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("content-type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String param : header.getValue().split(";")) {
                        String[] pair = param.trim().split("=", 2);
                        if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0])) {
                            return pair[1].trim();
                        }
                    }
                }
            }
        }
        return "UTF-8";
    }
}
