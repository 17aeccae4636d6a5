package com.calbedor.net.dns.query;

import com.calbedor.net.dns.bean.DNSDomain;

public interface QueryEngine {
    /**
     * Blocks until the domain's IPs are known; null when the query fails.
     */
    DNSDomain queryIP(String domain);
}
