package com.calbedor.net.proxy;

/**
 * One reverse proxy. A failed request suspends it until the recover time has passed.
 */
public class Proxy {
    private final String mProxy;
    private volatile long mSuspendedUntil;

    public Proxy(String proxy) {
        mProxy = proxy;
    }

    /**
     * The proxy's host or IP as configured.
     */
    public String getProxy() {
        return mProxy;
    }

    public boolean isSuspended() {
        return System.currentTimeMillis() < mSuspendedUntil;
    }

    public void markSuspended() {
        mSuspendedUntil = System.currentTimeMillis() + ProxyManager.getInstance().getProxyRecoverTime();
    }
}
