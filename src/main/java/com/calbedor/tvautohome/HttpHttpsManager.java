/*
 * Rewrites request URLs between http and https based on configured hosts. A static list of
 * http/https URL pairs is parsed once, in the singleton's constructor, into a map keyed by both
 * hosts of each pair. The deprecated getCurrentUrl uses that map to move a URL onto the configured
 * scheme, which is always https because isUseHttps returns true. getCurAPIUrl and getCurH5Url
 * instead downgrade https URLs to http when the host appears in the API or H5 lists that
 * setAPIList and setH5List fill. The H5 https flag lives only in memory on the instance.
 */
package com.calbedor.tvautohome;

import android.text.TextUtils;

import com.calbedor.tvautohome.common.SpHelper;
import com.calbedor.tvautohome.utils.LogUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpHttpsManager {

    private static final String TAG = "HttpHttpsManager";
    private static final String KEY_USE_HTTPS = "use_https";

    private static HttpHttpsManager sHttpHttpsManager;

    /**
     * Each entry has the form "httpUrl;httpsUrl". Order inside an entry does not matter, because
     * each part is classified by its own scheme.
     */
    private static List<String> sInitHttpHttpsMap = new ArrayList<String>();

    static {
        sInitHttpHttpsMap.add("http://news.app.example;https://news.app.example");
        sInitHttpHttpsMap.add("http://newsnc.app.example;https://newsnc.app.example");
        sInitHttpHttpsMap.add("http://cont.app.example;https://cont.app.example");
        // The instance is created only after the list is filled, because its constructor reads the
        // list. Moving this line above the adds would leave the host map empty.
        sHttpHttpsManager = new HttpHttpsManager();
    }

    /**
     * Both the http host and the https host of a pair point to the same config object, so a lookup
     * succeeds from either side.
     */
    private Map<String, HttpHttpsConfig> mHttpHttpsConfigs = new HashMap<String, HttpHttpsConfig>();
    private boolean mIsH5UseHttps = true;

    private HttpHttpsManager() {
        init();
    }

    public static HttpHttpsManager getInstance() {
        return sHttpHttpsManager;
    }

    private void init() {
        initHttpHttpsConfigs();
    }

    private void initHttpHttpsConfigs() {
        for (String httpHttpsMapItem : sInitHttpHttpsMap) {
            initHttpHttpsConfig(httpHttpsMapItem);
        }
    }

    private void initHttpHttpsConfig(String httpHttpsMapItem) {
        String httpHost = null;
        String httpsHost = null;
        try {
            HttpHttpsConfig httpHttpsConfig = new HttpHttpsConfig();
            String[] httpHttpsPreUrls = httpHttpsMapItem.split(";");
            for (String httpHttpsPreUrl : httpHttpsPreUrls) {
                URI httpHttpsPreUri = new URI(httpHttpsPreUrl);
                String scheme = httpHttpsPreUri.getScheme();
                String host = httpHttpsPreUri.getHost();
                // getPort returns -1 when the URL has no explicit port, as in the built-in
                // entries, and that -1 is stored. java.net.URI treats -1 as "no port" when the URL
                // is rebuilt.
                int port = httpHttpsPreUri.getPort();
                if ("http".equals(httpHttpsPreUri.getScheme())) {
                    httpHost = host;
                    httpHttpsConfig.setHttpHost(httpHost);
                    httpHttpsConfig.setHttpPort(port);
                } else if ("https".equals(scheme)) {
                    httpsHost = host;
                    httpHttpsConfig.setHttpsHost(httpsHost);
                    httpHttpsConfig.setHttpsPort(port);
                }
            }
            mHttpHttpsConfigs.put(httpHost, httpHttpsConfig);
            mHttpHttpsConfigs.put(httpsHost, httpHttpsConfig);
        } catch (Exception e) {
            // A malformed entry is logged and skipped; the entries processed before and after it
            // still load.
            LogUtil.e(TAG, null, e);
        }
    }

    @Deprecated
    public String getCurrentUrl(String url) {
        try {
            URI uri = new URI(url);
            boolean isUseHttps = isUseHttps();
            String scheme = uri.getScheme();
            // 协议与当前配置不一致时才转换
            if (!("http".equals(scheme) && !isUseHttps
                    || "https".equals(scheme) && isUseHttps)) {
                // The branch is entered whenever the scheme differs from the configured one. That
                // includes non-web schemes, but only hosts present in the map are actually
                // changed.
                HttpHttpsConfig httpHttpsConfig = mHttpHttpsConfigs.get(uri.getHost());
                if (httpHttpsConfig != null) {
                    if (isUseHttps) {
                        url = new URI("https", uri.getUserInfo(), httpHttpsConfig.getHttpsHost(), httpHttpsConfig.getHttpsPort(), uri.getPath(), uri.getQuery(), uri.getFragment()).toURL().toString();
                    } else {
                        url = new URI("http", uri.getUserInfo(), httpHttpsConfig.getHttpHost(), httpHttpsConfig.getHttpPort(), uri.getPath(), uri.getQuery(), uri.getFragment()).toURL().toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, null, e);
        }
        return url;
    }

    @Deprecated
    public String getCurrentH5Url(String url) {
        return url;
    }

    @Deprecated
    public boolean isUseHttps() {
        // Hard-wired to true, so getCurrentUrl only ever converts toward https.
        return true;
    }

    public boolean isH5UseHttps() {
        return mIsH5UseHttps;
    }

    private void setUseHttps(boolean useHttps) {
        SpHelper.commitBoolean(KEY_USE_HTTPS, useHttps);
    }

    private void setH5UseHttps(boolean h5UseHttps) {
        mIsH5UseHttps = h5UseHttps;
    }

    @Deprecated
    public void setUseHttps() {
        setUseHttps(true);
    }

    public void setH5UseHttps() {
        setH5UseHttps(true);
    }

    @Deprecated
    public void setUseHttp() {
        setUseHttps(false);
    }

    public void setH5UseHttp() {
        setH5UseHttps(false);
    }

    private List<String> mAPIList = new ArrayList<String>();
    private List<String> mH5List = new ArrayList<String>();

    /**
     * api以及H5接口列表配置
     */
    public void setAPIList(List<String> apiList) {
        // Appends rather than replaces, so repeated calls accumulate hosts and keep any
        // duplicates.
        mAPIList.addAll(apiList);
    }

    public void setH5List(List<String> h5List) {
        mH5List.addAll(h5List);
    }

    public String getCurAPIUrl(String url) {
        try {
            URI uri = new URI(url);
            // Only URLs whose scheme is exactly lowercase http or https are considered. A string
            // that fails to parse is returned unchanged.
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                if (!"http".equals(uri.getScheme())
                        && (mAPIList.contains(uri.getHost()) || mH5List.contains(uri.getHost()))) {
                    url = new URI("http" + url.substring(uri.getScheme().length())).toURL().toString();
                }
            }
        } catch (Exception e) {

        }
        return url;
    }

    public String getCurAPIUrl(String url, String headerHost) {
        try {
            URI uri = new URI(url);
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                // With a non-empty headerHost, the URL is downgraded only if headerHost is listed,
                // whatever the URL's own host is. With an empty headerHost, the URL's own host
                // must be listed. For example, headerHost "x" unlisted keeps https even when the
                // URL host is listed.
                if (!"http".equals(uri.getScheme())
                        && ((!TextUtils.isEmpty(headerHost)) ||
                        (mAPIList.contains(uri.getHost()) || mH5List.contains(uri.getHost())))
                        && ((TextUtils.isEmpty(headerHost))
                        || mAPIList.contains(headerHost) || mH5List.contains(headerHost))) {
                    url = new URI("http" + url.substring(uri.getScheme().length())).toURL().toString();
                }
            }
        } catch (Exception e) {

        }
        return url;
    }

    public String getCurH5Url(String url) {
        try {
            URI uri = new URI(url);
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                // Only the H5 list is checked here, whereas getCurAPIUrl accepts a host from
                // either list.
                if (!"http".equals(uri.getScheme()) && mH5List.contains(uri.getHost())) {
                    url = new URI("http" + url.substring(uri.getScheme().length())).toURL().toString();
                }
            }
        } catch (Exception e) {

        }
        return url;
    }

    public boolean isCurAPIHostUseHttp(String host) {
        // This is the same membership test that getCurAPIUrl(url) applies before downgrading.
        return (mAPIList.contains(host) || mH5List.contains(host));
    }

    /**
     * Holds one http/https host and port pair. Ports are -1 when the source URL omitted them, and
     * stay 0 for a side that was never set.
     */
    private class HttpHttpsConfig {

        private String httpHost;
        private int httpPort;
        private String httpsHost;
        private int httpsPort;

        public String getHttpHost() {
            return httpHost;
        }

        public void setHttpHost(String httpHost) {
            this.httpHost = httpHost;
        }

        public int getHttpPort() {
            return httpPort;
        }

        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }

        public String getHttpsHost() {
            return httpsHost;
        }

        public void setHttpsHost(String httpsHost) {
            this.httpsHost = httpsHost;
        }

        public int getHttpsPort() {
            return httpsPort;
        }

        public void setHttpsPort(int httpsPort) {
            this.httpsPort = httpsPort;
        }

    }

}
