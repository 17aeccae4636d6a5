/*
 * Holds the configured proxies and the recover time a suspension lasts; initProxys swaps in a
 * fresh list, and getValidProxy walks whichever list is current.
 */
package com.calbedor.net.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The configured reverse proxies, tried in the order given.
 */
public class ProxyManager {
    private static final ProxyManager sInstance = new ProxyManager();
    /**
     * Replaced whole rather than changed in place, so a getValidProxy loop already running keeps
     * iterating the old list.
     */
    private volatile List<Proxy> mProxys = new ArrayList<Proxy>();
    /**
     * Default recover time is 5 * 60 * 1000 ms, that is five minutes.
     */
    private volatile long mProxyRecoverTime = 5 * 60 * 1000;

    public static ProxyManager getInstance() {
        return sInstance;
    }

    public void initProxys(String... proxys) {
        List<Proxy> list = new ArrayList<Proxy>();
        // A null argument gives an empty list, after which getValidProxy returns null.
        if (proxys != null) {
            for (String proxy : proxys) {
                list.add(new Proxy(proxy));
            }
        }
        mProxys = list;
    }

    public long getProxyRecoverTime() {
        return mProxyRecoverTime;
    }

    public void setProxyRecoverTime(long recoverTime) {
        mProxyRecoverTime = recoverTime;
    }

    /**
     * The first proxy not suspended, or null.
     */
    public Proxy getValidProxy() {
        for (Proxy proxy : mProxys) {
            if (!proxy.isSuspended()) {
                return proxy;
            }
        }
        return null;
    }
}
