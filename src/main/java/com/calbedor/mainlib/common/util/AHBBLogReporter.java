/*
 * Forwards plugin-container error reports to AHLogSystemGetter.reportErrorLog, pairing the fixed
 * system type 135000 with the caller's error type and message.
 */
package com.calbedor.mainlib.common.util;

import android.util.Log;

import com.calbedor.net.antihijack.AHLogSystemGetter;

class AHBBLogReporter {

    public static class IncrementalUpdateLog {
        public static final int TYPE_BLACKBOX_REPORTERROR_SO_LOADER_FAILED = 135001;

        public static final String MSG_BLACKBOX_REPORTERROR_SO_LOADER_FAILED = "loader libblackbox.so failed";
    }

    private static String TAG = "BlackBoxReporter";

    public static void reportPluginContainerLog(int errorType, String errorMsg) {
        int pluginContainerType = 135000;//插件容器系统BlackBox
        reportAHSystemLog(pluginContainerType, errorType, errorMsg);
    }

    /**
     * Only the system type, error type and message are filled in; the other arguments are null, 0
     * or "". Any exception is logged rather than thrown, so a report never fails its caller.
     */
    public static void reportAHSystemLog(int systemType, int errorType, String errorMsg) {
        try {
            AHLogSystemGetter.reportErrorLog(null, null, null, 0, null, null, systemType, errorType, errorMsg, "");
        } catch (Exception ex) {
            Log.e(TAG, null, ex);
        }
    }
}
