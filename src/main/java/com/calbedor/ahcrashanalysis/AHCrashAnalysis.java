/*
 * Installs itself as the process-wide default uncaught-exception handler. Each crash becomes
 * stack-trace text that is reported together with the recent page path, MD5 digests of both, the
 * time since init and the current CPU and memory usage. The crash is then handed to the handler
 * that was installed before. init must run before any crash so that the context, the start time
 * and the previous handler are set. The class also holds the traced activity and fragment class
 * names that VisitPathTracer reads, and passes a plugin startup reporter on to
 * PluginStartupManager.
 */
package com.calbedor.ahcrashanalysis;

import android.content.Context;

import com.calbedor.ahcrashanalysis.tracer.VisitPathQueue;
import com.calbedor.ahcrashanalysis.util.DeviceUtil;
import com.calbedor.ahcrashanalysis.util.LogUtil;
import com.calbedor.net.dns.util.MD5Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * crash分析
 * 响应app crash
 * </p>
 */
public class AHCrashAnalysis implements UncaughtExceptionHandler {

    private static final String TAG = "ahcrash";
    private Context mContext;
    private UncaughtExceptionHandler mDefaultCrashHandler;
    private CrashCallback mCrashCallback;
    /**
     * These static lists are shared with VisitPathTracer through the getters. The getters return
     * the live lists, and the setters skip names that are already present.
     */
    private static final List<String> mTraceActivities = new ArrayList<String>();
    private static final List<String> mTraceFragments = new ArrayList<String>();

    /**
     * Set in init. A crash reports crashTime minus this value as the usage time, so init at 1,000
     * ms and a crash at 61,000 ms give 60,000.
     */
    private long mAppStartupTime;

    public static interface CrashCallback {
        public void onCrash(Throwable ex);
    }

    // 单例（双重检测）
    private static volatile AHCrashAnalysis sAHCrashAnalysis = null;

    private AHCrashAnalysis() {

    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created even if several
     * threads make the first call at the same time.
     */
    public static AHCrashAnalysis getInstance() {
        if (sAHCrashAnalysis == null) {
            synchronized (AHCrashAnalysis.class) {
                if (sAHCrashAnalysis == null) {
                    sAHCrashAnalysis = new AHCrashAnalysis();
                }
            }
        }
        return sAHCrashAnalysis;
    }

    public void init(Context context, CrashCallback crashCallback) {
        mContext = context;
        mCrashCallback = crashCallback;
        // The previous handler is saved before this instance replaces it, because the reporting
        // thread passes the crash on to it once the report is done.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mAppStartupTime = System.currentTimeMillis();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        LogUtil.e(TAG, "#catch crash#", ex);
        // The callback runs synchronously on the crashing thread, before the trace text is built.
        if (mCrashCallback != null) {
            LogUtil.i(TAG, "#notify crash callback#");
            mCrashCallback.onCrash(ex);
        }
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            // After the top-level trace, the loop prints each cause's own trace in turn until
            // getCause returns null.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            final String crashInfo = writer.toString();
            printWriter.close();
            writer.close();
            LogUtil.e(TAG, "#crash 2 logsystem#" + "\n" + crashInfo);

            // 在新线程中上报，上报完成后再交给默认handler处理
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // This runs on a fresh thread. Reading the visit path drains VisitPathQueue,
                    // so the path is captured only once per crash.
                    long crashTime = System.currentTimeMillis();
                    String visitPath = VisitPathQueue.getInstance().getVisitPathString();
                    // The argument order must match the eight-parameter signature that
                    // AHCrashInnerLogSystem looks up by reflection.
                    AHCrashInnerLogSystem.getInstance().reportCrashLog(crashInfo,
                            MD5Util.md5(crashInfo),
                            crashTime,
                            visitPath,
                            MD5Util.md5(visitPath), crashTime - mAppStartupTime,
                            DeviceUtil.getCpuUsageRate(),DeviceUtil.getMemUsageRate(mContext));
                    // 交给系统默认的handler继续处理
                    mDefaultCrashHandler.uncaughtException(thread, ex);
                }
            }).start();
        } catch (Exception e) {
            // If building the trace fails, the error is only logged: no reporting thread is
            // started and the previous handler is not called from here.
            LogUtil.e(TAG, null, e);
        }
    }

    public void setCrashCallback(CrashCallback crashCallback) {
        mCrashCallback = crashCallback;
    }

    public void enableDebugLog(boolean enable) {
        // Writes a static LogUtil field, so the setting applies process-wide and not per instance.
        LogUtil.sLogEnable = enable;
    }

    /**
     * 业务自定义需要跟踪的actvity类名（全路径名）
     *
     * @param activities 类名（全路径名）
     */
    public void setTraceActivities(String... activities) {
        // A null array only logs a warning, and names already in the list are not added again.
        if (activities == null) {
            LogUtil.w(TAG, "activities null");
        } else {
            for (String activity : activities) {
                if (!mTraceActivities.contains(activity)) {
                    mTraceActivities.add(activity);
                }
            }
        }
    }

    public List<String> getTraceActivities() {
        return mTraceActivities;
    }

    /**
     * 业务自定义需要跟踪的fragment全路径类名
     *
     * @param fragments fragment[]
     */
    public void setTraceFragments(String... fragments) {
        if (fragments == null) {
            LogUtil.w(TAG, "fragments null");
        } else {
            for (String fragment : fragments) {
                if (!mTraceFragments.contains(fragment)) {
                    mTraceFragments.add(fragment);
                }
            }
        }
    }

    public List<String> getTraceFragments() {
        return mTraceFragments;
    }

    /**
     * 设置插件启动上报器
     *
     * @param pluginStartupReporter 插件启动上报器
     */
    public void setPluginStartupReporter(PluginStartupReporter pluginStartupReporter) {
        // Stores the reporter in the PluginStartupManager singleton, which VisitPathTracer calls
        // on each traced create and resume.
        PluginStartupManager.getInstance().setPluginStartupReporter(pluginStartupReporter);
    }

}
