/*
 * Builds request URLs by joining a base url with a parameter list, in one of several formats
 * picked by an int type. getFormatUrl takes getUrl(), which may already carry a raw,
 * timestamp-signed query from paramsSignUrl. It then appends either a URL-encoded query string
 * from the concatParams family or a dash-separated path suffix ending in .html or .json from the
 * Regroup family. Several formats add fixed a2 and pm2 markers and the client version, read from
 * AHClientConfig on each call. The static builders can also be called on their own, and the
 * remaining fields hold request settings such as timeout, cache, cookie and upload data behind
 * plain accessors.
 */
package com.calbedor.tvautohome.picture;

import com.calbedor.tvautohome.common.AHClientConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class RequestParams {

    /**
     * Values for type, switched on in getFormatUrl; 3 is not among them.
     */
    public static final int URL_PARAMS = 1;
    public static final int HTML_PARAMS = 2;
    public static final int URL_PARAMS_WITHOUT_PLAM_INFO = 4; //url参数，但不带平台参数
    public static final int HTML_PARAMS_WITHOUT_PLAM_INFO = 5; //html参数，但不带平台参数
    public static final int JSON_PARAMS = 6; //json参数:-a2-pm2-v{版本}-articleid104199.json
    public static final int JSON_PARAMS_WITHOUT_PLAM_INFO = 7;//json参数:不带平台参数
    public static final int JSON_PARAMS_PM = 8;//json参数:-pm2-articleid104199.json
    public static final int HTML_PARAMS_PM = 9;//html参数:-pm2-articleid104199.html
    public static final int JSON_PARAMS_KB = 10;//json参数: 不带-a-pm-v字段  -articleid104199.json
    public static final int PLATFORM_JSON_PARAMS = 11;//平台化接口 json参数:-pm2-a2-v{版本}-articleid104199.json
    /**
     * Picks the format in getFormatUrl and is set only through a constructor, since the class has
     * no setter for it.
     */
    private int type = URL_PARAMS;

    private String encodeing = "utf-8";
    public RequestParams() {
        super();
        this.type = URL_PARAMS;
    }

    /**
     * Any int is accepted; a value matching none of the constants above makes getFormatUrl return
     * an empty string, base url included.
     */
    public RequestParams(int type) {
        super();
        this.type = type;
    }

    public String getEncodeing() {
        return encodeing;
    }

    public void setEncodeing(String encodeing) {
        this.encodeing = encodeing;
    }

	public static final String UTF8 = "utf-8";
	public static final String gb2312 = "gb2312";
	List<NameValuePair> params;
	/**
	 * Read only by getUrl, and only while isAppTimeStampSign is true; its pairs go into the url
	 * unencoded.
	 */
	List<NameValuePair> paramsSignUrl;
	String appKey;
	String url;
	Map<String, String> multiPartParams;
	int timeout;
	int retryTimes;
	int cacheType;
	int cacheTime;
	String[] filePath;
	String fileType;
	String filekey;
	boolean isSign = false;
	boolean isAppTimeStampSign = false;
	private String cookie;
	private boolean isDownloadRequest;
	long timeStamp;

	/**
	 * Every branch starts with getUrl(), so a timestamp-signed query comes before the
	 * type-specific suffix; the URL_PARAMS queries then go on after it with "&". For URL_PARAMS,
	 * concatParams adds a, pm and v to a copy of the params list, so each call gives the same url.
	 */
	public String getFormatUrl() {

		StringBuffer sburl = new StringBuffer();
		switch (this.type) {
		case URL_PARAMS:
			sburl.append(this.getUrl());
            // concatParams output starts with "?", and that "?" is swapped for "&" when getUrl()
            // already holds one. For example, a signed url ending "?t=1" plus "?id=5&a=2..."
            // becomes "...?t=1&id=5&a=2...". A null params list makes concatParams return "", so
            // nothing is appended.
            sburl.append(concatParams(this.getParams()).replaceFirst("^\\?", sburl.indexOf("?") < 0 ? "?" : "&"));
			break;
		case HTML_PARAMS:
            sburl.append(this.getUrl());
            sburl.append(RegroupHtmlParams(this.getParams()));
			break;
		case URL_PARAMS_WITHOUT_PLAM_INFO:
            sburl.append(this.getUrl());
            // Same swap as above, but concatParamsNoAPmvInfo returns "" for an empty list as well
            // as for null, so an empty list adds nothing.
            sburl.append(concatParamsNoAPmvInfo(this.getParams()).replaceFirst("^\\?", sburl.indexOf("?") < 0 ? "?" : "&"));
			break;
		case HTML_PARAMS_WITHOUT_PLAM_INFO:
            sburl.append(this.getUrl());
            sburl.append(RegroupHtmlParamsNoAPmvInfo(this.getParams()));
			break;
		case JSON_PARAMS:
            sburl.append(this.getUrl());
            sburl.append(RegroupJsonParams(this.getParams()));
			break;
		case JSON_PARAMS_WITHOUT_PLAM_INFO:
			sburl.append(this.getUrl());
        	sburl.append(RegroupJsonParamsNoAPmvInfo(this.getParams()));
			break;
		case JSON_PARAMS_PM:
			sburl.append(this.getUrl());
			// Reads the params field directly, the same list getParams() returns.
			sburl.append(RegroupJsonParams_PM(params));
			break;
		case HTML_PARAMS_PM:
			sburl.append(this.getUrl());
			sburl.append(RegroupHtmlParams_PM(params));
			break;
		case JSON_PARAMS_KB:
			sburl.append(this.getUrl());
			sburl.append(RegroupHtmlParams_KB(params));
			break;
		case PLATFORM_JSON_PARAMS:
			sburl.append(this.getUrl());
			sburl.append(PlatFormRegroupJsonParams(this.getParams()));
			break;
		}
		return sburl.toString();
	}

	/**
	 * 拼接Config URL参数
	 *
	 * @return
	 */
	public static String RegroupConfigHtmlParams(List<NameValuePair> params) {
		// Null gives "" and an empty list leaves ret null. Otherwise only the first pair's value
		// is used, unencoded and without its name, so [(cfg, "x=1")] gives "?x=1" and later pairs
		// are ignored.
		String ret = null;
		if (params != null) {
			if (params.size() > 0) {
				NameValuePair param = params.get(0);
				ret = "?" + param.getValue();
			}
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * 拼接html串 格式:-a2-pm2-v{版本}-articleid2-typeid8.html
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupHtmlParams(List<NameValuePair> params) {
		// Names and values are appended without encoding and with nothing between a name and its
		// value. With version V, [(articleid,2),(typeid,8)] gives
		// "-a2-pm2-vV-articleid2-typeid8.html"; an empty list gives "-a2-pm2-vV.html" and null
		// gives "".
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("-a2");
			sb.append("-pm2");
			sb.append("-v");
			sb.append(AHClientConfig.getInstance().getAhClientVersion());
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".html");
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 拼接html串 格式:-pm2-articleid104199.html
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupHtmlParams_PM(List<NameValuePair> params) {
		// Null gives "" and an empty list still gives "-pm2.html". It differs from
		// RegroupJsonParams_PM only in the ending.
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("-pm2");
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".html");
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 拼接Json
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupJsonParams_PM(List<NameValuePair> params) {
		// Null gives "" and an empty list still gives "-pm2.json".
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("-pm2");
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".json");
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Json格式转换 params:-articleid122604.json
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupHtmlParams_KB(List<NameValuePair> params) {
		// No fixed markers are added, so the output is exactly the pairs plus ".json", the same as
		// RegroupJsonParamsNoAPmvInfo. An empty list gives ".json".
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".json");
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 平台化专用拼接格式 params:-pm2-a2-v{版本}-articleid104199.json
	 * @param params
	 * @return
	 */
	public static String PlatFormRegroupJsonParams(List<NameValuePair> params) {
		// Same pieces as RegroupJsonParams with the first two markers in the other order: pm2
		// before a2.
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("-pm2");
			sb.append("-a2");
			sb.append("-v");
			sb.append(AHClientConfig.getInstance().getAhClientVersion());
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".json");
			s = sb.toString();
		}
		return s;
	}
	/**
	 * 拼接Json字符串
	 * <p/>
	 * json格式 params:-a2-pm2-v{版本}-articleid104199.json
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupJsonParams(List<NameValuePair> params) {
		// With version V, an empty list gives "-a2-pm2-vV.json" and null gives "".
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("-a2");
			sb.append("-pm2");
			sb.append("-v");
			sb.append(AHClientConfig.getInstance().getAhClientVersion());
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".json");
			s = sb.toString();
		}
		return s;
	}

	/**
	 * html格式转换 params:-articleid122604.html
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupHtmlParamsNoAPmvInfo(List<NameValuePair> params) {
		// Pairs only, then ".html": an empty list gives ".html" and null gives "".
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".html");
			s = sb.toString();
		}
		return s;
	}
	/**
	 * Json格式转换 params:-articleid122604.json
	 *
	 * @param params
	 * @return
	 */
	public static String RegroupJsonParamsNoAPmvInfo(List<NameValuePair> params) {
		// Same output as RegroupHtmlParams_KB.
		String s = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				sb.append("-" + param.getName());
				sb.append(param.getValue());
			}
			sb.append(".json");
			s = sb.toString();
		}
		return s;
	}


	public boolean isDownloadRequest() {
		return isDownloadRequest;
	}

	public void setDownloadRequest(boolean isDownloadRequest) {
		this.isDownloadRequest = isDownloadRequest;
	}

	/**
	 * Pairs come out in list order, with the three added pairs last; each name and value is
	 * URL-encoded and null is mapped to "". For example, [(id,"a b")] gives
	 * "?id=a+b&a=2&pm=2&v={version}". The first pair is encoded as UTF-8 explicitly, while later
	 * pairs use the one-argument URLEncoder.encode, which uses the platform default charset.
	 */
	public static String concatParams(List<NameValuePair> params) {
		String s = "";
		if (params != null) {
			// Adds to a copy, so the caller's list keeps its pairs and may be unmodifiable.
			// Because the check above is only for null, an empty list still yields
			// "?a=2&pm=2&v={version}".
			params = new ArrayList<NameValuePair>(params);
			params.add(new BasicNameValuePair("a", "2"));
			params.add(new BasicNameValuePair("pm", "2"));
			params.add(new BasicNameValuePair("v", AHClientConfig.getInstance().getAhClientVersion()));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				if (i == 0) {
					sb.append("?");
					try {
						sb.append(URLEncoder.encode(param.getName() == null ? "" : param.getName(), "UTF-8") + "="
								+ URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						// Every Java platform must support UTF-8, so this handler is not reached
						// in practice.
						e.printStackTrace();
					}

				} else {
					sb.append("&");
					sb.append(URLEncoder.encode(param.getName() == null ? "" : param.getName()) + "="
							+ URLEncoder.encode(param.getValue() == null ? "" : param.getValue()));
				}
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Unlike concatParams, pm=2 is added to the passed list itself, so that list must be
	 * modifiable and keeps the extra pair after the call. Null or empty input gives "" and adds
	 * nothing to the list.
	 */
	public static String concatParams_PM(List<NameValuePair> params) {
		String s = "";
		if (params != null && params.size() > 0) {
			params.add(new BasicNameValuePair("pm", "2"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				if (i == 0) {
					sb.append("?");
					try {
						sb.append(URLEncoder.encode(param.getName() == null ? "" : param.getName(), "UTF-8") + "="
								+ URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else {
					sb.append("&");
					sb.append(URLEncoder.encode(param.getName() == null ? "" : param.getName()) + "="
							+ URLEncoder.encode(param.getValue() == null ? "" : param.getValue()));
				}
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Adds no pairs of its own, and null or empty input gives "". Names and values go straight to
	 * URLEncoder.encode, which throws NullPointerException on null, so every pair needs a non-null
	 * name and value here, unlike in concatParams.
	 */
	public static String concatParamsNoAPmvInfo(List<NameValuePair> params) {
		String s = "";
		if (params != null && params.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				if (i == 0) {
					sb.append("?");
					try {
						sb.append(URLEncoder.encode(param.getName(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					sb.append("&");
					sb.append(URLEncoder.encode(param.getName()) + "=" + URLEncoder.encode(param.getValue()));
				}
			}
			s = sb.toString();

		}
		return s;
	}

	/**
	 * 拼接特殊App签名时的请求参数
	 *
	 * @param params
	 * @return
	 */
	public static String concatParamsForSignUrl(List<NameValuePair> params) {
		// Pairs are joined with no URL encoding, and a null name or value is written as the text
		// "null" by string concatenation. getUrl places this query directly after the base url.
		String s = "";
		if (params != null && params.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);
				if (i == 0) {
					sb.append("?");
					sb.append(param.getName() + "=" + param.getValue());
				} else {
					sb.append("&");
					sb.append(param.getName() + "=" + param.getValue());
				}
			}
			s = sb.toString();
		}
		return s;
	}

	public List<NameValuePair> getParamsSignUrl() {
		return paramsSignUrl;
	}

	public void setParamsSignUrl(List<NameValuePair> paramsSignUrl) {
		this.paramsSignUrl = paramsSignUrl;
	}

	public boolean isAppTimeStampSign() {
		return isAppTimeStampSign;
	}

	public void setAppTimeStampSign(boolean isAppTimeStampSign) {
		this.isAppTimeStampSign = isAppTimeStampSign;
	}

	public String getFilekey() {
		return filekey;
	}

	public void setFilekey(String filekey) {
		this.filekey = filekey;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String[] getFilePath() {
		return filePath;
	}

	public void setFilePath(String[] filePath) {
		this.filePath = filePath;
	}

	public Map<String, String> getMultiPartParams() {
		return multiPartParams;
	}

	public void setMultiPartParams(Map<String, String> multiPartParams) {
		this.multiPartParams = multiPartParams;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	/**
	 * Without isAppTimeStampSign this returns the stored url. With it, the unencoded sign query is
	 * appended, and a null or empty paramsSignUrl adds nothing. Every getFormatUrl branch starts
	 * from this value.
	 */
	public String getUrl() {
		String ret = url;
		if (isAppTimeStampSign) {
			ret = url + RequestParams.concatParamsForSignUrl(paramsSignUrl);
		}
		return ret;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public int getCacheType() {
		return cacheType;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}

	public int getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

}
