/*
 * Holds endpoint addresses as static strings, mostly built as scheme, then host, then service
 * prefix, then a version constant. SCHEME comes from buildScheme(), which passes false and so
 * picks HTTPS, making every SCHEME-based address https. A few addresses are fixed literals
 * carrying their own scheme. COLLECT_LIST is assembled by the private helpers from scheme, host
 * and user-version pieces. Every value is computed once when the class initializes, including
 * HOST, which picks http or https from AppConfig.isDebug at that moment.
 */
package com.calbedor.tvautohome.picture;

import com.calbedor.tvautohome.live.AppConfig;

public class UrlConstant {
    /**
     * Each version string follows a service prefix; NEWS_API_URL240, for example, is SCHEME, the
     * news host, "news_v", then AUTOV_NEWS. Changing one constant changes every address that uses
     * it.
     */
    public static final String AUTOV_NEWS = "7.6.0";
    public static final String AUTOV_CARINFO = "7.7.0";
    public static final String AUTOV_CAR = "7.7.5";
    public static final String AUTOV_DISCOVER = "7.7.0";
    public static final String AUTOV_DEALER = "7.7.5";
    public static final String AUTOV_ASKPRICE = "7.4.0";
    public static final String AUTOV_COMMON = "1.0.0";
    public static final String AUTOV_ARTICLE = "7.7.0";
    public static final String AUTOV_CFG = "7.7.5";
    public static final String AUTOV_FORUM = "5.6.0";

    /**
     * Must stay above every field that reads it. Static fields initialize in textual order, and a
     * field read before its initializer runs would see null and give a "null" prefix.
     */
    public static final String SCHEME = buildScheme();

    // 每个需要改地址的地方在这里加个地址就好了
    public static final String NEWS_API_URL240 = SCHEME + "news.app.carportal.example/news_v" + AUTOV_NEWS;
    public static final String CAR_API_URL240 = SCHEME + "cars.app.carportal.example/cars_v" + AUTOV_CAR;
    public static final String CARINFO_API_URL240 = SCHEME + "cars.app.carportal.example/carinfo_v" + AUTOV_CARINFO;
    public static final String ASKPRICE_API_URL240 = SCHEME + "carsnc.app.carportal.example/askprice_v" + AUTOV_ASKPRICE;
    public static final String ASKPRICE_API_URL = SCHEME + "cars.app.carportal.example/askprice_v" + AUTOV_ASKPRICE;

    public static final String DEALER_API_URL240 = SCHEME + "cars.app.carportal.example/dealer_v" + AUTOV_DEALER;
    public static final String DISCOVER_API_URL240 = SCHEME + "mobile.app.carportal.example/discover_v" + AUTOV_DISCOVER;

    public static final String CFG_API_URL240 = SCHEME + "cars.app.carportal.example/cfg_v" + AUTOV_CFG;

    private static final String USER_PREX = "/user_v";
    private static final String VERSION_CODE_FORUSER = "7.5.0";

    /**
     * getUserRequestUrl(true, true, path) gives HTTP + MOBILE_DOMAINNAME_NC + USER_PREX +
     * VERSION_CODE_FORUSER + path. It runs before HTTP and the domain fields are declared, which
     * works because those are constant variables initialized from literals and hold their values
     * before any static initializer runs.
     */
    public static final String COLLECT_LIST = getUserRequestUrl(true, true, "/User/GetCollectList.ashx");
    public static final String SYNC_CAR = SCHEME + "club.api.carportal.example/api/user/AppSyncCar";

    public static final String URL_USEDCAR_LIST_H5 = "http://m.usedcars.example/Goto302.ashx";
    public static final String URL_USEDCAR_LIST_H5_HTTPS = "https://m.usedcars.example/Goto302.ashx";
    public static final String URL_NEW_USEDCAR_LIST_H5 = "http://m.usedcars.example/app";
    public static final String URL_NEW_USEDCAR_LIST_H5_HTTPS = "https://m.usedcars.example/app";

    public static final String URL_SPLIT_STRING = "\u32A3";



    /**
     * 规格配置请求的H5
     */
    public static final String CAR_PARAM_ITEM_H5_URL = "http://cars.app.carportal.example/cfg_v7.7.5/cars/carconfiginfo.aspx?pm=1&id=";

    public static final String API_URL = "http://sp.carportal.example";

    public static final String COMMON_PROVIINCE_API_URL = SCHEME + "comm.app.carportal.example/comm_v1.0.0/news/province";



    public static final String ARTICLE_CONT_NEW = SCHEME + "cont.app.carportal.example/cont_v" + AUTOV_ARTICLE;

    public static final String READ_IMAGE_SHARE_URL = SCHEME + "comm.app.carportal.example/comm_v1.0.0/cars/dutusharedcontent";
    public static final String URL_SHARE_DEFAULT_IMAGE = "http://app0.carimages.example/autoapp/dis/logo180.png";

    /**
     * Appends path to the base from getUserCommRequestUrl; isHttp picks the scheme and isNc picks
     * the host.
     */
    private static String getUserRequestUrl(boolean isHttp,
                                            boolean isNc, String path) {
        return getUserCommRequestUrl(isHttp, isNc).concat(path).trim();
    }

    private static String getUserCommRequestUrl(boolean isHttp, boolean isNc) {
        StringBuilder builder = getCommRequestUrl(isHttp, isNc);
        builder.append(USER_PREX).append(VERSION_CODE_FORUSER);
        return builder.toString().trim();
    }

    /**
     * Returns the builder rather than a string, so getUserCommRequestUrl can keep appending to it.
     */
    private static StringBuilder getCommRequestUrl(boolean isHttp, boolean isNc) {
        StringBuilder urlBuilder = new StringBuilder();
        if (isHttp) {
            urlBuilder.append(HTTP);
        } else {
            urlBuilder.append(HTTPS);
        }

        if (isNc) {
            urlBuilder.append(MOBILE_DOMAINNAME_NC);
        } else {
            urlBuilder.append(MOBILE_DOMAINNAME);
        }
        return urlBuilder;
    }

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    private static String buildScheme() {
        return buildScheme(false);
    }

    /**
     * Builds only the scheme part, and false, the value passed by buildScheme(), gives HTTPS.
     */
    private static String buildScheme(boolean isHttp) {
        StringBuilder urlBuilder = new StringBuilder();
        if (isHttp) {
            urlBuilder.append(HTTP);
        } else {
            urlBuilder.append(HTTPS);
        }
        return urlBuilder.toString();
    }

    // 域名
    private static final String MOBILE_DOMAINNAME_NC = "mobilenc.app.carportal.example";
    private static final String MOBILE_DOMAINNAME = "mobile.app.carportal.example";



    public static final String API_URL_COMM = "https://comm.app.carportal.example";

    /**
     * 获取时间戳URL
     */
    public static final String TIME_STAMP_URL = "https://comm.app.carportal.example/comm_v1.0.0/mobile/timestamp.ashx";


    /**
     * Evaluated once during class initialization, and GET_LIVE_ROOM_URL, built from HOST, gets the
     * same scheme.
     */
    public static final String HOST = AppConfig.isDebug ? "http://clientlive.api.carportal.example" : "https://clientlive.api.carportal.example";
	public static final String GET_LIVE_ROOM_URL = HOST + "/api/live/room";

}
