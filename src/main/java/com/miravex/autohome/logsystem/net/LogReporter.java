/*
 * Uploads log records to a server in the background and logs the outcome. Both reportLog entry
 * points hand their work to a thread pool, check the network, open a POST connection and
 * URL-encode and gzip the body. They then accept the upload only when the status is 200 and the
 * JSON reply has returncode 0. The first builds its body from a LogInfo or a saved file, depending
 * on the log type. It then deletes or saves files through FileUtil as uploadFailSaveLog decides.
 * The second sends a caller-built string and only logs what happens. The lazily created singleton
 * is the only shared state.
 */
package com.miravex.autohome.logsystem.net;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.android.volley.toolbox.ResponseUtil;
import com.calbedor.statistics.pv.utils.NetUtil;
import com.calbedor.statistics.pv.utils.ThreadPool;
import com.miravex.autohome.logsystem.AHLogSystem;
import com.miravex.autohome.logsystem.reporter.LogInfo;
import com.miravex.autohome.logsystem.utils.CommonUtils;
import com.miravex.autohome.logsystem.utils.FileUtil;
import com.miravex.autohome.logsystem.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Holds no per-upload state, so each call runs on its own connection and its own local variables.
 */
public class LogReporter {
    
    private static final String TAG = "LogReporter";
    
    /**
     * volatile makes a thread that reads a non-null value also see a fully constructed object,
     * which double-checked locking relies on.
     */
    private static volatile LogReporter sLogReporter = null;
    
    /**
     * The outer check skips the lock once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static LogReporter getInstance() {
        if (sLogReporter == null) {
            synchronized (LogReporter.class) {
                if (sLogReporter == null) {
                    sLogReporter = new LogReporter();
                }
            }
        }
        return sLogReporter;
    }
    
    /**
     * Builds the body from logType, posts it to reportUrl and returns at once. Results are only
     * logged. On success, logFilePath is deleted so the same file is not sent again. On failure,
     * an OTHER log given as a LogInfo is saved through FileUtil.saveLogFile for a later upload; a
     * log file that fails again stays as it is.
     */
    public void reportLog(final LogInfo logInfo, 
                          final AHLogSystem.LogType logType, 
                          final String logFilePath, 
                          final String reportUrl) {        
        // Everything below runs on a pool thread, so the caller never waits on the network and
        // gets no result back.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Lowest priority keeps uploads from competing with the caller's threads for CPU
                // time.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                
                final Context context = AHLogSystem.getInstance().getContext();
                // With a null context the network check is skipped and the upload is tried anyway.
                if (context != null && !NetUtil.isNetworkAvailable(context)) {
                    LogUtil.w(TAG, "no network");
                    return;
                }
                
                HttpURLConnection connection = null;
                try {
                    // openConnection does not contact the server yet. A malformed or null
                    // reportUrl throws here, is logged, and leaves connection null for the check
                    // below.
                    connection = (HttpURLConnection)new URL(reportUrl).openConnection();

                    connection.setRequestMethod("POST");
                } catch (Exception e) {
                    LogUtil.e(TAG, null, e);
                }
                if (null == connection) {
                    LogUtil.w(TAG, "connection null");
                    return;
                }
                
                // Content-Encoding gzip matches the GZIPOutputStream body written below.
                // Accept-Encoding gzip allows a compressed reply, whose encoding is later passed
                // to stream2Bytes.
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // A connect stall over 15 s or a read stall over 20 s throws, which leaves
                // responseCode at 0 further down.
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(20 * 1000);
                connection.setDoInput(true);
                
                String data = null;
                // ERROR and PERFORMANCE both send key errorjson plus the reqid and reqmethod
                // headers. These branches, like COLLECT, call methods on logInfo, so it must be
                // non-null for them.
                if (logType == AHLogSystem.LogType.ERROR) {
                    data = CommonUtils.getErrorLogCommitData(logInfo);
                    LogUtil.i(TAG, "error log data: data:" + data);
                    data = "errorjson" + "=" + data;
                    
                    String reqId = logInfo.getReqId();
                    if (!TextUtils.isEmpty(reqId)) {
                        connection.setRequestProperty("reqid", reqId);
                    }
                    
                    // The test is exact and case-sensitive: only "GET" sends GET, and null, "get"
                    // or anything else sends POST.
                    if ("GET".equals(logInfo.getRequestMethod())) {
                        connection.setRequestProperty("reqmethod", "GET");
                    } else {
                        connection.setRequestProperty("reqmethod", "POST");
                    }
                } else if (logType == AHLogSystem.LogType.PERFORMANCE) {
                    data = CommonUtils.getPerformanceLogCommitData(logInfo);
                    LogUtil.i(TAG, "performance log data: data:" + data);                                                                                
                    data = "errorjson" + "=" + data;
                    
                    String reqId = logInfo.getReqId();                    
                    if (!TextUtils.isEmpty(reqId)) {
                        connection.setRequestProperty("reqid", reqId);
                    }
                    
                    if ("GET".equals(logInfo.getRequestMethod())) {
                        connection.setRequestProperty("reqmethod", "GET");
                    } else {
                        connection.setRequestProperty("reqmethod", "POST");
                    }
                } else if (logType == AHLogSystem.LogType.COLLECT) {
                    // COLLECT uses the app id kept in AHLogSystem and the key visittimestamp, and
                    // sets no extra headers.
                    data = CommonUtils.getRequestCommitData(logInfo, AHLogSystem.sAppid);
                    LogUtil.i(TAG, "collect log data: data:" + data);
                    data = "visittimestamp" + "=" + data;
                } else if (logType == AHLogSystem.LogType.OTHER) {
                    // A LogInfo takes precedence over a file path when both are given. A saved
                    // file already holds the whole body, key included.
                    if (null != logInfo) {
                        data = "errorjson" + "=" + CommonUtils.getErrorLogCommitData(logInfo);
                    } else if (!TextUtils.isEmpty(logFilePath)) {
                        data = FileUtil.readSingleLogFile(logFilePath);
                    }
                    LogUtil.i(TAG, "other log data: data:" + data);
                } else if (logType == AHLogSystem.LogType.CRASH) {
                    // With an empty path, data stays null and the upload stops at the empty-data
                    // check.
                    if (!TextUtils.isEmpty(logFilePath)) {
                        data = FileUtil.readSingleLogFile(logFilePath);
                        LogUtil.i(TAG, "crash log data: data:" + data);
                        
                        // Turn the crash JSON into key=value&... form parameters
                        StringBuilder paramsBuilder = new StringBuilder();
                        try {
                            // Example: a file holding {"a":"1","b":"x"} becomes
                            // a=1&b=x&reporttime=<current millis>, with keys in the order keys()
                            // returns them. If the JSON cannot be parsed, the builder stays empty
                            // and the empty-data check ends the upload.
                            JSONObject crashLog = new JSONObject(data);
                            
                            Iterator<String> crashLogKeysIt = crashLog.keys();
                            while (crashLogKeysIt.hasNext()) {
                                String crashLogKey = crashLogKeysIt.next();
                                String crashLogVal = crashLog.getString(crashLogKey);
                                paramsBuilder.append(crashLogKey)
                                             .append("=")
                                             .append(crashLogVal)
                                             .append("&");
                            }
                            
                            // reporttime always comes last, so the body never ends with a dangling
                            // "&".
                            paramsBuilder.append("reporttime")
                                         .append("=")
                                         .append(System.currentTimeMillis());
                        } catch (Exception e) {
                            LogUtil.e(TAG, null, e);
                        }
                        data = paramsBuilder.toString();
                    }
                } else if (logType == AHLogSystem.LogType.ANR) {
                    // ANR file content is sent as read, with no key added, so the file must
                    // already hold the full body.
                    if (!TextUtils.isEmpty(logFilePath)) {
                        data = FileUtil.readSingleLogFile(logFilePath);
                        LogUtil.i(TAG, "anr log data: data:" + data);
                    }
                }
                
                // An unread file, a type with no branch, or an empty builder all end here. The
                // connection has not been opened yet, so no request is sent.
                if (TextUtils.isEmpty(data)) {
                    LogUtil.w(TAG, "data empty");
                    return;
                }
                 
                // setDoOutput must be set before getOutputStream, which is the call that actually
                // connects and can throw on connection failure.
                connection.setDoOutput(true);
                OutputStream outStream = null;
                try {
                    outStream = connection.getOutputStream();
                } catch (Exception e) {
                    LogUtil.e(TAG, null, e);
                }
                if (null == outStream) {
                    LogUtil.w(TAG, "outStream null");
                    return;
                }
                                
                // Records a failure inside the try so the method can return after logging, without
                // reading a response.
                boolean writeFail = false;  
                try {
                    // Encoding the whole string also escapes the "=" and "&" separators. data
                    // keeps the plain text, which saveLogFile keeps for the next upload.
                    String encodeData = URLEncoder.encode(data, "UTF-8");

                    // The body is compressed into memory first, so the whole gzip stream is
                    // finished before any byte reaches the socket.
                    ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOutStream = new GZIPOutputStream(byteOutStream);
                    gzipOutStream.write(encodeData.getBytes());
                    gzipOutStream.flush();
                    // close writes the gzip trailer. toByteArray must come after it, or the server
                    // would get a truncated stream.
                    gzipOutStream.close();
                    byte[] gzipData = byteOutStream.toByteArray(); 
                    
                    outStream.write(gzipData);
                    outStream.flush();
                    outStream.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, null, e);
                    writeFail = true;
                }
                
                if (writeFail) {
                    LogUtil.w(TAG, "write body fail");
                    return;
                }
                
                // responseCode 0 marks a status that was never read. The charset stays UTF-8
                // unless Content-Type names another one.
                int responseCode = 0;
                InputStream responseContent = null;
                int responseContentLength = 0;
                String responseContentEncoding = null;
                String responseContentCharset = "UTF-8";
                try {
                    responseCode = connection.getResponseCode();
                    // HttpURLConnection throws here for error statuses such as 404. responseCode
                    // is already set by then, so the non-200 branch handles them.
                    responseContent = connection.getInputStream(); 
                    // getContentLength returns -1 when the length is unknown. Only 0 counts as no
                    // content below, so -1 goes on to stream2Bytes.
                    responseContentLength = connection.getContentLength();
                    
                    responseContentEncoding = connection.getContentEncoding();
                    String contentType = connection.getContentType();
                    if (!TextUtils.isEmpty(contentType)) {
                        // Example: "application/json; charset=ISO-8859-1" splits into two items.
                        // The second trims to charset=ISO-8859-1, which splits into two parts. The
                        // match is case-sensitive, so "Charset=" is ignored and UTF-8 is kept.
                        String[] contentTypeItems = contentType.split(";");
                        for (String contentTypeItem : contentTypeItems) {
                            String[] contentTypeItemPair = contentTypeItem.trim().split("=");
                            if (contentTypeItemPair.length == 2) {
                                if ("charset".equals(contentTypeItemPair[0])) {
                                    responseContentCharset = contentTypeItemPair[1];
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    LogUtil.e(TAG, "timeout data:" + data, e);
                } catch (Exception e) {
                    LogUtil.e(TAG, "data:" + data, e);
                }
                
                // Reached when getResponseCode itself threw, as on a timeout or a refused
                // connection.
                if (responseCode == 0) {
                    LogUtil.i(TAG, "timeout or no response data:" + data);
                    if (uploadFailSaveLog(logType, logFilePath)) {
                        LogUtil.i(TAG, "save data:" + data);
                        // The saved copy is the plain, unencoded data, per the comment on the
                        // encoding step.
                        FileUtil.saveLogFile(data, logType);
                    }
                    return;
                }
                // Any status other than 200 counts as failure, including other 2xx codes such as
                // 204.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    LogUtil.i(TAG, "error status code:" + responseCode + " " + "data:" + data);
                    if (uploadFailSaveLog(logType, logFilePath)) {
                        LogUtil.i(TAG, "save data:" + data);
                        FileUtil.saveLogFile(data, logType);
                    }
                    return;
                }                               
                
                // responseContent is null when getInputStream threw after a status was read.
                // Length 0 means the server declared an empty body.
                if (null == responseContent || responseContentLength == 0) {
                    LogUtil.i(TAG, "no response content data:" + data);
                    if (uploadFailSaveLog(logType, logFilePath)) {
                        LogUtil.i(TAG, "save data:" + data);
                        FileUtil.saveLogFile(data, logType);
                    }
                    return;
                }

                // Success needs a JSON object with returncode 0. {"returncode":0} passes, while
                // {"returncode":1}, a body without returncode, or text that is not JSON all fall
                // to the failure branch.
                boolean jsonParseFlag = false;
                try {
                    // Reads the body using the length and Content-Encoding taken above, then
                    // decodes it with the charset found in Content-Type.
                    byte[] responseData = ResponseUtil.stream2Bytes(responseContent, 
                                                              responseContentLength, 
                                                              responseContentEncoding);
                    JSONObject jsonResponseData = new JSONObject(new String(responseData, 
                            responseContentCharset)); 
                    LogUtil.i(TAG, "json response:" + jsonResponseData);
                    if (jsonResponseData.has("returncode")) {
                        int returncode = jsonResponseData.getInt("returncode");
                        if (returncode == 0) {
                            jsonParseFlag = true;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, null, e);
                }
                
                if (jsonParseFlag) {
                    LogUtil.i(TAG, "success data:" + data);
                    // Deletes the file whenever a path was given, including an OTHER upload built
                    // from logInfo that also carried a path.
                    if (!TextUtils.isEmpty(logFilePath)) {
                        LogUtil.i(TAG, "delete " + logFilePath);
                        FileUtil.deleteLogFile(logFilePath);
                    }
                } else {
                    LogUtil.i(TAG, "json parse error data:" + data);
                    // Failure branches only save when uploadFailSaveLog allows it, so ERROR,
                    // PERFORMANCE, COLLECT, CRASH and ANR data are dropped after being logged.
                    if (uploadFailSaveLog(logType, logFilePath)) {
                        LogUtil.i(TAG, "save data:" + data);
                        FileUtil.saveLogFile(data, logType);
                    }
                }
            }            
        });
    }
    
    /**
     * Only OTHER logs are kept for a later retry when an upload fails. A file that fails again
     * stays as it is.
     */
    private boolean uploadFailSaveLog(AHLogSystem.LogType logType, String logFilePath) {
        // Example: OTHER with a LogInfo and a null path returns true and is saved. OTHER read from
        // a file returns false, so the file stays for a later try. ERROR returns false and the
        // data is dropped.
        if (logType == AHLogSystem.LogType.OTHER && TextUtils.isEmpty(logFilePath)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Sends a body the caller has already formatted, such as key=value pairs, using the same
     * headers, timeouts, encoding and success test as the method above. It saves nothing on
     * failure and deletes nothing on success, and every outcome is only logged.
     */
    public void reportLog(final String data, final String url) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                
                Context context = AHLogSystem.getInstance().getContext();
                if (context != null && !NetUtil.isNetworkAvailable(context)) {
                    LogUtil.w(TAG, "no network");
                    return;
                }
                
                // This check runs before openConnection, so an empty url never reaches new URL.
                if (TextUtils.isEmpty(url)) {
                    LogUtil.w(TAG, "url empty");
                    return;
                }
                
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection)new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                } catch(Exception e) {
                    LogUtil.e(TAG, null, e);
                }
                if (null == connection) {
                    LogUtil.w(TAG, "connection null");
                    return;
                }
                
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(20 * 1000);
                connection.setDoInput(true);
                
                // data is checked only after the connection is configured. Nothing has been sent
                // yet, so returning simply drops the unopened connection.
                if (TextUtils.isEmpty(data)) {
                    LogUtil.w(TAG, "data empty");
                    return;
                }
                
                connection.setDoOutput(true);
                OutputStream outStream = null;
                try {
                    outStream = connection.getOutputStream();
                } catch(Exception e) {
                    LogUtil.e(TAG, null, e);
                }
                if (null == outStream) {
                    LogUtil.w(TAG, "out stream null");
                    return;
                }    
                
                boolean writeFail = false;
                try {                                     
                    // The whole string is escaped, separators included, exactly as in the typed
                    // upload, so the server decodes both bodies the same way.
                    String encodeData = URLEncoder.encode(data, "UTF-8");
                    
                    ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOutStream = new GZIPOutputStream(byteOutStream);
                    gzipOutStream.write(encodeData.getBytes());
                    gzipOutStream.flush();
                    gzipOutStream.close();
                    // The gzip stream is closed before toByteArray so that the trailer is included
                    // in the bytes written below.
                    byte[] gzipData = byteOutStream.toByteArray(); 
                    
                    outStream.write(gzipData);  
                    outStream.flush();
                    outStream.close();
                } catch(Exception e) {
                    LogUtil.e(TAG, null, e);
                    writeFail = true;
                }
                
                if (writeFail) {
                    LogUtil.w(TAG, "write body fail");
                    return;
                }
                
                // Same defaults as above: 0 means no status was read, and UTF-8 is used unless
                // Content-Type names a charset.
                int responseCode = 0;
                InputStream responseContent = null;
                int responseContentLength = 0;
                String responseContentEncoding = null;
                String responseContentCharset = "UTF-8";
                try {
                    responseCode = connection.getResponseCode();
                    responseContent = connection.getInputStream(); 
                    responseContentLength = connection.getContentLength();
                    
                    responseContentEncoding = connection.getContentEncoding();
                    String contentType = connection.getContentType();
                    if (!TextUtils.isEmpty(contentType)) {
                        String[] contentTypeItems = contentType.split(";");
                        for (String contentTypeItem : contentTypeItems) {
                            String[] contentTypeItemPair = contentTypeItem.trim().split("=");
                            if (contentTypeItemPair.length == 2) {
                                if ("charset".equals(contentTypeItemPair[0])) {
                                    responseContentCharset = contentTypeItemPair[1];
                                }
                            }
                        }
                    }                    
                } catch (SocketTimeoutException e) {
                    LogUtil.e(TAG, "timeout data:" + data, e);
                } catch (Exception e) {
                    LogUtil.e(TAG, "data:" + data, e);
                }
                
                // There is no retry or save here, so a timeout or a failed connection loses this
                // data.
                if (responseCode == 0) {
                    LogUtil.i(TAG, "timeout or no response data:" + data);
                    return;
                }
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    LogUtil.i(TAG, "error status code:" + responseCode + " " + "data:" + data);
                    return;
                }                               
                
                // As above, only a declared length of 0 counts as empty. An unknown length of -1
                // still goes on to parsing.
                if (null == responseContent || responseContentLength == 0) {
                    LogUtil.i(TAG, "no response content data:" + data);
                    return;
                }
                
                boolean jsonParseFlag = false;
                try {
                    byte[] responseData = ResponseUtil.stream2Bytes(responseContent, 
                                                              responseContentLength, 
                                                              responseContentEncoding);
                    JSONObject jsonResponseData = new JSONObject(new String(responseData, 
                            responseContentCharset)); 
                    LogUtil.i(TAG, "json response:" + jsonResponseData);
                    
                    // The reply must be a JSON object whose returncode is 0 to count as success.
                    if (jsonResponseData.has("returncode")) {
                        int returncode = jsonResponseData.getInt("returncode");
                        if (returncode == 0) {
                            jsonParseFlag = true;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, null, e);
                } 
                
                // The result is only logged, and the caller gets no signal either way.
                if (jsonParseFlag) {
                    LogUtil.i(TAG, "success data:" + data);
                } else {
                    LogUtil.i(TAG, "json parse error data:" + data);
                }
            }            
        });
    }
}
