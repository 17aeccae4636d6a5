package com.calbedor.net.antihijack;

/**
 * Global anti-hijack switches. The response checks run only while both the module switch and the
 * check switch are on (AHNetConfigs.setAntiHijackEnable sets both); performance and error logs go
 * to the log system.
 */
public class AntiHijackConfigs {
    private static final AntiHijackConfigs sInstance = new AntiHijackConfigs();
    private volatile boolean mEnableAntiHijack = true;
    private volatile boolean mAntiHijackEnable = true;

    public static AntiHijackConfigs getInstance() {
        return sInstance;
    }

    public void setEnableAntiHijack(boolean enable) {
        mEnableAntiHijack = enable;
    }

    public void setAntiHijackEnable(boolean enable) {
        mAntiHijackEnable = enable;
    }

    public boolean isAntiHijackEnable() {
        return mEnableAntiHijack && mAntiHijackEnable;
    }

    public boolean isReportPerformanceLogEnable() {
        return mEnableAntiHijack;
    }

    public boolean isReportErrorLogEnable() {
        return mEnableAntiHijack;
    }
}
