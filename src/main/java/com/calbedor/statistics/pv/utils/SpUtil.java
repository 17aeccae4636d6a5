/*
 * Stores two string values, a sync timestamp and an app version, in one private shared-preferences
 * file. The preferences handle is opened once in the static initializer from PvCore's application
 * context. That context must therefore be available before any member of this class is first
 * touched. Every write uses commit, which saves synchronously before returning.
 */
package com.calbedor.statistics.pv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.statistics.pv.PvConfig;
import com.calbedor.statistics.pv.PvCore;

public class SpUtil {

    private static SharedPreferences mySharedPreferences = null;

    static {
        mySharedPreferences = PvCore.getApplicationContext().getSharedPreferences("auto_pv", Context.MODE_PRIVATE);//私有数据
    }

    //同步数据：服务器的时间
    public static final String SyncData_Timestamp = "SyncData_Timestamp";

    public static String getSyncData_Timestamp() {
        // Falls back to PvConfig's default timestamp when nothing has been stored, or after
        // removeSyncData_Timestamp has run.
        return mySharedPreferences.getString(SyncData_Timestamp, PvConfig.Default_TimeStamp);
    }

    public static void setSyncData_Timestamp(String timestamp) {
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putString(SyncData_Timestamp, timestamp);
        editorShow.commit();
    }

    public static void removeSyncData_Timestamp() {
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.remove(SyncData_Timestamp);
        editorShow.commit();
    }

    //app版本号
    public static final String SyncData_AppVersion = "SyncData_AppVersion";

    public static String getSyncData_AppVersion() {
        // An empty string means no version has been saved yet.
        return mySharedPreferences.getString(SyncData_AppVersion, "");
    }

    public static void setSyncData_AppVersion(String appVersion) {
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putString(SyncData_AppVersion, appVersion);
        editorShow.commit();
    }

}
