package com.calbedor.ums.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Now as the records carry it, e.g. "2017-03-01 12:30:05".
     */
    public static String getPostFormatTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Now as it goes into a session id, e.g. "20170301123005".
     */
    public static String getSessionFormatTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
