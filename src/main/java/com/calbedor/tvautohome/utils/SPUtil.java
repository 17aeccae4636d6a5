package com.calbedor.tvautohome.utils;

import com.calbedor.tvautohome.common.SpHelper;

/**
 * The navigation's stored lists and its merge flags, kept through SpHelper.
 */
public class SPUtil {
    private static final String NEED_MERGE_NAVIGATION = "need_merge_navigation_";

    public static void commitString(String key, String value) {
        SpHelper.commitString(key, value);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getString(String key) {
        return SpHelper.getString(key, null);
    }

    public static void setNeedMergeNavigationFromConstants(String md5, boolean need) {
        SpHelper.commitString(NEED_MERGE_NAVIGATION + md5, String.valueOf(need));
    }

    /**
     * True for a bundled list not seen before, so it is merged once.
     */
    public static boolean isNeedMergeNavigationFromConstants(String md5) {
        return !"false".equals(SpHelper.getString(NEED_MERGE_NAVIGATION + md5, "true"));
    }
}
