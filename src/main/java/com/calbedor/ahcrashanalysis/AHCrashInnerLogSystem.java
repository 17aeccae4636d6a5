/*
 * Forwards crash reports to an optional log system that is looked up by class name through
 * reflection, so this code has no compile-time dependency on it. The singleton's constructor
 * resolves the class and its static getInstance result once. reportCrashLog looks up the
 * eight-parameter method on each call and invokes it. Every failure is logged and swallowed.
 */
package com.calbedor.ahcrashanalysis;

import com.calbedor.ahcrashanalysis.util.LogUtil;

import java.lang.reflect.Method;

/**
 * <p>
 * 内部log system
 * 通过反射调用log system，log system不存在时仅打印日志
 * </p>
 */
public class AHCrashInnerLogSystem {

    private static final String TAG = "AHCrashInnerLogSystem";
    private Class<?> mLogSystemClass;
    private Object mLogSystemInstance;

    // 单例（双重检测）
    private volatile static AHCrashInnerLogSystem sAHCrashInnerLogSystem = null;

    private AHCrashInnerLogSystem() {
        // init a log system instance
        initLogSystemInstance();
    }

    public static AHCrashInnerLogSystem getInstance() {
        if (sAHCrashInnerLogSystem == null) {
            synchronized (AHCrashInnerLogSystem.class) {
                if (sAHCrashInnerLogSystem == null) {
                    sAHCrashInnerLogSystem = new AHCrashInnerLogSystem();
                }
            }
        }
        return sAHCrashInnerLogSystem;
    }

    @SuppressWarnings("rawtypes")
    private void initLogSystemInstance() {
        try {
            // init a log system instance
            mLogSystemClass = Class.forName("com.miravex.autohome.logsystem.AHLogSystem");
            Method getInstanceMethod = mLogSystemClass.getDeclaredMethod("getInstance");
            // setAccessible lets the lookup succeed even when getInstance is not public.
            getInstanceMethod.setAccessible(true);
            mLogSystemInstance = getInstanceMethod.invoke(null);
        } catch (Exception e) {
            LogUtil.e(TAG, null, e);
        }
    }

    @SuppressWarnings("rawtypes")
    public void reportCrashLog(final String crashInfo, final String crashInfoMd5, final long crashTime,
                               final String visitPath, final String visitPathMd5, final long appUsageTime,
                               final float cpuUsageRate, final float memUsageRate) {
        // Two separate checks: the class can be found while getInstance fails, which leaves only
        // the instance null.
        if (mLogSystemClass == null) {
            LogUtil.e(TAG, "logsystem class null");
        } else if (mLogSystemInstance == null) {
            LogUtil.e(TAG, "logsystem instance null");
        } else {
            try {
                // The parameter types must match exactly, with primitive long and float. A
                // signature that differs causes NoSuchMethodException, which is logged.
                Method reportCrashLogMethod = mLogSystemClass.getDeclaredMethod("reportCrashLog",
                        new Class[]{String.class, String.class, long.class, String.class, String.class, long.class, float.class,
                                float.class});
                reportCrashLogMethod.setAccessible(true);
                reportCrashLogMethod.invoke(mLogSystemInstance, new Object[]{crashInfo, crashInfoMd5, crashTime, visitPath,
                        visitPathMd5, appUsageTime, cpuUsageRate, memUsageRate});
            } catch (Exception e) {
                LogUtil.e(TAG, null, e);
            }
        }
    }

}
