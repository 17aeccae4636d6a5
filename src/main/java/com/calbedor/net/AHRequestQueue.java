/*
 * Throttles how many requests are handed to a Volley queue at once, choosing the limit by whether
 * a Wi-Fi network is connected. Requests enter through addSort, which may defer them by a per-URL
 * delay. add then sends cache-reading policies to CacheDispatcherManager and network policies to a
 * priority-sorted waiting list, where a GET can be folded into an earlier GET for the same URL
 * instead of being queued. addReqToVolley moves requests from the head of the waiting list into
 * the running list and the Volley queue until the limit is reached. A listener installed by add
 * removes each request when it finishes, fails, is cancelled or ends processing, then calls
 * addReqToVolley again so the freed slot is refilled. Wherever both locks are held,
 * runningListLock is taken before waitingListLock.
 */
package com.calbedor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.AHRequest;
import com.calbedor.net.core.AHRequestOptimizeControl;
import com.calbedor.net.core.CacheDispatcherManager;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ParseDataCallBack;
import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.net.error.EErrorFrom;
import com.calbedor.net.error.EErrorType;
import com.calbedor.net.tools.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AHRequestQueue {

    /**
     * Guards multi-step work on networkWaitingList, such as the scan-then-merge in
     * addRequestToWaitingList and the size-then-remove in addReqToVolley; the synchronizedList
     * wrapper only makes single calls atomic.
     */
    private Object waitingListLock = new Object();
    /**
     * Guards runningRequestList while it is scanned, counted and changed.
     */
    private Object runningListLock = new Object();
    /**
     * Larger of the two per-network limits, set in the three-argument constructor.
     */
    private int maxThread;
    /**
     * Bound to the main thread's looper and given to every request in add.
     */
    private Handler handler;
    private RequestQueue mVolleyQueue;
    /**
     * Every request accepted by add, kept until its listener removes it; within this class it is
     * only added to, removed from and sorted.
     */
    private List<AHRequest> ahRequestList;
    /**
     * 执行队列，这里的大小不一定是启动线程数
     */
    private List<AHRequest> runningRequestList;
    /**
     * 网络等待队列
     */
    private List<AHRequest> networkWaitingList;
    /**
     * Orders requests by descending priority ordinal, as defined in Big2SamllComparator.
     */
    private Comparator<AHRequest> comparator;
    /**
     * These defaults are overwritten by every constructor, since all of them reach the
     * three-argument one.
     */
    private int netWifiThreadCount = 4;
    private int net2G3G4GThreadCount = 2;

    /**
     * Two concurrent requests on a cellular network, four on Wi-Fi.
     */
    public AHRequestQueue() {
        this(2, 4);
    }

    /**
     * Uses one limit for both network types, so threadCount 3 allows three running requests on
     * Wi-Fi and on cellular alike.
     */
    public AHRequestQueue(int threadCount) {
        this(threadCount, threadCount);
    }

    /**
     * @param net2G3G4GThreads 2g3g4g网络请求线程数
     * @param wifiNetThreads   wifi网络请求线程数
     */
    public AHRequestQueue(int net2G3G4GThreads, int wifiNetThreads) {
        // Example: (2, 4) gives net2G3G4GThreadCount 2, netWifiThreadCount 4 and maxThread 4.
        this.netWifiThreadCount = wifiNetThreads;
        this.net2G3G4GThreadCount = net2G3G4GThreads;
        maxThread = Math.max(net2G3G4GThreadCount, netWifiThreadCount);
        L.ii("创建网络线程数为" + maxThread + "的队列,其中运营商网络队列：" + net2G3G4GThreadCount + " WIFI网络队列：" +
                wifiNetThreads);
        // Every list, the comparator, the handler and the Volley queue are created in init and
        // stay null until it runs.
        init();
    }

    private void init() {
        comparator = new Big2SamllComparator();
        mVolleyQueue = Volley.newRequestQueue();
        handler = new Handler(Looper.getMainLooper());
        runningRequestList = new ArrayList<AHRequest>();
        // Each list is wrapped so single add, remove and get calls are atomic; multi-step work
        // still takes the matching lock object.
        runningRequestList = Collections.synchronizedList(runningRequestList);
        networkWaitingList = new ArrayList<AHRequest>();
        networkWaitingList = Collections.synchronizedList(networkWaitingList);
        ahRequestList = new ArrayList<AHRequest>();
        ahRequestList = Collections.synchronizedList(ahRequestList);
    }

    /**
     * Volley's dispatcher threads only process queued requests after start; requests moved in by
     * addReqToVolley before then wait inside the Volley queue.
     */
    public void start() {
        L.ii("Volley线程被调用启动");
        mVolleyQueue.start();
    }

    public void stop() {
        L.ii("Volley线程被调用停止");
        mVolleyQueue.stop();
    }

    public void addSort(final AHRequest request) {
        // A positive delay from AHRequestOptimizeControl defers add through its postDelayed; zero
        // or a negative value adds at once.
        final int delayTime = AHRequestOptimizeControl.getUrlDelayTime(request.getUrl());
        if (delayTime > 0) {
            AHRequestOptimizeControl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(AHRequestOptimizeControl.TAG, "delayTime " + delayTime + " url " +
                            request.getUrl());
                    add(request);
                }
            }, delayTime);
        } else {
            LogUtil.d(AHRequestOptimizeControl.TAG, "delayTime 0 url " + request.getUrl());
            add(request);
        }
    }

    private void add(final AHRequest request) {
        L.ii("请求(" + request.hashCode() + ")被放入AH队列： url:" + request.getUrl());
        ahRequestList.add(request);
        // Clears finished requests out of the running list first, so their slots count as free
        // when addReqToVolley runs at the end of add.
        checkRunningList();
        request.setRequestFinish(false);
        // Queue, handler and listener are set before the request is routed, so they are in place
        // before it reaches the cache dispatcher or Volley.
        request.setReqQueue(this);
        request.setHandler(handler);
        // 添加监听，把自己从ahRequestlist中和网络执行队列runningRequestList中移除
        request.setRequestListener(new AHRequest.AHRequestListener<String>() {
            @Override
            public void onStart() {
                L.ii("请求(" + request.hashCode() + ")执行onStart()");
            }

            @Override
            public void onProcessStart() {
                L.ii("请求(" + request.hashCode() + ")执行onProcessStart()");
            }

            @Override
            public void onProgress(double writeenBytes, double totalBytes) {
            }

            // Cancel, process end, finish and failure all release the slot the same way: drop the
            // request from both lists, then pull the next waiting request into Volley.
            @Override
            public void onCancel() {
                L.ii("请求(" + request.hashCode() + ")执行onCancel()");
                removeRunningRequest(request);
                addReqToVolley();
            }

            private void removeRunningRequest(AHRequest request) {
                // A request that never reached the running list, such as one that was merged or is
                // still waiting, only logs a failed removal there.
                boolean removedFromAhList = ahRequestList.remove(request);
                synchronized (runningListLock) {
                    boolean removedFromRunning = runningRequestList.remove(request);
                    if (removedFromRunning) {
                        L.ii("请求(" + request.hashCode() + ")被移除执行队列成功");
                    } else {
                        L.ii("请求(" + request.hashCode() + ")被移除执行队列失败");
                    }
                    if (removedFromAhList) {
                        L.ii("请求(" + request.hashCode() + ")被移除AH队列成功");
                    } else {
                        L.ii("请求(" + request.hashCode() + ")被移除AH队列失败");
                    }
                }
            }

            @Override
            public void onProcessEnd() {
                L.ii("请求(" + request.hashCode() + ")执行onProcessEnd()");
                removeRunningRequest(request);
                addReqToVolley();

            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onFinish() {
                L.ii("请求(" + request.hashCode() + ")执行onFinish()");
                removeRunningRequest(request);
                addReqToVolley();

            }

            @Override
            public void onloadCache() {
                // Loading cache only drops the request from ahRequestList; it leaves the running
                // list alone and does not call addReqToVolley, so a network part of a
                // ReadCacheAndNet request keeps its slot.
                boolean removedFromAhList = ahRequestList.remove(request);
                if (removedFromAhList) {
                    L.ii("请求(" + request.hashCode() + ")被移除AH队列成功");
                } else {
                    L.ii("请求(" + request.hashCode() + ")被移除AH队列失败");
                }
            }

            @Override
            public void onAsyncData(String result, EDataFrom dataFrom, ParseDataCallBack callBack) {
            }

            @Override
            public boolean onCustomWriteCache(String data) {
                return false;
            }

            @Override
            public void onFailure(EErrorFrom errorFrom,
                                  EErrorType errorType, int errorcode, String errorMsg) {
                L.ii("请求(" + request.hashCode() + ")执行onFailure()");
                removeRunningRequest(request);
                addReqToVolley();

            }


            @Override
            public void onAsyncData(String result, EDataFrom dataFrom,
                                    Map<String, String> headerMap, ParseDataCallBack callBack) {
            }
        });

        // 1 读写请求执行都需要在等待队列中重排序
        // 2 只读缓存不需加入网络等待队列
        L.ii("请求(" + request.hashCode() + ")读缓存策略：" + request.getReadPolicy());
        L.ii("请求(" + request.hashCode() + ")写缓存策略：" + request.getWritePolicy());
        // ReadCacheOnly and ReadCacheIfFailThenNet are not put on the waiting list here, so they
        // take no network slot at this point; ReadCacheAndNet goes to both the cache dispatcher
        // and the waiting list.
        if (request.getReadPolicy() == AHBaseServant.ReadCachePolicy.ReadCacheOnly
                || request.getReadPolicy() == AHBaseServant.ReadCachePolicy.ReadCacheIfFailThenNet) {
            L.ii("请求(" + request.hashCode() + ")被放入缓存队列");
            CacheDispatcherManager.getInstance().addRequest(request);
        } else if (request.getReadPolicy() == AHBaseServant.ReadCachePolicy.ReadCacheAndNet) {
            L.ii("请求(" + request.hashCode() + ")被放入缓存队列");
            L.ii("请求(" + request.hashCode() + ")被放入Volley队列");
            CacheDispatcherManager.getInstance().addRequest(request);
            addRequestToWaitingList(request);
        } else {
            L.ii("请求(" + request.hashCode() + ")被放入Volley队列");
            addRequestToWaitingList(request);
        }
        // Sorting before addReqToVolley makes it start the highest-priority waiting request first
        // rather than the oldest.
        requeue();
        addReqToVolley();

    }

    /**
     * 用来扫描runningList 把已经完成的请求清除
     */
    private void checkRunningList() {
        // Finished requests are collected first and removed in a second loop, because removing
        // while indexing forward would skip the element that shifts into the removed slot.
        synchronized (runningListLock) {
            List<AHRequest> tempList = new ArrayList<AHRequest>();
            for (int i = 0; i < runningRequestList.size(); i++) {
                AHRequest req = runningRequestList.get(i);
                if (req.isRequestFinish()) {
                    tempList.add(req);
                }
            }
            for (int i = 0; i < tempList.size(); i++) {
                AHRequest req = tempList.get(i);
                runningRequestList.remove(req);
                L.ii("扫描清除掉一个已完成的请求：" + req.hashCode());
            }
            tempList.clear();
        }
    }

    /**
     * Takes a request out of the waiting list only; it does not touch the running list or refill
     * slots.
     */
    public void removeWaitingRequest(AHRequest request) {
        synchronized (waitingListLock) {
            boolean success = networkWaitingList.remove(request);
            if (success) {
                L.ii("请求" + request.hashCode() + "移出等待队列成功");
            } else {
                L.ii("请求" + request.hashCode() + "移出等待队列失败");
            }
        }
    }

    private void addRequestToWaitingList(AHRequest request) {
        boolean combineRequest = false;
        // Only GET requests that allow combining are merged, and only into a waiting GET with an
        // equal URL that is not cancelled; the first match becomes the parent. Example: two GETs
        // for the same URL added while the first still waits leave one entry in the waiting list.
        if (request.getMethod() == Request.Method.GET && request.isCanCombineReq()) {
            synchronized (waitingListLock) {
                for (AHRequest req : networkWaitingList) {
                    if (req.getMethod() == Request.Method.GET
                            && req.getUrl().equals(request.getUrl())
                            && !req.isCanceled()) {
                        L.ii("此请求(" +
                                request.hashCode() + ")已被合并");
                        request.setParentRequest(req);
                        req.addCombineRequest(request);
                        combineRequest = true;
                        break;
                    }
                }
            }
        }

        // A merged request stays off the waiting list, so only its parent uses a slot.
        synchronized (waitingListLock) {
            if (!combineRequest) {
                L.ii("等待队列加入1个请求");
                networkWaitingList.add(request);
            }
        }
    }

    /**
     * Skips the read-policy routing and the re-sorting done by add, so the request is appended
     * behind the current waiting order.
     */
    public void addToNetDispatcher(AHRequest request) {
        L.ii("请求(" + request.hashCode() + ")被重新放入Volley队列");
        addRequestToWaitingList(request);
        addReqToVolley();
    }

    /**
     * 从网络等待队列里取出执行
     *
     */
    public synchronized void addReqToVolley() {
        // The limit is chosen on each call: the Wi-Fi count when a Wi-Fi network is connected, the
        // cellular count otherwise, and the Wi-Fi count when AHNetConfigs has no context. Example
        // with (2, 4) on Wi-Fi, one running and two waiting: subCount is 3, the first two passes
        // move both waiting requests, and the third finds the list empty and does nothing.
        int maxThreadCount = maxThread;

        Context context = AHNetConfigs.getInstance().getContext();
        if (context != null) {
            if (isWifiActive(context)) {
                maxThreadCount = netWifiThreadCount;
            } else {
                maxThreadCount = net2G3G4GThreadCount;
            }
        } else {
            maxThreadCount = netWifiThreadCount;
        }
        synchronized (runningListLock) {
            int size = runningRequestList.size();
            for (int i = 0; i < size; i++) {
                AHRequest req = runningRequestList.get(i);
                L.ii("执行队列有" + size + "个请求 第" + i + "个" + req.hashCode());
            }
            // If the running list already holds the limit or more, as after switching from Wi-Fi
            // to cellular, nothing starts until enough requests are removed.
            if (runningRequestList.size() < maxThreadCount) {
                int subCount = maxThreadCount - runningRequestList.size();
                L.ii("最多可加进volley" + subCount + "个请求");
                for (int j = 0; j < subCount; j++) {
                    // Taken per pass inside runningListLock, so the size check and remove(0) act
                    // as one step.
                    synchronized (waitingListLock) {
                        int networkListwaitingSize = networkWaitingList.size();
                        L.ii("等待队列有" + networkListwaitingSize + "个请求");
                        if (networkListwaitingSize > 0) {
                            // After requeue, index 0 holds the highest priority; requests appended
                            // by addToNetDispatcher since the last sort sit at the end.
                            AHRequest needStartReq = networkWaitingList.remove(0);
                            L.ii("执行队列加入" + needStartReq.hashCode() + "请求");
                            runningRequestList.add(needStartReq);
                            mVolleyQueue.add(needStartReq.getVolleyReq());
                        }
                    }
                }

            }
        }
    }

    /**
     * Checks every network from getAllNetworkInfo for a connected one whose type name is WIFI; a
     * null manager or a null array counts as no Wi-Fi.
     */
    public static boolean isWifiActive(Context context) {
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void cancel(final AHRequest ahRequest) {
        L.ii("请求(" + ahRequest.hashCode() + ")执行cancel()");
        mVolleyQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                boolean matches = false;
                // Matches by identity of the wrapped Volley request, so only a request already
                // handed to Volley is cancelled; one still in the waiting list is not affected
                // here.
                if (ahRequest.getVolleyReq() == request) {
                    L.ii("请求(" + ahRequest.hashCode()
                            + ")被取消");
                    matches = true;
                }
                return matches;
            }
        });
    }

    public void cancelAll() {
        // Cancels only what Volley holds and leaves the waiting list unchanged; the filter runs
        // once per queued request, so the log line repeats for each.
        mVolleyQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                L.ii("请求所有被取消");
                return true;
            }
        });
    }

    public void requeue() {
        try {
            // A sorting exception is printed and not rethrown, so add still goes on to
            // addReqToVolley.
            Collections.sort(ahRequestList, comparator);
            synchronized (waitingListLock) {
                Collections.sort(networkWaitingList, comparator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class Big2SamllComparator implements Comparator<AHRequest> {

        @Override
        public int compare(AHRequest lhs, AHRequest rhs) {
            AHBaseServant.AHPriority lhsPriority = lhs.getPriority();
            AHBaseServant.AHPriority rhsPriority = rhs.getPriority();
            // Returns rhs minus lhs ordinal, so larger ordinals sort first: lhs ordinal 1 and rhs
            // ordinal 3 give 2, placing rhs ahead. Equal priorities give 0 and, because
            // Collections.sort is stable, keep their order.
            return rhsPriority.ordinal() - lhsPriority.ordinal();
        }

    }

}
