/*
 * Collects debug records of network requests and their responses in memory, and tells registered
 * listeners as each one arrives. Two adapter monitors, one installed in AHNetConfigs for general
 * requests and one in AHImgNetworkConfigs for image requests, turn each library callback into a
 * DebugReqInfo or DebugResInfo. They pass it to onReq or onRes, which stamp it with the current
 * network type, network name and local address. Those three values are refreshed when recording
 * starts and on every connectivity broadcast. Records stay in three maps, guarded by a read-write
 * lock and keyed by time and request uuid, until cleaDebugRecordReq empties them. Listeners are
 * called while the write lock is held.
 */
package com.calbedor.tvautohome.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.dns.util.IpUtil;
import com.calbedor.net.dns.util.NetUtil;
import com.calbedor.net.img.AHImgHeader;
import com.calbedor.net.img.AHImgNetworkConfigs;
import com.calbedor.net.img.OverallRequestMonitor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DebugRequestMonitor {
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static DebugRequestMonitor sDebugRequestMonitor = new DebugRequestMonitor();

    /**
     * The latest network type, network name and local address, written by updateCurrentNetwork and
     * updateCurrentAddress and read without the lock when onReq and onRes stamp a record.
     */
    private String mNetwork;
    private String mAddress;
    private String mNetworkName;

    // newest request first
    private TreeMap<Long, String> mReqMap = new TreeMap<>(new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Subtracting lhs from rhs sorts keys in descending order: for times 1000 and 2000,
            // compare(1000, 2000) gives 1000, so 2000 comes first and values() yields the newest
            // uuids first. Two requests with the same time share one key, so the later put
            // replaces the earlier uuid here while both stay in mReqInfoMap.
            return (int) ((long) rhs - (long) lhs);
        }
    });
    /**
     * Request details by uuid; an entry lives until cleaDebugRecordReq.
     */
    private HashMap<String, DebugReqInfo> mReqInfoMap = new HashMap<>();
    /**
     * At most one response per uuid; a second response for the same uuid replaces the first.
     */
    private HashMap<String, DebugResInfo> mResInfoMap = new HashMap<>();
    /**
     * Guards the three maps. Listeners run while the write lock is held, and they can still call
     * the getters on the same thread, because ReentrantReadWriteLock lets the write holder also
     * take the read lock.
     */
    public ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Non-null exactly while image recording is on, and it serves as the started flag for
     * starDebugRecordImgReq.
     */
    private DebugImgRequestMonitor mImgRequestMonitor;
    /**
     * Created and registered once, with the application context; because the field stays set,
     * later starts don't register a second receiver.
     */
    private NetworkMonitor mNetworkMonitor;

    private DebugRequestMonitor() {
    }

    public static DebugRequestMonitor getInstance() {
        return sDebugRequestMonitor;
    }

    /**
     * Network fields are stamped before the lock is taken. Both maps are filled before listeners
     * are told, so a listener that looks up the uuid finds the request.
     */
    public void onReq(DebugReqInfo reqInfo) {
        reqInfo.network(mNetwork);
        reqInfo.networkName(mNetworkName);
        reqInfo.address(mAddress);
        mReadWriteLock.writeLock().lock();
        mReqMap.put(reqInfo.time(), reqInfo.uuid());
        mReqInfoMap.put(reqInfo.uuid(), reqInfo);
        notifyOnReq(reqInfo.uuid());
        mReadWriteLock.writeLock().unlock();
    }

    public void onRes(DebugResInfo resInfo) {
        resInfo.network(mNetwork);
        resInfo.networkName(mNetworkName);
        resInfo.address(mAddress);
        mReadWriteLock.readLock().lock();
        // Responses whose uuid is not among the recorded requests are dropped, for example one
        // that arrives after a clear or belongs to a request sent before recording began.
        // containsValue scans every entry.
        if (!mReqMap.containsValue(resInfo.uuid())) {
            mReadWriteLock.readLock().unlock();
            return;
        } else {
            mReadWriteLock.readLock().unlock();
        }
        // The read lock is released before the write lock is taken, because ReentrantReadWriteLock
        // cannot upgrade a held read lock and would block here.
        mReadWriteLock.writeLock().lock();
        mResInfoMap.put(resInfo.uuid(), resInfo);
        notifyOnRes(resInfo.uuid());
        mReadWriteLock.writeLock().unlock();
    }

    /**
     * Guarded by this object's monitor through the synchronized methods, which is separate from
     * mReadWriteLock.
     */
    private List<DebugRequestNotify> mNotifyList = new ArrayList<>();

    public synchronized void addDebugRequestNotify(DebugRequestNotify notify) {
        mNotifyList.add(notify);
    }

    public synchronized void remDebugRequestNotify(DebugRequestNotify notify) {
        mNotifyList.remove(notify);
    }

    /**
     * Reached only from onReq with the write lock held; each listener runs on the thread that
     * reported the request.
     */
    private synchronized void notifyOnReq(String reqUUID) {
        for (DebugRequestNotify notify : mNotifyList) {
            notify.notifyOnReq(reqUUID);
        }
    }

    private synchronized void notifyOnRes(String reqUUID) {
        for (DebugRequestNotify notify : mNotifyList) {
            notify.notifyOnRes(reqUUID);
        }
    }

    private synchronized void notifyOnClear() {
        for (DebugRequestNotify notify : mNotifyList) {
            notify.notifyClear();
        }
    }

    /**
     * Returns a copy of the uuids, newest first, so later recording does not change the returned
     * list.
     */
    public List<String> getReqList() {
        mReadWriteLock.readLock().lock();
        List<String> reqList = new ArrayList<>(mReqMap.values());
        mReadWriteLock.readLock().unlock();
        return reqList;
    }

    /**
     * Keeps each uuid whose response has not arrived yet, or whose error is anything other than
     * "NULL". For example, an image response with no error carries "NULL" and is left out, while a
     * request still waiting is kept. Order stays newest first.
     */
    public List<String> getErrReqList() {
        List<String> reqList = new ArrayList<>();
        mReadWriteLock.readLock().lock();
        Iterator<Map.Entry<Long, String>> reqMapIt = mReqMap.entrySet().iterator();
        while (reqMapIt.hasNext()) {
            String uuid = reqMapIt.next().getValue();
            DebugResInfo resInfo = mResInfoMap.get(uuid);
            if (resInfo == null) {
                reqList.add(uuid);
            } else if (!"NULL".equals(resInfo.error())) {
                reqList.add(uuid);
            }
        }
        mReadWriteLock.readLock().unlock();
        return reqList;
    }

    /**
     * Returns null for an unknown uuid or after a clear.
     */
    public DebugReqInfo getReqInfoByReqUUID(String reqUUID) {
        mReadWriteLock.readLock().lock();
        DebugReqInfo reqInfo = mReqInfoMap.get(reqUUID);
        mReadWriteLock.readLock().unlock();
        return reqInfo;
    }

    public DebugResInfo getResInfoByReqUUID(String reqUUID) {
        mReadWriteLock.readLock().lock();
        DebugResInfo resInfo = mResInfoMap.get(reqUUID);
        mReadWriteLock.readLock().unlock();
        return resInfo;
    }

    /**
     * Each call installs a new adapter in place of whatever monitor AHNetConfigs held. With a null
     * context it still installs the adapter, but the network fields are not refreshed.
     */
    public void starDebugRecordBusReq(Context context) {
        AHNetConfigs.getInstance().setOverallRequestMonitor(new DebugBusRequestMonitor());
        if (context != null) {
            updateCurrentNetwork(context);
            updateCurrentAddress(context);
            if (mNetworkMonitor == null) {
                mNetworkMonitor = new NetworkMonitor();
                context.getApplicationContext().
                        registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public void stopDebugRecordBusReq(Context context) {
        AHNetConfigs.getInstance().setOverallRequestMonitor(null);
    }


    /**
     * Does nothing once image recording is on, including the network refresh, so a second start
     * cannot add a second monitor.
     */
    public void starDebugRecordImgReq(Context context) {
        if (mImgRequestMonitor == null) {
            mImgRequestMonitor = new DebugImgRequestMonitor();
            AHImgNetworkConfigs.getInstance().addOverallRequestMonitor(mImgRequestMonitor);
            if (context != null) {
                updateCurrentNetwork(context);
                updateCurrentAddress(context);
                if (mNetworkMonitor == null) {
                    mNetworkMonitor = new NetworkMonitor();
                    context.getApplicationContext().
                            registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
        }
    }

    public void stopDebugRecordImgReq(Context context) {
        if (mImgRequestMonitor != null) {
            AHImgNetworkConfigs.getInstance().remOverallRequestMonitor(mImgRequestMonitor);
            mImgRequestMonitor = null;
        }
    }

    /**
     * Clearing and notifying happen under one write lock, so no record can be added between the
     * clear and the listeners' notifyClear.
     */
    public void cleaDebugRecordReq() {
        mReadWriteLock.writeLock().lock();
        mReqMap.clear();
        mReqInfoMap.clear();
        mResInfoMap.clear();
        notifyOnClear();
        mReadWriteLock.writeLock().unlock();
    }

    /**
     * Callbacks carry only the uuid; listeners fetch details through getReqInfoByReqUUID and
     * getResInfoByReqUUID.
     */
    public interface DebugRequestNotify {
        void notifyOnReq(String reqUUID);

        void notifyOnRes(String reqUUID);

        void notifyClear();
    }

    /**
     * An inner class, so each callback feeds the enclosing instance's onReq and onRes.
     */
    class DebugImgRequestMonitor extends OverallRequestMonitor {

        @Override
        public void onReq(ReqInfo reqInfo) {
            DebugReqInfo debugReqInfo = new DebugReqInfo();
            debugReqInfo.uuid(reqInfo.uuid());
            debugReqInfo.time(reqInfo.time());
            // Image requests are always recorded as GET with an empty body, and the strategy is
            // "NULL" when none is set.
            debugReqInfo.method("GET");
            debugReqInfo.orgUrl(reqInfo.orgUrl());
            debugReqInfo.strategy(reqInfo.strategy() != null ? reqInfo.strategy().type() : "NULL");
            debugReqInfo.reqUrl(reqInfo.reqUrl());
            List<DebugHeader> newHeaders = new ArrayList<>();
            List<AHImgHeader> oldHeaders = reqInfo.headers();
            if (oldHeaders != null && oldHeaders.size() > 0) {
                for (AHImgHeader oldHeader : oldHeaders) {
                    newHeaders.add(new DebugHeader(oldHeader.key(), oldHeader.val()));
                }
            }
            debugReqInfo.headers(newHeaders);
            debugReqInfo.data("");
            DebugRequestMonitor.this.onReq(debugReqInfo);
        }

        @Override
        public void onRes(ResInfo resInfo) {
            DebugResInfo debugResInfo = new DebugResInfo();
            debugResInfo.uuid(resInfo.uuid());
            debugResInfo.host(resInfo.host());
            debugResInfo.protocol(resInfo.protocol());
            debugResInfo.time(resInfo.time());
            debugResInfo.proxyName(resInfo.proxyName());
            debugResInfo.proxyPort(resInfo.proxyPort());
            // "NULL" marks a response with no error; getErrReqList relies on this to leave it out.
            debugResInfo.error(resInfo.error() != null ? resInfo.error().name() : "NULL");
            String errorDetail = "";
            // Joins the top message with each cause as class name and message on its own line. For
            // example, IOException("a") caused by SocketTimeoutException("b") gives
            // "a\njava.net.SocketTimeoutException:b".
            if (resInfo.exception() != null) {
                Throwable exception = resInfo.exception();
                errorDetail += exception.getMessage();
                while (exception.getCause() != null) {
                    exception = exception.getCause();
                    errorDetail += "\n" + exception.getClass().getName() + ":" + exception.getMessage();
                }
            }
            debugResInfo.errorDetail(errorDetail);
            debugResInfo.code(Integer.toString(resInfo.code()));
            List<DebugHeader> newHeaders = new ArrayList<>();
            List<AHImgHeader> oldHeaders = resInfo.headers();
            if (oldHeaders != null && oldHeaders.size() > 0) {
                for (AHImgHeader oldHeader : oldHeaders) {
                    newHeaders.add(new DebugHeader(oldHeader.key(), oldHeader.val()));
                }
            }
            debugResInfo.headers(newHeaders);
            debugResInfo.data("");
            DebugRequestMonitor.this.onRes(debugResInfo);
        }
    }

    /**
     * Copies the general library's request and response data as they are. The error string is
     * stored without mapping, so getErrReqList treats a response as successful only when that
     * string equals "NULL".
     */
    class DebugBusRequestMonitor extends com.calbedor.net.OverallRequestMonitor {

        @Override
        public void onReq(com.calbedor.net.OverallRequestMonitor.ReqInfo reqInfo) {
            DebugReqInfo debugReqInfo = new DebugReqInfo();
            debugReqInfo.uuid(reqInfo.getRequestUUID());
            debugReqInfo.time(reqInfo.getRequestTime());
            debugReqInfo.method(reqInfo.getRequestMethod());
            debugReqInfo.orgUrl(reqInfo.getOriginalUrl());
            debugReqInfo.strategy(reqInfo.getRequestStrategy());
            debugReqInfo.reqUrl(reqInfo.getRequestUrl());
            List<DebugHeader> newHeaders = new ArrayList<>();
            // Turns the header map into a list of pairs, in the map's iteration order; with no
            // headers the list stays empty.
            if (reqInfo.getRequestHeaders() != null && reqInfo.getRequestHeaders().size() > 0) {
                Iterator<Map.Entry<String, String>> oldHeadersIt = reqInfo.getRequestHeaders().entrySet().iterator();
                while (oldHeadersIt.hasNext()) {
                    Map.Entry<String, String> oldHeader = oldHeadersIt.next();
                    newHeaders.add(new DebugHeader(oldHeader.getKey(), oldHeader.getValue()));
                }
            }
            debugReqInfo.headers(newHeaders);
            debugReqInfo.data(reqInfo.getRequestData());
            DebugRequestMonitor.this.onReq(debugReqInfo);
        }

        @Override
        public void onRes(com.calbedor.net.OverallRequestMonitor.ResInfo resInfo) {
            DebugResInfo debugResInfo = new DebugResInfo();
            debugResInfo.uuid(resInfo.getRequestUUID());
            debugResInfo.host(resInfo.getRequestHost());
            debugResInfo.protocol(resInfo.getRequestProtocol());
            debugResInfo.time(resInfo.getResponseTime());
            debugResInfo.proxyName(resInfo.getProxyName());
            debugResInfo.proxyPort(resInfo.getProxyPort());
            debugResInfo.error(resInfo.getRequestError());
            debugResInfo.errorDetail(resInfo.getErrorDetail());
            debugResInfo.code(resInfo.getResponseCode());
            List<DebugHeader> newHeaders = new ArrayList<>();
            if (resInfo.getResponseHeaders() != null && resInfo.getResponseHeaders().size() > 0) {
                Iterator<Map.Entry<String, String>> oldHeadersIt = resInfo.getResponseHeaders().entrySet().iterator();
                while (oldHeadersIt.hasNext()) {
                    Map.Entry<String, String> oldHeader = oldHeadersIt.next();
                    newHeaders.add(new DebugHeader(oldHeader.getKey(), oldHeader.getValue()));
                }
            }
            debugResInfo.headers(newHeaders);
            debugResInfo.data(resInfo.getResponseData());
            DebugRequestMonitor.this.onRes(debugResInfo);
        }
    }

    /**
     * Setters are package-private and return this for chaining. The adapters fill the request
     * fields, and onReq adds the network, network name and address.
     */
    public static class DebugReqInfo {
        private String uuid;
        private String network;
        private String address;
        private String networkName;
        private long time;
        private String method;
        private String orgUrl;
        private String strategy;
        private String reqUrl;
        private List<DebugHeader> headers;
        private String data;

        public String uuid() {
            return uuid;
        }

        DebugReqInfo uuid(String reqUUID) {
            uuid = reqUUID;
            return this;
        }

        public long time() {
            return time;
        }

        DebugReqInfo time(long reqTime) {
            time = reqTime;
            return this;
        }

        public String method() {
            return method;
        }

        DebugReqInfo method(String reqMethod) {
            method = reqMethod;
            return this;
        }

        public String orgUrl() {
            return orgUrl;
        }

        DebugReqInfo orgUrl(String orgUrl) {
            this.orgUrl = orgUrl;
            return this;
        }

        public String strategy() {
            return strategy;
        }

        DebugReqInfo strategy(String reqStrategy) {
            strategy = reqStrategy;
            return this;
        }

        public String reqUrl() {
            return reqUrl;
        }

        DebugReqInfo reqUrl(String reqUrl) {
            this.reqUrl = reqUrl;
            return this;
        }

        public List<DebugHeader> headers() {
            return headers;
        }

        DebugReqInfo headers(List<DebugHeader> reqHeaders) {
            headers = reqHeaders;
            return this;
        }

        public String data() {
            return data;
        }

        DebugReqInfo data(String reqData) {
            data = reqData;
            return this;
        }

        public String network() {
            return network;
        }

        DebugReqInfo network(String curNetwork) {
            network = curNetwork;
            return this;
        }

        public String networkName() {
            return networkName;
        }

        DebugReqInfo networkName(String networkName) {
            this.networkName = networkName;
            return this;
        }

        public String address() {
            return address;
        }

        DebugReqInfo address(String curAddress) {
            address = curAddress;
            return this;
        }
    }

    /**
     * Filled in the same way as DebugReqInfo. error holds "NULL" when the response succeeded, and
     * code is kept as text.
     */
    public static class DebugResInfo {
        private String uuid;
        private String host;
        private String protocol;
        private long time;
        private String proxyName;
        private String proxyPort;
        private String error;
        private String errorDetail;
        private String code;
        private List<DebugHeader> headers;
        private String data;
        private String network;
        private String address;
        private String networkName;

        public String uuid() {
            return uuid;
        }

        DebugResInfo uuid(String reqUUID) {
            uuid = reqUUID;
            return this;
        }

        public String host() {
            return host;
        }

        DebugResInfo host(String reqHost) {
            host = reqHost;
            return this;
        }

        public String protocol() {
            return protocol;
        }

        DebugResInfo protocol(String reqProtocol) {
            protocol = reqProtocol;
            return this;
        }

        public long time() {
            return time;
        }

        DebugResInfo time(long resTime) {
            time = resTime;
            return this;
        }

        public String proxyName() {
            return proxyName;
        }

        DebugResInfo proxyName(String proxyName) {
            this.proxyName = proxyName;
            return this;
        }

        public String proxyPort() {
            return proxyPort;
        }

        DebugResInfo proxyPort(String proxyPort) {
            this.proxyPort = proxyPort;
            return this;
        }

        public String error() {
            return error;
        }

        DebugResInfo error(String error) {
            this.error = error;
            return this;
        }

        public String errorDetail() {
            return errorDetail;
        }

        DebugResInfo errorDetail(String errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        public String code() {
            return code;
        }

        DebugResInfo code(String resCode) {
            code = resCode;
            return this;
        }

        public List<DebugHeader> headers() {
            return headers;
        }

        DebugResInfo headers(List<DebugHeader> resHeaders) {
            headers = resHeaders;
            return this;
        }

        public String data() {
            return data;
        }

        DebugResInfo data(String resData) {
            data = resData;
            return this;
        }

        public String network() {
            return network;
        }

        DebugResInfo network(String curNetwork) {
            network = curNetwork;
            return this;
        }

        public String networkName() {
            return networkName;
        }

        DebugResInfo networkName(String networkName) {
            this.networkName = networkName;
            return this;
        }

        public String address() {
            return address;
        }

        DebugResInfo address(String curAddress) {
            address = curAddress;
            return this;
        }
    }

    /**
     * An immutable key and value pair copied from either library's header type.
     */
    public static class DebugHeader {
        private String key;
        private String val;

        public DebugHeader(String key, String val) {
            this.key = key;
            this.val = val;
        }

        public String key() {
            return key;
        }

        public String val() {
            return val;
        }
    }

    /**
     * On Wi-Fi the name is the SSID with all double quotes removed, so "\"HomeNet\"" becomes
     * HomeNet; on any other network the name repeats the type. A null context leaves the previous
     * values.
     */
    public void updateCurrentNetwork(Context context) {
        if (context != null) {
            mNetwork = NetUtil.getNetworkType(context.getApplicationContext());
            if("WIFI".equals(mNetwork)) {
                mNetworkName = NetUtil.getWIFISSID(context);
                if(!TextUtils.isEmpty(mNetworkName) && mNetworkName.contains("\"")) {
                    mNetworkName = mNetworkName.replace("\"", ""); // 去除 " 号
                }
            } else {
                mNetworkName = mNetwork;
            }
        }
    }

    public void updateCurrentAddress(Context context) {
        if (context != null) {
            mAddress = IpUtil.getLocalIPAddresses();
            if(!TextUtils.isEmpty(mAddress) && mAddress.contains(";")) {
                mAddress = mAddress.replace(";", " "); // 多地址合成一行
            }
        }
    }

    /**
     * Refreshes both network fields on every connectivity change, so records stamped afterwards
     * carry the new values.
     */
    private class NetworkMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentNetwork(context);
            updateCurrentAddress(context);
        }

    }

}
