/*
 * Sends HTTP GET and form-encoded POST requests through HttpURLConnection and returns the response
 * body as a UTF-8 string, or null on any failure. Both request methods take the same path: build
 * the request, require status 200, wrap the stream in a GZIPInputStream when the response lists
 * gzip encoding, read it fully with inputStream2String, then pass the body and headers to
 * verifyResponseContent. Verification compares an optional Content-Hash header with the uppercased
 * MD5 of the body and inspects an optional LastUpdate timestamp header. The connection is
 * disconnected in a finally block on every exit path, including early returns.
 */
package com.calbedor.net.dns.net;

import android.annotation.SuppressLint;

import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.net.dns.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpManager {


    private final static String TAG = "HttpManager";

    /**
     * Parameters are appended to the URL in the map's iteration order; for example {a=1, b=null}
     * gives apiUrl?a=1&b= because a null value becomes an empty string.
     */
    public static String doHttpGet(String apiUrl, Map<String, String> params) {

        LogUtil.i(TAG, "doHttpGet");

        String responseContent = null;
        HttpURLConnection urlConn = null;

        try {

            String httpUrl;

            if (params != null && params.size() > 0) {

                StringBuilder url = new StringBuilder(apiUrl);
                url.append("?");

                for (Map.Entry<String, String> param : params.entrySet()) {

                    String key = param.getKey();

                    String val = param.getValue();

                    if (val == null) {
                        val = "";
                    }

                    url.append(key).append('=').append(val).append('&');
                }

                // The map is non-empty in this branch, so the loop always leaves a trailing '&' to
                // remove.
                url.deleteCharAt(url.length() - 1);
                httpUrl = url.toString();

            } else {

                httpUrl = apiUrl;

            }

            urlConn = (HttpURLConnection) new URL(httpUrl).openConnection();
            urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");
            // GET allows 15 seconds to connect and 15 to read, against 5 seconds each for POST.
            urlConn.setConnectTimeout(15000);
            urlConn.setReadTimeout(15000);
            urlConn.setDoInput(true);

            int returnCode = urlConn.getResponseCode();

            // Any status other than 200, redirects included, returns null because responseContent
            // has not been set yet.
            if (returnCode != 200) {

                LogUtil.w(TAG, "returnCode:" + returnCode);
                return responseContent;
            }

            Map<String, List<String>> responseHeaders = urlConn.getHeaderFields();
            List<String> contentEncodingList = responseHeaders.get("Content-Encoding");

            InputStream content;

            // contains matches a header value exactly equal to "gzip"; any other Content-Encoding
            // value is read without decompression.
            if (contentEncodingList != null && contentEncodingList.contains("gzip")) {
                content = new GZIPInputStream(urlConn.getInputStream());
            } else {
                content = urlConn.getInputStream();
            }

            responseContent = inputStream2String(content);

            if (responseContent == null) {

                LogUtil.w(TAG, "responseContent null");
                return null;

            }

            // A body that fails verification is discarded and null is returned, even though the
            // status was 200.
            if (!verifyResponseContent(responseContent, responseHeaders)) {
                return null;
            }

        } catch (Exception e) {

            LogUtil.e(TAG, null, e);
            responseContent = null;

        } finally {

            // 关闭响应流并断开连接，各返回路径都释放
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return responseContent;
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and a null value becomes empty, so {q="a b",
     * r=null} gives the body q=a+b&r=.
     */
    public static String doHttpPost(String apiUrl, Map<String, String> params) {

        LogUtil.i(TAG, "doHttpPost");

        String responseContent = null;
        HttpURLConnection urlConn = null;

        try {

            String httpBody = null;

            if (params != null && params.size() > 0) {

                StringBuilder body = new StringBuilder();

                for (Map.Entry<String, String> param : params.entrySet()) {

                    String key = param.getKey();
                    String encodedkey = URLEncoder.encode(key, "UTF-8");

                    String val = param.getValue();
                    String value = (val != null) ? URLEncoder.encode(val, "UTF-8") : "";

                    body.append(encodedkey).append('=').append(value).append('&');

                }

                body.deleteCharAt(body.length() - 1);

                httpBody = body.toString();

            }

            urlConn = (HttpURLConnection) new URL(apiUrl).openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");

            if (httpBody != null) {

                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConn.setRequestProperty("Content-Length", String.valueOf(httpBody.length()));
            }

            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);
            urlConn.setDoInput(true);

            // setDoOutput must come before getOutputStream, and the body is written before
            // getResponseCode, which sends the request and waits for the reply.
            if (httpBody != null) {

                urlConn.setDoOutput(true);

                OutputStream output = urlConn.getOutputStream();
                output.write(httpBody.getBytes());
            }

            int returnCode = urlConn.getResponseCode();

            if (returnCode != 200) {

                LogUtil.w(TAG, "returnCode:" + returnCode);
                return responseContent;
            }

            Map<String, List<String>> responseHeaders = urlConn.getHeaderFields();
            List<String> contentEncodingList = responseHeaders.get("Content-Encoding");

            InputStream content;

            if (contentEncodingList != null && contentEncodingList.contains("gzip")) {
                content = new GZIPInputStream(urlConn.getInputStream());
            } else {
                content = urlConn.getInputStream();
            }

            responseContent = inputStream2String(content);

            if (responseContent == null) {

                LogUtil.w(TAG, "responseContent null");
                return null;

            }

            if (!verifyResponseContent(responseContent, responseHeaders)) {

                return null;
            }

        } catch (Exception e) {

            LogUtil.e(TAG, null, e);
            responseContent = null;

        } finally {

            // 关闭响应流并断开连接，各返回路径都释放
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return responseContent;
    }

    /**
     * Reads in 8 KB chunks until read returns -1, then decodes the collected bytes as UTF-8; a
     * read error is logged and null is returned.
     */
    public static String inputStream2String(InputStream is) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];

        String data = null;

        try {

            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            data = new String(baos.toByteArray(), "UTF-8");

        } catch (Exception e) {

            LogUtil.e(TAG, null, e);
        }

        return data;
    }

    @SuppressLint("DefaultLocale")
    private static boolean verifyResponseContent(String responseContent, Map<String, List<String>> headers) {

        boolean verified = false;

        String contentHash = null;
        List<String> contentHashList = headers.get("Content-Hash");

        if (contentHashList != null) {

            // Only the first value of a repeated header is checked.
            contentHash = contentHashList.get(0);
        }

        if (contentHash == null) {

            LogUtil.w(TAG, "contentHash null");
        }

        // The do/while(false) lets a hash mismatch break out straight to the return with verified
        // still false.
        do {

            if (contentHash != null) {

                // The header must equal the uppercased MD5Util.md5 result exactly, so a lowercase
                // hash in the header fails the comparison.
                String localMD5Str = MD5Util.md5(responseContent).toUpperCase();

                // 验证hash值
                if (!contentHash.equals(localMD5Str)) {

                    LogUtil.w(TAG, "contentHash dismatch responseContent:" + responseContent);
                    break;
                }
            }

            String lastUpdate = null;
            List<String> lastUpdateList = headers.get("LastUpdate");

            if (lastUpdateList != null) {

                lastUpdate = lastUpdateList.get(0);
            }

            if (lastUpdate == null) {

                LogUtil.w(TAG, "lastUpdate null");
            }

            if (lastUpdate != null) {

                // For example, a LastUpdate 50,000,000 ms in the past exceeds 43,200,000 ms (12
                // hours) and is logged as overdue, yet verification still succeeds.
                long nowTime = System.currentTimeMillis();
                long lastUpdateTime = Long.parseLong(lastUpdate);

                // 12小时过期
                if (nowTime - lastUpdateTime > 43200 * 1000) {
                    // 验证时间戳

                    LogUtil.w(TAG, "lastUpdate overdue");

                }

            }

            verified = true;

        } while (false);

        return verified;
    }

}
