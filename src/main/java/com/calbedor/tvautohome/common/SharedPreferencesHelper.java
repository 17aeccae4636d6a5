/*
 * Reads and writes the app's persistent flags and strings in one private SharedPreferences file
 * named by AUTOHOME. Every setter puts a single value and commits it synchronously, and every
 * getter reads with a fixed default. The keys cover the floating debug view, its debug switches,
 * the request-recording options, the channel name and the app versions. setGuideIsShow derives the
 * guide flag by comparing the stored app version with the current one, then stores the current
 * version.
 */
package com.calbedor.tvautohome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calbedor.tvautohome.TVApplication;

public class SharedPreferencesHelper {

    //存储数据的名称，相当于当前应用的缓存表的名称
    public static final String AUTOHOME="autohome";

    //引导页
    public static final String GUIDE_IS_SHOW="guide_is_show";

    //引导页显示依据app version
    public static final String APP_VERSION = "guide_is_show_app_version";

    /**
     * Written only through setPreVersion; setGuideIsShow neither reads nor writes this key.
     */
    public static final String APP_PRE_VERSION = "app_pre_version";

    public static final String APP_CHANNEL_NAME = "app_channel_name";

    // 悬浮窗
    public static final String ServiceFloating = "service_floating_view_show";

    public static final String ServiceFloating_REVERSE = "service_floating_reverseDebug";

    public static final String ServiceFloating_ANTIHIJACK = "service_floating_antihijackDebug";

    public static final String ServiceFloating_ADMESSAGE = "service_floating_admessageDebug";

    public static final String ServiceFloating_HTTPDNS = "service_floating_httpdns";

    private static final String DEBUG_RECORD_BUS_REQ = "debug_record_bus_req";

    private static final String DEBUG_RECORD_IMG_REQ = "debug_record_img_req";

    private static final String SHOW_ERROR_REQ = "show_error_req";

    /**
     * Resolved once when the class loads, so TVApplication.getInstance() must already return the
     * application before any method here is first called.
     */
    private static SharedPreferences mySharedPreferences = TVApplication.getInstance().getSharedPreferences(AUTOHOME, Context.MODE_PRIVATE);

    public static boolean getServiceFloatingCanShow(){
        return mySharedPreferences.getBoolean(ServiceFloating,false);
    }

    public static void setServiceFloatingHidden() {
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putBoolean(ServiceFloating, false);
        // commit writes to disk before returning; its boolean result is ignored, here and in every
        // other setter.
        editorShow.commit();
    }

    public static void setServiceFloatingShow() {
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putBoolean(ServiceFloating, true);
        editorShow.commit();
    }

    public static void setHttpDnsDebug(boolean isOpen){
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putBoolean(ServiceFloating_HTTPDNS, isOpen);
        editorShow.commit();
    }

    public static boolean getHttpDNSDebugEnable(){
        // The HTTP DNS, reverse-proxy and anti-hijack switches read as on when never set; the
        // ad-message switch and the floating view read as off.
        return mySharedPreferences.getBoolean(ServiceFloating_HTTPDNS , true);
    }

    public static void setReverseDebug(boolean isOpen){
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putBoolean(ServiceFloating_REVERSE, isOpen);
        editorShow.commit();
    }

    public static boolean getReverseProxyDebugEnable() {
        return mySharedPreferences.getBoolean(ServiceFloating_REVERSE, true);
    }

    public static void setAntihijackDebug(boolean isOpen){
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putBoolean(ServiceFloating_ANTIHIJACK, isOpen);
        editorShow.commit();
    }

    public static boolean getAntiHijackDebugEnable(){
        return mySharedPreferences.getBoolean(ServiceFloating_ANTIHIJACK, true);
    }

    public static void setADMessageDebug(boolean isOpen){
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putBoolean(ServiceFloating_ADMESSAGE, isOpen);
        editorShow.commit();
    }

    public static boolean getADMessageDebug(){
        return mySharedPreferences.getBoolean(ServiceFloating_ADMESSAGE, false);
    }

    /**
     * The flag is set to true, except when the current version is newer than the stored one. The
     * dot-separated parts are compared in turn as integers, a missing part as 0: stored "1.9.9" and
     * current "2.0" first differ at 1 and 2, so the flag becomes false. With no stored version, or
     * text that isn't numeric, it stays true. The current version is always stored, so the next
     * call compares equal and sets true.
     */
    public static void setGuideIsShow() {
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        // True is put first, so any path that does not reach the false branch, including a parse
        // failure, commits true.
        editorShow.putBoolean(GUIDE_IS_SHOW, true);
        String lastVersion = getAppVersion();
        String currentVersion = AHClientConfig.getInstance().getAhClientVersion();
        // On first run getAppVersion returns its default "", so the comparison is skipped and the
        // flag stays true.
        if(!TextUtils.isEmpty(lastVersion) && !TextUtils.isEmpty(currentVersion)) {
            String[] lastParts = lastVersion.split("\\.");
            String[] currentParts = currentVersion.split("\\.");
            int appVersion_last = 0, appVersion_current = 0;
            try {
                for (int i = 0; appVersion_current == appVersion_last
                        && i < Math.max(lastParts.length, currentParts.length); i++) {
                    appVersion_last = i < lastParts.length ? Integer.parseInt(lastParts[i]) : 0;
                    appVersion_current = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                }
                if(appVersion_current > appVersion_last) {
                    editorShow.putBoolean(GUIDE_IS_SHOW, false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        editorShow.putString(APP_VERSION, AHClientConfig.getInstance().getAhClientVersion());
        editorShow.commit();
    }

    public static boolean getGuideIsShow() {
        // Reads false until setGuideIsShow has run at least once.
        return mySharedPreferences.getBoolean(GUIDE_IS_SHOW, false);
    }

    public static String getAppVersion() {
        // Holds the version last stored by setGuideIsShow, under the key APP_VERSION.
        return mySharedPreferences.getString(APP_VERSION, "");
    }

    public static String getPreVersion(){
        return mySharedPreferences.getString(APP_PRE_VERSION,"");
    }

    public static void setPreVersion(String version){
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putString(APP_PRE_VERSION, version);
        editorShow.commit();
    }

    public static void setChannelName(String name){
        SharedPreferences.Editor editorShow = mySharedPreferences.edit();
        editorShow.putString(APP_CHANNEL_NAME,name);
        editorShow.commit();
    }

    public static String getChannelName(){
        return mySharedPreferences.getString(APP_CHANNEL_NAME,"");
    }

    public static void setLeakcanaryInject(boolean inject){
        // The key is written inline rather than as a constant; the same literal must be used by
        // the getter below.
        mySharedPreferences.edit().putBoolean("leakcanary_inject", inject).commit();
    }

    public static boolean getLeakcanaryInject(){
        return mySharedPreferences.getBoolean("leakcanary_inject", false);
    }

    public static void setRecordBusReq(boolean recordBusReq){
        // The bus, image and error-only recording switches all default to off until set.
        mySharedPreferences.edit().putBoolean(DEBUG_RECORD_BUS_REQ, recordBusReq).commit();
    }

    public static boolean getRecordBusReq(){
        return mySharedPreferences.getBoolean(DEBUG_RECORD_BUS_REQ, false);
    }

    public static void setRecordImgReq(boolean recordImgReq){
        mySharedPreferences.edit().putBoolean(DEBUG_RECORD_IMG_REQ, recordImgReq).commit();
    }

    public static boolean getRecordImgReq(){
        return mySharedPreferences.getBoolean(DEBUG_RECORD_IMG_REQ, false);
    }

    public static void setShowErrReq(boolean showErrReq){
        mySharedPreferences.edit().putBoolean(SHOW_ERROR_REQ, showErrReq).commit();
    }

    public static boolean getShowErrReq(){
        return mySharedPreferences.getBoolean(SHOW_ERROR_REQ, false);
    }
}
