/*
 * Holds process-wide, mutable client settings: a debug flag, client and server version strings, a
 * packaging time string and several deprecated fields. The single instance is built when
 * getInstance first loads the nested holder class, and the JVM's class initialization runs this
 * only once. The accessors are plain getters and setters without synchronization.
 */
package com.calbedor.tvautohome.common;

import android.os.Build;

public class AHClientConfig {
    private boolean isDebug = true;//是否调试
    @Deprecated
    private boolean isActivityAPK = false;//是否活动包，false：stable，true：activity

    @Deprecated
    private String activityID = "1534";//活动包ID

    private String ahClientVersion = "7.6.0";//汽车之家版本号
    /**
     * Copied from ahClientVersion when the instance is built; later setAhClientVersion calls do
     * not update it.
     */
    private String ahClientServerVersion = ahClientVersion; // 与客户端版本同步

    /**
     * Built once at class initialization from the device model, the OS release, a fixed name and
     * the client version, separated by tabs; a version set afterward is not reflected here.
     */
    public final static String DEVICE_NAME = Build.MODEL + "\t" + Build.VERSION.RELEASE + "\tautohome\t" + AHClientConfig.getInstance().getAhClientVersion();//{手机型号\tOS\t汽车之家\t客户端版本号}

    private String developPackTime = "2016-02-19 16:25";// 客户端开发包打包时间

    @Deprecated
    private String URLVersion = "5.9.0";//扫码测试接口

    @Deprecated
    private String VVsersion = "5.7.0";//请求车系配置信息的版本号

    @Deprecated
    private boolean isShowVideo = true;//是否显示视频相关入口

    /*单例模式*/
    private AHClientConfig() {
    }

    /*返回单例*/
    public static  AHClientConfig getInstance() {
        return AHClientConfigInstance.mAHClientConfig;
    }


    /*静态内部类持有单例*/
    private static class AHClientConfigInstance{
        /**
         * Created during the holder class's static initialization, which happens on the first
         * getInstance call.
         */
        private static final AHClientConfig mAHClientConfig = new AHClientConfig();
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    @Deprecated
    public boolean isActivityAPK() {
        return isActivityAPK;
    }

    @Deprecated
    public void setActivityAPK(boolean activityAPK) {
        isActivityAPK = activityAPK;
    }

    @Deprecated
    public String getActivityID() {
        return activityID;
    }

    @Deprecated
    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    public String getAhClientVersion() {
        return ahClientVersion;
    }

    public void setAhClientVersion(String ahClientVersion) {
        this.ahClientVersion = ahClientVersion;
    }

    public String getAhClientServerVersion() {
        return ahClientServerVersion;
    }

    public void setAhClientServerVersion(String ahClientServerVersion) {
        this.ahClientServerVersion = ahClientServerVersion;
    }

    @Deprecated
    public String getURLVersion() {
        return URLVersion;
    }

    @Deprecated
    public void setURLVersion(String URLVersion) {
        this.URLVersion = URLVersion;
    }

    @Deprecated
    public String getVVsersion() {
        return VVsersion;
    }

    @Deprecated
    public void setVVsersion(String VVsersion) {
        this.VVsersion = VVsersion;
    }

    @Deprecated
    public boolean isShowVideo() {
        return isShowVideo;
    }

    @Deprecated
    public void setShowVideo(boolean showVideo) {
        isShowVideo = showVideo;
    }

    public String getDevelopPackTime() {
        return developPackTime;
    }

    public void setDevelopPackTime(String developPackTime) {
        this.developPackTime = developPackTime;
    }
}
