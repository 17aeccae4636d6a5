/*
 * Splits the query part of a URL into a map of URL-decoded name/value pairs.
 */
package com.calbedor.ums.common;

import java.net.URLDecoder;
import java.util.HashMap;

public class UrlUtil {

    /**
     * The query parameters of an H5 statistics URL, decoded; null when it has no query.
     */
    public static HashMap<String, String> parseH5Url(String url) {
        // A null URL or one with no '?' gives -1 here, so the method returns null rather than an
        // empty map.
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs with no '=' or with an empty name, e.g. "?a=1&b&=2" gives only
            // {a=1}.
            if (eq > 0) {
                try {
                    // A repeated name keeps its last value; a pair that fails to decode is logged
                    // and skipped while the rest are kept.
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    LogUtil.printError("UMS_UrlUtil_parseH5Url", "Exception: " + e.getMessage(), e);
                }
            }
        }
        return params;
    }
}
