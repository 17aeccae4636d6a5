/*
 * Static settings for page-view rule syncing (app id, platform, version, endpoint and default
 * package name), plus a debug switch held on a lazily created singleton.
 */
package com.calbedor.statistics.pv;

public class PvConfig {

    /**
     * APP_ID, PLATFORM and APP_VERSION are sent as query parameters on every rule request that
     * PvCore makes.
     */
    public static final String APP_ID = "1";

    public static final String APP_VERSION = "7.6.0";

    public static final String PLATFORM = "2";

    /**
     * 默认包名
     */
    public static String mDefaultPackageName = "com.miravex.autohome";

    /**
     * 配置接口地址
     */
    public static String URL = "http://pv.example/common/pv/pvList";

    /**
     * 默认增量同步时的timestamp
     */
    public static String Default_TimeStamp = "1481878906362";

    /**
     * 是否数据模型--灌溉模式 为true 则每次从网络获取数据，默认false
     */
    public static boolean IsIrrigationDataModel = false;

    /**
     * Instance field, so the flag lives on the single shared PvConfig returned by getInstance.
     */
    private boolean isDebug =false;

    public static  PvConfig getInstance() {
        return PvConfigInstance.mPvConfig;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    };

    /** 	通过类的加载机制来实现单例模式  **/
    private static class PvConfigInstance {
        /**
         * Built when the holder class is first loaded, which happens on the first getInstance
         * call; JVM class initialization ensures only one instance is created.
         */
        private static final PvConfig mPvConfig = new PvConfig();
    }
}
