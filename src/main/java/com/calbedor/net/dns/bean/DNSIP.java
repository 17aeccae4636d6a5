package com.calbedor.net.dns.bean;

/**
 * One IP of a domain. A failed request suspends it for SUSPEND_TIME, and lookups skip it meanwhile.
 * An IP from the system resolver is marked local.
 */
public class DNSIP implements Cloneable {
    public static final long SUSPEND_TIME = 5 * 60 * 1000;

    private String ip;
    private boolean isLocalDNSIP;
    private long suspendedUntil;

    public DNSIP(String ip) {
        this(ip, false);
    }

    public DNSIP(String ip, boolean isLocalDNSIP) {
        this.ip = ip;
        this.isLocalDNSIP = isLocalDNSIP;
    }

    public String getIP() {
        return ip;
    }

    public boolean isLocalDNSIP() {
        return isLocalDNSIP;
    }

    public boolean isSuspended() {
        return System.currentTimeMillis() < suspendedUntil;
    }

    public void markSuspended() {
        suspendedUntil = System.currentTimeMillis() + SUSPEND_TIME;
    }

    @Override
    public DNSIP clone() {
        try {
            return (DNSIP) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
