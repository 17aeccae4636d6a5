/*
 * Stores the agent's per-device values, such as user, session, device and channel ids, as keys of
 * one private preferences file. Every string put goes through commit, so the value is on disk when
 * the call returns. String getters fall back to an empty string, except the channel id, which
 * falls back to "0".
 */
package com.calbedor.ums.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's stored values, in the "ums_agent" preferences. Each put returns the value stored.
 */
public class SharedPrefUtil {

    private static SharedPreferences getPrefs(Context context) {
        // Opens the preferences on every call instead of holding them in a field, so any Context
        // from the same app reaches the same data.
        return context.getSharedPreferences("ums_agent", Context.MODE_PRIVATE);
    }

    private static String putString(Context context, String key, String value) {
        // commit writes synchronously; its boolean result is ignored, so the caller gets the value
        // back even when the write failed.
        getPrefs(context).edit().putString(key, value).commit();
        return value;
    }

    public static String getUserIdentifier(Context context) {
        // An empty string means no user id has been stored yet.
        return getPrefs(context).getString("userid", "");
    }

    public static String putUserIdentifer(Context context, String userId) {
        return putString(context, "userid", userId);
    }

    public static String getUserVars(Context context) {
        return getPrefs(context).getString("uvars", "");
    }

    public static String putUserVars(Context context, String uvars) {
        return putString(context, "uvars", uvars);
    }

    public static String getOutRefUrl(Context context) {
        return getPrefs(context).getString("outrefurl", "");
    }

    public static String putOutRefUrl(Context context, String url) {
        return putString(context, "outrefurl", url);
    }

    public static String getSessionId(Context context) {
        return getPrefs(context).getString("sessionid", "");
    }

    /**
     * Unlike the other string setters, this returns nothing.
     */
    public static void putSessionId(Context context, String sessionId) {
        putString(context, "sessionid", sessionId);
    }

    /**
     * The caller chooses the fallback, so it can tell "never saved" from a real time, e.g. by
     * passing 0 or -1.
     */
    public static long getSessionSaveTime(Context context, long defValue) {
        return getPrefs(context).getLong("sessionsavetime", defValue);
    }

    public static void putSessionSaveTime(Context context, long time) {
        getPrefs(context).edit().putLong("sessionsavetime", time).commit();
    }

    public static String getDeviceId(Context context) {
        return getPrefs(context).getString("deviceid", "");
    }

    public static void putDeviceId(Context context, String deviceId) {
        putString(context, "deviceid", deviceId);
    }

    public static String getSubDeviceId(Context context) {
        return getPrefs(context).getString("subdeviceid", "");
    }

    public static void putSubDeviceId(Context context, String subDeviceId) {
        putString(context, "subdeviceid", subDeviceId);
    }

    /**
     * Nothing in this class writes "isblack", so this stays false until other code sets that key.
     */
    public static boolean getIsBlack(Context context) {
        return getPrefs(context).getBoolean("isblack", false);
    }

    /**
     * "0" until a channel is bound, so CommonUtil.getChannelId falls back to the manifest's.
     */
    public static String getChannelId(Context context) {
        return getPrefs(context).getString("channelid", "0");
    }

    public static String putChannelId(Context context, String channelId) {
        return putString(context, "channelid", channelId);
    }
}
