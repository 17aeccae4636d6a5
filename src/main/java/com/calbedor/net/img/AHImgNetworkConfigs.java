package com.calbedor.net.img;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The image stack's interceptors and monitors, for every request. The lists are live: add an
 * interceptor to the list a getter returns.
 */
public class AHImgNetworkConfigs {
    private static final AHImgNetworkConfigs sInstance = new AHImgNetworkConfigs();
    private final List<StartRequestInterceptor> mStartInterceptors = new CopyOnWriteArrayList<>();
    private final List<RetryRequestInterceptor> mRetryInterceptors = new CopyOnWriteArrayList<>();
    private final List<OverallRequestMonitor> mMonitors = new CopyOnWriteArrayList<>();

    public static AHImgNetworkConfigs getInstance() {
        return sInstance;
    }

    public List<StartRequestInterceptor> getOverallStartRequestInterceptors() {
        return mStartInterceptors;
    }

    public List<RetryRequestInterceptor> getOverallRetryRequestInterceptors() {
        return mRetryInterceptors;
    }

    public List<OverallRequestMonitor> getOverallRequestMonitors() {
        return mMonitors;
    }

    public void addOverallRequestMonitor(OverallRequestMonitor monitor) {
        if (monitor != null && !mMonitors.contains(monitor)) {
            mMonitors.add(monitor);
        }
    }

    public void remOverallRequestMonitor(OverallRequestMonitor monitor) {
        mMonitors.remove(monitor);
    }

    /**
     * A failed request is retried (at most AHImgRequest.MAX_RETRY_COUNT times) with a new strategy.
     */
    public boolean isRetryOnFailureEnabled() {
        return true;
    }
}
