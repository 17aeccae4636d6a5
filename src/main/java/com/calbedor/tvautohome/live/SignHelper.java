/*
 * Produces the interface signature by handing the parameter pairs to the BlackBox instance for the
 * given context, and defines constants for signature types and for the timestamp and signature
 * parameter keys.
 */
package com.calbedor.tvautohome.live;

import android.content.Context;

import com.calbedor.mainlib.common.util.BlackBox;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 此类提供生成接口签名的方法。
 */
public class SignHelper {

    public static final String TAG = SignHelper.class.getSimpleName();

    public static String getInterfaceSign(List<NameValuePair> paramPairs, Context context) {
        // The signature comes entirely from BlackBox; nothing else in this class feeds into it.
        return BlackBox.getInstance(context).getInterfaceSign(paramPairs);
    }

    private static String sAppKey = null;

    // 默认的签名类型
    public static final int SIGNATURE_TYPE_DEFAULT = 0;
    public static final int SIGNATURE_TYPE_VIDEO_PLATFORM = 1;
    public static final int SIGNATURE_TYPE_VIOLATION_PLATFORM = 2;
    public static final int SIGNATURE_TYPE_CLUB_PUBLISH_PRICE_PLATFORM = 3;

    public static final String KEY_TIMESTAMP = "_timestamp";

    public static final String KEY_SIGN = "_sign";

}
