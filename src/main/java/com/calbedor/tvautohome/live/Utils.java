package com.calbedor.tvautohome.live;

import android.content.Context;
import android.os.Build;

import com.calbedor.net.dns.util.NetUtil;

/**
 * What the live player's reconnect asks of the device.
 */
public class Utils {

    /**
     * The live view draws on a TextureView, which the system has from API 14 on.
     */
    public static boolean isLiveStreamingAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }
}
