/*
 * Holds process-wide network library settings in one lazily created instance, and mostly forwards
 * them to other singletons or static config. DNS switches and timings go to DNSConfigs, proxy
 * lists and recovery time go to ProxyManager, the anti-hijack switch goes to AntiHijackConfigs,
 * and log flags go to L and LogUtil. It keeps only the Context and a request monitor itself. init
 * stores the Context and starts DNSManager, and release calls DNSManager's release. Setters take
 * effect on the shared targets at once and are not synchronized here.
 */
package com.calbedor.net;

import android.content.Context;

import com.calbedor.net.antihijack.AntiHijackConfigs;
import com.calbedor.net.cache.db.AHNetDBManager;
import com.calbedor.net.dns.DNSConfigs;
import com.calbedor.net.dns.DNSManager;
import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.net.proxy.ProxyConfigs;
import com.calbedor.net.proxy.ProxyManager;
import com.calbedor.net.tools.L;

public class AHNetConfigs {

    public final static String TAG_AHNET = "ahnet";

    public static interface OnDataIsNullListener {
        Context onContextIs();
    }

    /**
     * Public and non-final, so code can read it directly, but it is null until getInstance first
     * runs.
     */
    public static AHNetConfigs instance;

    private Context mContext;
    private OverallRequestMonitor mOverallRequestMonitor;
    private OnDataIsNullListener mListener;

    private AHNetConfigs() {
    }

    /**
     * Only creation is guarded by the class lock; every later call returns the same instance.
     */
    public static AHNetConfigs getInstance() {
        synchronized (AHNetConfigs.class) {
            if (instance == null) {
                instance = new AHNetConfigs();
            }
        }
        return instance;
    }

    /**
     * 该方法类似于init(Context)接口，但只保存Context
     *
     */
    @Deprecated
    public void regist(Context ctx) {
        // Unlike init, this does not start DNSManager.
        mContext = ctx;
    }

    /**
     * 获取设置的Context
     *
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 创建存储关键字的表
     *
     * @param tableNames varargs(Strings that is table name)
     */
    public void initKeyCacheTables(String... tableNames) {

        // A null array is skipped, and each name creates its table only if none exists, so
        // repeated calls with the same name do not recreate a table.
        if (tableNames != null) {
            for (String table : tableNames) {
                AHNetDBManager.createKeyWordTableIfNotExist(table);
            }
        }
    }

    /**
     * 打印运行时的Log
     *
     * <br>可在具体项目的Application中进行调用
     *
     */
    public void enableRuntimeLog(boolean enable) {
        L.runtimeLogEnable = enable;
    }

    /**
     * 打印Debug时的Log
     *
     * <br>可在具体项目的Application中进行调用
     *
     */
    public void enableDebugLog(boolean enable) {
        // One switch drives both the library logger and the DNS LogUtil logger, so this method
        // cannot toggle them separately.
        L.debugLogEnable = enable;
        LogUtil.sLogEnable = enable;
    }

    /**
     * 是否打印网络日志到文件
     */
    public void enableFileLog(boolean enable) {
        L.runtimeFileLog = enable;
    }

    /**
     * package-info - 网络库初始化方法
     *
     */
    public void init(Context ctx) {
        // The Context is kept here so getContext returns it, and it is then passed to DNSManager
        // for its own setup.
        mContext = ctx;
        DNSManager.getInstance().init(ctx);
    }

    /**
     * package-info - 网络库注销资源方法
     *
     */
    public void release() {
        DNSManager.getInstance().release();
    }

    /**
     * 设置防劫持开关
     *
     */
    public void setAntiHijackEnable(boolean enable) {
        // Writes the same value through both AntiHijackConfigs setters, so its two flags agree
        // after this call.
        AntiHijackConfigs.getInstance().setEnableAntiHijack(enable);
        AntiHijackConfigs.getInstance().setAntiHijackEnable(enable);
    }

    /**
     * package-info - 设置DNS开关
     *
     */
    public void setHttpDNSEnable(boolean enable) {
        DNSConfigs.setDNSEnable(enable);
    }

    /**
     * package-info - 设置需要预加载HttpDNS的域名
     *
     */
    public void setHttpDNSPreloadDomains(String... domains) {
        DNSConfigs.setPreloadDomains(domains);
    }

    /**
     * package-info - 设置解析过的域名缓存自动刷新时间
     *
     */
    public void setHttpDNSCacheAutoRefreshTime(long cacheAutoRefreshTime) {
        // The auto-refresh time is stored as DNSConfigs' global domain valid time, while the
        // overdue time below goes to its narrow domain valid time.
        DNSConfigs.setGlobalDomainValidTime(cacheAutoRefreshTime);
    }

    /**
     * package-info - 设置解析过的域名缓存过期时间
     *
     */
    public void setHttpDNSCacheOverdueTime(long cacheOverdueTime) {
        DNSConfigs.setNarrowDomainValidTime(cacheOverdueTime);
    }

    /**
     * 设置反向代理开关
     */
    public void setReverseProxyEnable(boolean reverseProxyEnable) {
        ProxyConfigs.setProxyEnable(reverseProxyEnable);
    }

    /**
     * 设置代理恢复正常的时间
     */
    public void setProxyRecoverTime(long recoverTime) {
        ProxyManager.getInstance().setProxyRecoverTime(recoverTime);
    }

    /**
     * 设置反向代理,  代理IP:Port  可以设置多个
     */
    public void setReverseProxys(String... reverseProxy) {
        ProxyManager.getInstance().initProxys(reverseProxy);
    }

    /**
     * 设置反向代理,  代理IP:Port  可以设置多个
     * <p/>
     *
     * @param recoverTime 恢复时间
     */
    public void setReverseProxys(long recoverTime, String... reverseProxy) {
        // The proxy list is set first and the recovery time second; both go to the same
        // ProxyManager instance.
        setReverseProxys(reverseProxy);
        setProxyRecoverTime(recoverTime);
    }

    /**
     * package-info - 设置汇总所有请求的监听
     *
     */
    public void setOverallRequestMonitor(OverallRequestMonitor monitor) {
        // Only stored here; null is accepted and is then what the getter returns.
        mOverallRequestMonitor = monitor;
    }

    /**
     * package-info - 获取设置的汇总所有请求的监听
     *
     */
    public OverallRequestMonitor getOverallRequestMonitor() {
        return mOverallRequestMonitor;
    }
}
