package com.calbedor.net.dns.bean;

import java.util.List;

/**
 * A domain with its IPs. Null IPs mark a domain whose query is still running.
 */
public class DNSDomain {
    private String domain;
    private List<DNSIP> ips;
    private long lastUpdateTime;

    public DNSDomain(String domain, List<DNSIP> ips) {
        this(domain, ips, System.currentTimeMillis());
    }

    public DNSDomain(String domain, List<DNSIP> ips, long lastUpdateTime) {
        this.domain = domain;
        this.ips = ips;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getDomain() {
        return domain;
    }

    public List<DNSIP> getIps() {
        return ips;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
