/*
 * Reads facts about this app from the package manager and the system: external storage state,
 * manifest meta-data, version name and the top activity. The lookups catch their own exceptions
 * and fall back to null or "".
 */
package com.calbedor.ums.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

public class PackageUtil {

    public static boolean checkExternalWritable(Context context) {
        // MEDIA_MOUNTED means mounted with read and write access; a read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The manifest's meta-data UMS_APPKEY, or null.
     */
    public static String getAppKeyFromMeta(Context context) {
        return getMetaData(context, "UMS_APPKEY");
    }

    /**
     * The manifest's meta-data UMENG_CHANNEL (the app's channel), or null.
     */
    public static String getChannelIdFromMeta(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all.
            Object value = metaData == null ? null : metaData.get(key);
            // toString gives text for non-string values too: a manifest value of 123 is stored as
            // an Integer and comes back as "123".
            return value == null ? null : value.toString();
        } catch (Exception e) {
            LogUtil.printError("UMS_PackageUtil_getMetaData", "Exception: " + e.getMessage(), e);
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.printError("UMS_PackageUtil_getAppVersion", "Exception: " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * The class name of the activity on top of this app's task, or "".
     */
    @SuppressWarnings("deprecation")
    public static String getActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // An empty task list makes get(0) throw, and the catch turns that into "".
            return am.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {
            return "";
        }
    }
}
