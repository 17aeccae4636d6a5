/*
 * Reads and writes single values in the app's private preferences file, opening it again through
 * the application instance on each call. Each write uses commit, so it completes before returning
 * and blocks the calling thread meanwhile. Three keys of its own hold the club time offset, a
 * server time stamp and a boot time stamp.
 */
package com.calbedor.tvautohome.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.tvautohome.TVApplication;

/**
 * Static wrappers over the app's preferences file, the one SharedPreferencesHelper uses.
 */
public class SpHelper {
    private static final String CLUB_SUB_TIME_STAMP = "club_sub_time_stamp";
    private static final String SERVER_TIME_STAMP = "server_time_stamp";
    private static final String BOOT_TIME_STAMP = "boot_time_stamp";

    private static SharedPreferences sp() {
        return TVApplication.getInstance().getSharedPreferences(SharedPreferencesHelper.AUTOHOME, Context.MODE_PRIVATE);
    }

    /**
     * Each commit writes synchronously, and the boolean that commit returns is not passed on to
     * the caller.
     */
    public static void commitBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static void commitString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void commitLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    /**
     * The offset in seconds from device time to server time.
     */
    public static long getClubSubTimeStamp(long defValue) {
        return getLong(CLUB_SUB_TIME_STAMP, defValue);
    }

    /**
     * Lets a caller tell a stored offset from the default, since getClubSubTimeStamp returns
     * defValue when the key is absent.
     */
    public static boolean containsClubSubTimeStamp() {
        return sp().contains(CLUB_SUB_TIME_STAMP);
    }

    public static void commitClubSubTimeStamp(long value) {
        commitLong(CLUB_SUB_TIME_STAMP, value);
    }

    public static void setServerTimeStamp(long value) {
        commitLong(SERVER_TIME_STAMP, value);
    }

    public static void setBootTimeStamp(long value) {
        commitLong(BOOT_TIME_STAMP, value);
    }
}
