package com.calbedor.net.dns.query;

import com.calbedor.net.dns.bean.DNSDomain;

/**
 * Asks the HttpDNS service (QueryEngineImpl) for a domain's IPs.
 */
public class QueryManager {
    private static final QueryManager sInstance = new QueryManager();
    private final QueryEngine mEngine = new QueryEngineImpl();

    public static QueryManager getInstance() {
        return sInstance;
    }

    public DNSDomain queryIP(String domain) {
        return mEngine.queryIP(domain);
    }
}
