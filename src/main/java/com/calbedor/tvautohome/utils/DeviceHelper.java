package com.calbedor.tvautohome.utils;

import android.content.Context;
import android.os.Build;

import com.calbedor.ums.common.CommonUtil;

/**
 * Provides info about the device.
 */
public class DeviceHelper {

    /**
     * Gets the Operation System version.
     *
     * @return version
     */
    public static String getOSVersion() {
        // This is the release string, not the numeric API level.
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the IMEI.
     *
     * @param context Context
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        // The value is returned exactly as CommonUtil.getDeviceID gives it, with no null check or
        // caching here.
        return CommonUtil.getDeviceID(context);
    }
}
