/*
 * Keeps the tab lists for the home, video and picture article screens in a static map that holds
 * one NavigationEntity per key. The map is filled first from JSON stored through SPUtil, or from
 * bundled JSON strings, and then refreshed from the network. The obtain methods answer straight
 * from the map when it already holds the key. Otherwise initData loads the local lists in an
 * ArticleAsyncTask, calls back, and then requests the network lists. A network home list is merged
 * over the local one, keeping any user-chosen tab order, while network video and picture lists
 * replace the stored ones; lists are written to SPUtil only in insertNavigation.
 */
package com.calbedor.tvautohome.tab;

import android.text.TextUtils;
import android.util.Log;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.dns.util.MD5Util;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.utils.LogUtil;
import com.calbedor.tvautohome.utils.SPUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleNavigationManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * MD5 of the bundled home JSON, the same literal that initData parses, passed to SPUtil with
     * the merge flag so the flag belongs to this exact bundled list; editing the bundled home JSON
     * without also editing this literal would make the two disagree.
     */
    private static volatile String constantsMD5 = MD5Util.md5("{\"key\":\"newstype\",\"timestamp\":636099619531450200,\"list\":[{\"name\":\"推荐\",\"value\":\"0\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/zuixin3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"原创\",\"value\":\"0\",\"type\":\"50\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/ych3.png?636099619531450200\",\"signtext\":\"24h\",\"signurl\":\"https://img.example/app/image/metadataicon/newstype/ychsign3.png\"},{\"name\":\"优创+\",\"value\":\"118\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/youchuang3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"视频\",\"value\":\"0\",\"type\":\"2\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/shipin3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"快报\",\"value\":\"117\",\"type\":\"5\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/kuaibao3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"游记\",\"value\":\"100\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/youji3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"行情\",\"value\":\"2\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/hangqing3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"新闻\",\"value\":\"1\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/xinwen13.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"说客\",\"value\":\"109\",\"type\":\"4\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/shuoke3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"评测\",\"value\":\"3\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/pingce3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"导购\",\"value\":\"60\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/daogou3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"用车\",\"value\":\"82\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/yongche3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"技术\",\"value\":\"102\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/jishu3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"文化\",\"value\":\"97\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/wenhua3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"改装\",\"value\":\"107\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/gaizhuang3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"}]}");
    /**
     * Each key is both the map key in mCache and the SPUtil key under which that list's JSON is
     * saved, and it is matched against NavigationEntity.getKey() in network results.
     */
    public static final String KEY_HOME = "newstype";
    public static final String KEY_VIDEO = "videotype";
    public static final String KEY_PICTURE = "imagetype";
    /**
     * Shared by every instance and created in the static block, so a list cached once stays for
     * the life of the process; written by initData and insertNavigation, and read through
     * getCache, which hands out clones.
     */
    private static HashMap<String, NavigationEntity> mCache;

    static {
        mCache = new HashMap<>();
    }

    /**
     * Volatile so that the double-checked test in getInstance sees a fully built instance.
     */
    private volatile static ArticleNavigationManager INSTANCE;
    /**
     * While true, network home lists are parked in mTempNetEntity instead of being merged, so they
     * don't overwrite a list the user is editing.
     */
    private volatile boolean isInMorePage;
    /**
     * Latest network home list that arrived while the more page was open; consumed and cleared by
     * updateNavigationFromMorePage.
     */
    private volatile NavigationEntity mTempNetEntity;

    private ArticleNavigationManager() {
        isInMorePage = false;
    }

    /**
     * Lazy singleton: the first null test avoids locking on later calls, and the second one inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static ArticleNavigationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ArticleNavigationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ArticleNavigationManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Receives a clone of a cached list from getCache, or null if the key was never filled.
     */
    public interface OnResponseListener{
        void onResponse(NavigationEntity response);
    }

    /**
     * With a cached home list the listener runs at once on the caller's thread; without one, it
     * runs after initData, and it can run a second time if a newer network list is merged within
     * 2000 ms of the network request.
     */
    public void obtainHomeNavigation(final OnResponseListener listener) {
        if (mCache.containsKey(KEY_HOME)) {
            if (listener != null)
                listener.onResponse(getCache(KEY_HOME));
        } else {
            // The completion listener is handed down to the network merge as well, which is why
            // onResponse can fire twice: first with the local list, then with the merged network
            // list.
            initData(new ArticleAsyncTask.OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (listener != null) {
                        NavigationEntity entity = getCache(KEY_HOME);
                        listener.onResponse(entity);
                    }
                }
            });
        }
    }

    /**
     * Skips the cache check, so every call reloads the local lists into the map and starts a fresh
     * network request before answering with the home list.
     */
    public void obtainHomeNavigationFromNet(final OnResponseListener listener) {
        initData(new ArticleAsyncTask.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (listener != null) {
                    NavigationEntity entity = getCache(KEY_HOME);
                    listener.onResponse(entity);
                }
            }
        });
    }

    /**
     * 获取原生视频导航信息
     */
    public void obtainNativeVideoNavigation(final OnResponseListener listener) {
        // Served from the map alone; a cached video list is never refreshed from the network by
        // this method.
        if (mCache.containsKey(KEY_VIDEO)) {
            if (listener != null)
                listener.onResponse(getCache(KEY_VIDEO));
        } else {
            initData(new ArticleAsyncTask.OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (listener != null) {
                        NavigationEntity entity = getCache(KEY_VIDEO);
                        listener.onResponse(entity);
                    }
                }
            });
        }
    }

    /**
     * 获取图集原生导航信息
     */
    public void obtainNativePictureNavigation(final OnResponseListener listener) {
        // Same flow as the video method but for KEY_PICTURE; initData fills all three keys, so a
        // miss here also reloads the home and video lists.
        if (mCache.containsKey(KEY_PICTURE)) {
            if (listener != null)
                listener.onResponse(getCache(KEY_PICTURE));
        } else {
            initData(new ArticleAsyncTask.OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (listener != null) {
                        NavigationEntity entity = getCache(KEY_PICTURE);
                        listener.onResponse(entity);
                    }
                }
            });
        }
    }

    /**
     * The runnable fills the map for all three keys from local data; the second listener runs once
     * the task completes, starts the network load, and only then tells the caller, so the caller
     * first sees local data.
     */
    private void initData(final ArticleAsyncTask.OnCompleteListener listener) {
        ArticleAsyncTask.executeOnExecutor(new Runnable() {
            @Override
            public void run() {
                /*加载本地首页导航信息*/
                NavigationEntity entity = loadNavigation(KEY_HOME);
                // A missing or unreadable stored list (loadNavigation returns null) or one failing
                // isLegal falls back to the bundled JSON for that key.
                if (entity == null || !entity.isLegal()) {
                    // The bundled list is used as is here, so the flag for this bundled hash is
                    // set to false and the same bundled list is not merged again on later starts.
                    SPUtil.setNeedMergeNavigationFromConstants(constantsMD5, false);
                    entity = loadNavigationFromConstants("{\"key\":\"newstype\",\"timestamp\":636099619531450200,\"list\":[{\"name\":\"推荐\",\"value\":\"0\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/zuixin3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"原创\",\"value\":\"0\",\"type\":\"50\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/ych3.png?636099619531450200\",\"signtext\":\"24h\",\"signurl\":\"https://img.example/app/image/metadataicon/newstype/ychsign3.png\"},{\"name\":\"优创+\",\"value\":\"118\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/youchuang3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"视频\",\"value\":\"0\",\"type\":\"2\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/shipin3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"快报\",\"value\":\"117\",\"type\":\"5\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/kuaibao3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"游记\",\"value\":\"100\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/youji3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"行情\",\"value\":\"2\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/hangqing3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"新闻\",\"value\":\"1\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/xinwen13.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"说客\",\"value\":\"109\",\"type\":\"4\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/shuoke3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"评测\",\"value\":\"3\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/pingce3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"导购\",\"value\":\"60\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/daogou3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"用车\",\"value\":\"82\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/yongche3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"技术\",\"value\":\"102\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/jishu3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"文化\",\"value\":\"97\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/wenhua3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"改装\",\"value\":\"107\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/gaizhuang3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"}]}");
                    mCache.put(KEY_HOME, entity);
                } else {
                    // A valid stored home list is merged with the bundled one only when SPUtil
                    // reports the merge is needed for the current bundled hash.
                    if (SPUtil.isNeedMergeNavigationFromConstants(constantsMD5)) {
                        NavigationEntity bundledEntity = loadNavigationFromConstants("{\"key\":\"newstype\",\"timestamp\":636099619531450200,\"list\":[{\"name\":\"推荐\",\"value\":\"0\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/zuixin3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"原创\",\"value\":\"0\",\"type\":\"50\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/ych3.png?636099619531450200\",\"signtext\":\"24h\",\"signurl\":\"https://img.example/app/image/metadataicon/newstype/ychsign3.png\"},{\"name\":\"优创+\",\"value\":\"118\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/youchuang3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"视频\",\"value\":\"0\",\"type\":\"2\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/shipin3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"快报\",\"value\":\"117\",\"type\":\"5\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/kuaibao3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"游记\",\"value\":\"100\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/youji3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"行情\",\"value\":\"2\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/hangqing3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"新闻\",\"value\":\"1\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/xinwen13.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"说客\",\"value\":\"109\",\"type\":\"4\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/shuoke3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"评测\",\"value\":\"3\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/pingce3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"导购\",\"value\":\"60\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/daogou3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"用车\",\"value\":\"82\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/yongche3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"技术\",\"value\":\"102\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/jishu3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"文化\",\"value\":\"97\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/wenhua3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"改装\",\"value\":\"107\",\"type\":\"1\",\"iconurl\":\"https://img.example/app/image/metadataicon/newstype/gaizhuang3.png?636099619531450200\",\"signtext\":\"\",\"signurl\":\"\"}]}");
                        // The bundled list is passed as the newer side; the merge succeeds only
                        // when its timestamp exceeds the stored one, and on success
                        // insertNavigation has already cached and saved the merged result.
                        boolean isSuccess = mergeNavigation(entity, bundledEntity, null);
                        // A failed merge (bundled list not newer, or either side not legal) leaves
                        // the map empty for KEY_HOME, so the stored list is cached as it is.
                        if (!isSuccess) {
                            mCache.put(KEY_HOME, entity);
                        }
                    } else {
                        mCache.put(KEY_HOME, entity);
                    }
                }
                /*加载本地视频导航信息*/
                entity = loadNavigation(KEY_VIDEO);
                // Video and picture lists take no bundled merge: the stored list wins whenever it
                // passes isLegal.
                if (entity == null || !entity.isLegal()) {
                    entity = loadNavigationFromConstants("{\"key\":\"videotype\",\"timestamp\":636167281933602562,\"list\":[{\"name\":\"全部\",\"value\":\"0\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"本站原创\",\"value\":\"23\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"功能演示\",\"value\":\"21\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"聊车评车\",\"value\":\"1\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"新车\",\"value\":\"5\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"越野\",\"value\":\"16\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"改装/性能\",\"value\":\"28\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"事故/车祸\",\"value\":\"3\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"美女\",\"value\":\"2\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"用车养车\",\"value\":\"29\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"摩托车\",\"value\":\"19\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"街拍\",\"value\":\"13\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"360全景\",\"value\":\"36\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"汽车金融\",\"value\":\"35\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"碰撞测试\",\"value\":\"17\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"广告\",\"value\":\"11\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"游记\",\"value\":\"7\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"车展\",\"value\":\"24\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"电动车\",\"value\":\"18\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"二手车\",\"value\":\"30\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"自测数据\",\"value\":\"34\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"正能量\",\"value\":\"25\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"其他\",\"value\":\"22\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"}]}");
                }
                mCache.put(KEY_VIDEO, entity);
                /*加载本地图集导航信息*/
                entity = loadNavigation(KEY_PICTURE);
                if (entity == null || !entity.isLegal()) {
                    entity = loadNavigationFromConstants("{\"key\":\"imagetype\",\"timestamp\":636180873772606000,\"list\":[{\"name\":\"全部\",\"value\":\"0\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"图说\",\"value\":\"301\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"超跑CLUB\",\"value\":\"2\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"SUV矩阵\",\"value\":\"13\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"巨无霸\",\"value\":\"10\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"新车速递\",\"value\":\"14\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"绝美官图\",\"value\":\"3\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"性能健将\",\"value\":\"4\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"\\\"范儿\\\"改装\",\"value\":\"1\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"经典名车\",\"value\":\"11\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"皮卡特辑\",\"value\":\"9\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"精美实拍\",\"value\":\"5\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"肌肉猛兽\",\"value\":\"6\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"平民英雄\",\"value\":\"8\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"环保先锋\",\"value\":\"15\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"疯狂赛车\",\"value\":\"12\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"},{\"name\":\"豪车风采\",\"value\":\"7\",\"type\":\"1\",\"iconurl\":\"\",\"signtext\":\"\",\"signurl\":\"\"}]}");
                }
                mCache.put(KEY_PICTURE, entity);
            }
        }, new ArticleAsyncTask.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Marks when the network request starts; mergeNavigation measures its 2000 ms
                // callback window from this static value.
                start = System.currentTimeMillis();
                // Called before listener.onComplete so the request is already in flight when the
                // caller reacts to the local data.
                loadArticleNavigationFromNet(listener);
                if (listener != null) listener.onComplete();
            }
        });
    }

    /**
     * Marks tempEntity as sorted when the user has reordered tabs: either originalEntity is
     * already marked sorted, or the two lists hold the same tabs in a different order. Nothing is
     * set when either side is null or not legal, or when the sizes differ.
     */
    public void setSortTag(NavigationEntity originalEntity, NavigationEntity tempEntity) {
        if (originalEntity != null && originalEntity.isLegal()
                && tempEntity != null && tempEntity.isLegal()) {
            // Equal sizes also keep flagList.get(i) in range in the loop below.
            if (originalEntity.getList().size() == tempEntity.getList().size()) {
                if (!originalEntity.isSorted()) {
                    List<String> flagList = new ArrayList<>();
                    List<TabEntity> entities = originalEntity.getList();
                    for (TabEntity tabEntity : entities) {
                        // A tab is identified by "type-value", so type 1 with value 118 gives
                        // "1-118"; names and icons play no part in the comparison.
                        String flag = tabEntity.getType() + "-" + tabEntity.getValue();
                        flagList.add(flag);
                    }
                    boolean isSort = false;
                    entities = tempEntity.getList();
                    int size = entities.size();
                    for (int i = 0; i < size; i++) {
                        TabEntity entity = entities.get(i);
                        String flag = entity.getType() + "-" + entity.getValue();
                        String originalFlag = flagList.get(i);
                        // The first differing position ends the loop; for example, original [1-0,
                        // 50-0] against temp [50-0, 1-0] differs at index 0, so tempEntity becomes
                        // sorted.
                        isSort = !flag.equals(originalFlag);
                        if (isSort) {
                            break;
                        }
                    }
                    if (isSort) {
                        tempEntity.setSorted(true);
                    }
                } else {
                    // A sort mark already on the original is carried over to the new list even
                    // when the order now matches.
                    tempEntity.setSorted(true);
                }
            }
        }
    }

    /**
     * Returns whatever parser returns, including null or a partly filled entity for malformed
     * JSON.
     */
    private NavigationEntity loadNavigationFromConstants(String constants) {
        return parser(constants);
    }

    /**
     * Each call builds a new ArticleNavigationServant. On failure only the superclass handler
     * runs, so the caller's listener is not called again and the map keeps the local lists.
     */
    private void loadArticleNavigationFromNet(final ArticleAsyncTask.OnCompleteListener listener) {
        ArticleNavigationServant servant = new ArticleNavigationServant();
        servant.getNavigation(new ResponseListener<List<NavigationEntity>>() {
            @Override
            public void onReceiveData(List<NavigationEntity> navigationEntities, EDataFrom eDataFrom, Object tag) {
                handleArticleNavigation(navigationEntities, listener);
            }

            @Override
            public void onFailure(AHError error, Object tag) {
                super.onFailure(error, tag);
            }
        });
    }

    /**
     * Processes every returned entity; entities that are null or whose key is none of the three
     * constants are ignored.
     */
    private void handleArticleNavigation(List<NavigationEntity> navigationEntities, ArticleAsyncTask.OnCompleteListener listener) {
        if (navigationEntities != null) {
            for (NavigationEntity navigationEntity : navigationEntities) {
                if (navigationEntity != null) {
                    if (KEY_HOME.equals(navigationEntity.getKey())) {
                        // The home list goes through the timestamp and order merge, and the
                        // caller's listener is passed along so it can be told about the update.
                        mergeHomeNavigation(navigationEntity, listener);
                    } else if (KEY_VIDEO.equals(navigationEntity.getKey())
                            || KEY_PICTURE.equals(navigationEntity.getKey())) {
                        // Video and picture lists replace the cached and stored ones without any
                        // timestamp check, provided they pass isLegal.
                        insertNavigation(navigationEntity);
                    }
                }
            }
        }
    }

    /**
     * Leaving the more page: if a newer network home list arrived meanwhile, it is merged over the
     * user's edited list with no callback. Otherwise the user's list is stored as is.
     */
    public void updateNavigationFromMorePage(NavigationEntity entity) {
        // Cleared first so that network lists arriving from now on are merged directly rather than
        // parked.
        isInMorePage = false;
        if (mTempNetEntity != null) {
            // The parked network list is merged over the user's edited list; if the merge fails
            // (network list not newer, or not legal), the user's list is saved instead.
            if (!mergeNavigation(entity, mTempNetEntity, null)) insertNavigation(entity);
            mTempNetEntity = null;
        } else {
            insertNavigation(entity);
        }
    }

    /**
     * Single write path for persisting a list: it updates the map, then saves the Gson JSON of the
     * entity under its key. An entity that is null or fails isLegal is dropped silently.
     */
    public void insertNavigation(NavigationEntity entity) {
        long start = System.currentTimeMillis();
        if (entity != null && entity.isLegal()) {
            // Caches the caller's object itself, not a clone, so later changes the caller makes to
            // it show up in the map.
            mCache.put(entity.getKey(), entity);

            String key = entity.getKey();
            Gson gson = new Gson();
            String data = gson.toJson(entity);
            SPUtil.commitString(key, data);
            // After any home list is saved, the merge flag for the current bundled hash is set to
            // false, so initData won't merge the bundled list over it on the next start.
            if (KEY_HOME.equals(key))
                SPUtil.setNeedMergeNavigationFromConstants(constantsMD5, false);
            LogUtil.i(TAG, "-->insertNavigation <" + key + "> method is called and Duration "
                    + "is " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Returns the result of clone() on the cached entity rather than the cached object, so callers
     * that edit the result, such as the more page, don't touch the map until insertNavigation is
     * called; returns null for an unknown key.
     */
    public NavigationEntity getCache(String key) {
        NavigationEntity entity = mCache.get(key);
        return entity == null ? null : entity.clone();
    }

    /**
     * Reads the JSON saved by insertNavigation and turns it back into an entity with Gson. Any
     * exception is printed and yields null, which initData treats like a missing list.
     */
    private NavigationEntity loadNavigation(String key) {
        long start = System.currentTimeMillis();
        NavigationEntity entity = null;
        try {
            String data = SPUtil.getString(key);
            Gson gson = new Gson();
            // Gson returns null for a null input string, so a key that was never saved also ends
            // up as null.
            entity = gson.fromJson(data, NavigationEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "-->loadNavigation <" + key + "> method is called and Duration " +
                "is " + (System.currentTimeMillis() - start));
        return entity;
    }

    /**
     * 解析JSON字符串中的导航数据
     *
     * @param jsonStr JSON字符串
     */
    NavigationEntity parser(String jsonStr) {
        // On a JSONException the result is what was built so far: null if the text itself is not a
        // JSON object, otherwise an entity whose later fields may be unset.
        NavigationEntity navigationEntity = null;
        try {
            // Every field is read with a getter that throws when the field is missing, so a
            // bundled or network string lacking any of these fields lands in the catch.
            JSONObject jsonObject = new JSONObject(jsonStr);
            navigationEntity = new NavigationEntity();
            navigationEntity.setKey(jsonObject.getString("key"));
            navigationEntity.setTimestamp(jsonObject.getLong("timestamp"));
            List<TabEntity> temp = new ArrayList<>();
            JSONArray listArr = jsonObject.getJSONArray("list");
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject arrObject = listArr.getJSONObject(i);
                TabEntity tabEntity = new TabEntity();
                tabEntity.setName(arrObject.getString("name"));
                tabEntity.setValue(arrObject.getString("value"));
                tabEntity.setIconUrl(arrObject.getString("iconurl"));
                // type is read as an int even though the JSON holds it as a string such as "1";
                // org.json converts numeric strings, and a non-numeric one throws.
                tabEntity.setType(arrObject.getInt("type"));
                tabEntity.setSigntext(arrObject.getString("signtext"));
                temp.add(tabEntity);
            }
            navigationEntity.setList(temp);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "---------导航数据解析失败--------");
        }
        return navigationEntity;
    }

    /**
     * Set when the network request starts in initData and read in mergeNavigation; being static,
     * it is shared by all callers.
     */
    public static long start;

    /**
     * Only a non-null, legal network home list is handled; anything else is dropped without a
     * callback.
     */
    private void mergeHomeNavigation(final NavigationEntity netEntity, final ArticleAsyncTask.OnCompleteListener
            listener) {
        if (netEntity != null && netEntity.isLegal()) {
            if (isInMorePage) {
                // A later arrival replaces an earlier parked one, so only the newest network list
                // is kept for updateNavigationFromMorePage.
                mTempNetEntity = netEntity;
            } else {
                // The cache normally holds the home list by now, so the callback runs at once with
                // a clone that serves as the original side of the merge.
                obtainHomeNavigation(new OnResponseListener() {
                    @Override
                    public void onResponse(NavigationEntity response) {
                        mergeNavigation(response, netEntity, listener);
                    }
                });
            }
        }
    }

    /**
     * Builds the new home list from netEntity and returns true only when netEntity is newer than
     * originalEntity and both pass isLegal. If the user's list is sorted, the user's order is kept
     * for tabs that still exist, tabs the network dropped disappear, and new network tabs go in at
     * their network index. The result is saved as netEntity through insertNavigation.
     */
    private boolean mergeNavigation(NavigationEntity originalEntity, NavigationEntity netEntity, ArticleAsyncTask.OnCompleteListener listener) {
        boolean isSuccess = false;
        if (originalEntity != null && originalEntity.isLegal()
                && netEntity != null && netEntity.isLegal()) {
            // Equal or older network timestamps change nothing and return false, which callers use
            // to decide whether to keep the original list.
            if (netEntity.getTimestamp() > originalEntity.getTimestamp()) {
                List<TabEntity> originalTabEntityList = originalEntity.getList();
                List<TabEntity> spareList = netEntity.getList();
                // Snapshot of the network order taken before getTabEntity removes matched tabs
                // from spareList, which is netEntity's own list.
                List<TabEntity> netOrderList = new ArrayList<>(spareList);
                ArrayList<TabEntity> newList = new ArrayList<>();
                // Example: user order [A, C, B] and network [A, B, C, D] with a newer timestamp
                // give newList [A, C, B] built from the network's objects, and spareList shrinks
                // to [D].
                if (originalEntity.isSorted()) {
                    int oldSize = originalTabEntityList == null ? 0 : originalTabEntityList.size();
                    for (int i = 0; i < oldSize; i++) {
                        TabEntity tempEntity = originalTabEntityList.get(i);
                        // A user tab with no network match returns null and is skipped, which is
                        // how tabs removed on the server leave the list.
                        TabEntity result = getTabEntity(spareList, tempEntity);
                        if (result != null) {
                            newList.add(result);
                        }
                    }
                    // Carries the user's sort mark to the merged list so the next merge keeps the
                    // user's order again.
                    netEntity.setSorted(true);
                }
                // Only network tabs still left in spareList are placed here: every tab when the
                // list is unsorted, or just the new ones when it is sorted.
                int spareSize = spareList.size();
                for (int i = 0; i < spareSize; i++) {
                    TabEntity tempEntity = spareList.get(i);
                    // The index is taken in the full network order; in the example, D has index 3
                    // and newList size 3, so D is appended, giving [A, C, B, D], while network [D,
                    // A, B, C] would put D first.
                    int netIndex = netOrderList.indexOf(tempEntity);
                    // This unbraced if governs the whole if/else below; a tab not found in
                    // netOrderList is skipped.
                    if (netIndex != -1)
                    if (netIndex < newList.size()) {
                        // For an unsorted list each tab's index equals the current size, so every
                        // tab is appended and the network order is kept exactly.
                        newList.add(netIndex, tempEntity);
                    } else {
                        newList.add(tempEntity);
                    }
                }
                // removeAll with a one-element list holding null strips every null entry from
                // newList before it is saved.
                List<TabEntity> nullList = new ArrayList<>();
                nullList.add(null);
                newList.removeAll(nullList);
                netEntity.setList(newList);
                insertNavigation(netEntity);
                long duration = System.currentTimeMillis() - start;
                Log.e(TAG, "onResponse: " + duration);
                // The caller is told about the merged list only when it arrives within 2000 ms of
                // the request start; slower results are saved and cached but not announced.
                if (duration < 2000) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                // Reported even when the listener was skipped because of the time window.
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Finds the first tab in list with the same type and value as tempEntity and removes it from
     * list, so the same network tab can't be matched twice; returns null when tempEntity is null
     * or has an empty value, or when nothing matches.
     */
    private TabEntity getTabEntity(List<TabEntity> list, TabEntity tempEntity) {
        TabEntity result = null;
        if (list != null && tempEntity != null && !TextUtils.isEmpty(tempEntity.getValue())) {
            int type = tempEntity.getType();
            String value = tempEntity.getValue();
            for (TabEntity entity : list) {
                if (entity.getType() == type && value.equals(entity.getValue())) {
                    result = entity;
                    break;
                }
            }
            // Runs with a null result too, in which case list.remove(null) removes nothing unless
            // list holds a null entry.
            list.remove(result);
        }
        return result;
    }

    /**
     * Must be set to true before the user starts editing the tabs, so network home lists are
     * parked, and reset through updateNavigationFromMorePage when leaving.
     */
    public void setInMorePage(boolean newValue) {
        isInMorePage = newValue;
    }

    /**
     * Reads the timestamp through getCache, so an uncached key gives 0, which is lower than any
     * positive network timestamp.
     */
    public long getTimestamp(String src) {
        NavigationEntity entity = getCache(src);
        if (entity != null)
            return entity.getTimestamp();
        return 0L;
    }
}
