/*
 * Posts UMS records as JSON and reduces the outcome to a MyMessage flag. postUploadData gathers
 * the appkey, sdk_version and autoid arguments and chooses the server by debug mode. It then calls
 * postHttpSimple, which adds them to the query, sends the body and reads the reply only on HTTP
 * 200. Any exception ends in a false message.
 */
package com.calbedor.ums.common;

import android.content.Context;

import com.calbedor.ums.objects.MyMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class NetworkUitlity {

    /**
     * POSTs the JSON body to url, with args as its query. The flag is set when the server answers
     * HTTP 200 with a positive "flag".
     */
    public static MyMessage postHttpSimple(String url, String body, HashMap<String, String> args) {
        try {
            StringBuilder fullUrl = new StringBuilder(url);
            if (args != null && !args.isEmpty()) {
                // The first argument joins with '?', or with '&' if the url already has a query:
                // "h/p?x=1" with a=b gives "h/p?x=1&a=b". Only values are encoded, and a null
                // value becomes empty.
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, String> arg : args.entrySet()) {
                    fullUrl.append(sep).append(arg.getKey()).append('=')
                            .append(URLEncoder.encode(arg.getValue() == null ? "" : arg.getValue(), "UTF-8"));
                    sep = '&';
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
            // Ten seconds each to connect and to read; a timeout is caught and gives false.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            String reply = "";
            if (code == HttpURLConnection.HTTP_OK) {
                // The \A delimiter makes the whole stream one token; an empty body leaves reply as
                // "".
                Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                reply = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
            }
            conn.disconnect();
            LogUtil.printLog("UMS_NetworkUitlity_postHttpSimple", url + " -> " + code + " " + reply);
            // A non-200 code short-circuits before parsing. A 200 whose body is empty or not JSON
            // throws in the JSONObject constructor and is caught. A missing "flag" reads as 0, so
            // each of these gives false.
            return new MyMessage(code == HttpURLConnection.HTTP_OK && new JSONObject(reply).optInt("flag") > 0);
        } catch (Exception e) {
            LogUtil.printError("UMS_NetworkUitlity_postHttpSimple", "Exception: " + e.getMessage(), e);
            return new MyMessage(false);
        }
    }

    /**
     * Posts records to the upload path (preUrl in debug mode, else preUrlHttps).
     */
    public static MyMessage postUploadData(Context context, String body) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("appkey", CommonUtil.getAppKey(context));
        args.put("sdk_version", CommonUtil.getSdkVersion(context));
        args.put("autoid", CommonUtil.getAutoId(context));
        String url = (UmsConstants.debugMode ? UmsConstants.preUrl : UmsConstants.preUrlHttps) + UmsConstants.uploadUrl;
        return postHttpSimple(url, body, args);
    }
}
