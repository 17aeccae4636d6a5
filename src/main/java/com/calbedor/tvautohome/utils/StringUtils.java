package com.calbedor.tvautohome.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on: 75 gives "01:15", 3675 gives "01:01:15".
     */
    public static String formatTimeStr(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
