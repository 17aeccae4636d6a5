/*
 * Holds app-wide static settings: debug flags, the app id and key, and a tab-separated user-agent
 * string built from the OS and client versions.
 */
package com.calbedor.tvautohome.live;

import com.calbedor.tvautohome.common.AHClientConfig;
import com.calbedor.tvautohome.utils.DeviceHelper;

public class AppConfig {

    public static boolean isMonkey = false;
    public static boolean isDebug = true;

    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Chosen once when the class is initialized, so later changes to isDebug do not change the
     * key.
     */
    public static final String APP_KEY = isDebug ? "YOUR_DEBUG_APP_KEY" : "YOUR_RELEASE_APP_KEY";

    /**
     * The constant AUTOHOMEUA.
     */
    public static final String AUTOHOMEUA = "Android\t" + DeviceHelper.getOSVersion() + "\tautohome\t" + AHClientConfig.getInstance().getAhClientVersion() + "\tAndroid";
}
