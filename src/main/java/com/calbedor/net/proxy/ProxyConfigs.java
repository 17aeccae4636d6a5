package com.calbedor.net.proxy;

/**
 * The reverse-proxy switch, and the mark that sends every GET through the proxy for the proxy
 * recover time after a response failed its hash check.
 */
public class ProxyConfigs {
    private static volatile boolean sProxyEnable = true;
    private static volatile long sAlwaysUseProxyUntil;

    public static boolean isProxyEnable() {
        return sProxyEnable;
    }

    public static void setProxyEnable(boolean enable) {
        sProxyEnable = enable;
    }

    public static boolean isAlwaysUseProxy() {
        return System.currentTimeMillis() < sAlwaysUseProxyUntil;
    }

    public static void markAlwaysUseProxy() {
        sAlwaysUseProxyUntil = System.currentTimeMillis() + ProxyManager.getInstance().getProxyRecoverTime();
    }
}
