package com.calbedor.net.core;

import android.text.TextUtils;

import com.calbedor.net.cache.AHCache;
import com.calbedor.net.error.EErrorFrom;
import com.calbedor.net.error.EErrorType;
import com.calbedor.net.tools.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cache pass of the cache-first read policies, one request at a time on a background thread.
 * Key and table are chosen as AHRequest chooses them when it writes: the cache key or else the URL,
 * the request's table or else the default one.
 */
public class CacheDispatcherManager {
    private static final CacheDispatcherManager sInstance = new CacheDispatcherManager();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static CacheDispatcherManager getInstance() {
        return sInstance;
    }

    public void addRequest(final AHRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request.onStart(ECallFrom.FromCache);
                boolean byKey = !TextUtils.isEmpty(request.getCacheKey());
                String key = byKey ? request.getCacheKey() : request.getUrl();
                String table = request.getTableName();
                String data = TextUtils.isEmpty(table) ? AHCache.readCache(key) : AHCache.readCache(key, table);
                AHBaseServant.ReadCachePolicy policy = request.getReadPolicy();
                if (TextUtils.isEmpty(data)) {
                    L.ii("请求(" + request.hashCode() + ")  缓存未命中");
                    // ReadCacheIfFailThenNet goes on to the network from here, ReadCacheOnly reports.
                    request.onFailure(EErrorFrom.CACHE_ERROR, EErrorType.CACHE_NO_DATA_ERROR, -1, "no cache");
                } else {
                    if (byKey) {
                        request.onKeyWordCacheHit();
                    } else {
                        request.onUrlCacheHit();
                    }
                    request.onAsyncData(data, EDataFrom.FromCache, null);
                }
                // ReadCacheAndNet finishes with its network pass, and a miss of
                // ReadCacheIfFailThenNet has just been handed to it.
                if (policy == AHBaseServant.ReadCachePolicy.ReadCacheOnly
                        || (policy == AHBaseServant.ReadCachePolicy.ReadCacheIfFailThenNet && !TextUtils.isEmpty(data))) {
                    request.onFinish(ECallFrom.FromCache);
                }
            }
        });
    }
}
