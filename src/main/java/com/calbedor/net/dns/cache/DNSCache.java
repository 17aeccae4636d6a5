/*
 * Keeps the known domains in memory, keyed by domain name: init loads a whole set at once, and the
 * other methods read, add, replace or remove one entry at a time.
 */
package com.calbedor.net.dns.cache;

import com.calbedor.net.dns.bean.DNSDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The domains in memory, safe to use from the query threads and the request threads at once.
 */
public class DNSCache {
    private final Map<String, DNSDomain> mDomains = new ConcurrentHashMap<String, DNSDomain>();

    public void init(Map<String, DNSDomain> domains) {
        mDomains.clear();
        mDomains.putAll(domains);
    }

    public List<String> getDomainList() {
        return new ArrayList<String>(mDomains.keySet());
    }

    public DNSDomain getDNSDomain(String domain) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key; a name that
        // is not in the map also gives null.
        return domain == null ? null : mDomains.get(domain);
    }

    public void addOrUpdateDNSDomain(DNSDomain domain) {
        mDomains.put(domain.getDomain(), domain);
    }

    public void removeDNSDomain(String domain) {
        mDomains.remove(domain);
    }
}
