/*
 * Fetches one merged page of videos from three tabs at once. requestData starts three network-only
 * VideoServant requests, each with its own paging cursor in the static lastIdMap. Every callback
 * stores its result and calls addData, which goes on only once all three are present, then
 * interleaves them and hands the list to the listener. The cursors are shared by all instances and
 * move forward on each success; resetLastId sends them back to the first page.
 */
package com.calbedor.tvautohome.tab;

import android.content.Context;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.utils.UmengUtils;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.video.VideoServant;

import java.util.ArrayList;
import java.util.HashMap;

public class AllVideoServlet {
    public static final String TAB_VALUE_YUANCHUANG = "23";
    public static final String TAB_VALUE_GONGENNG = "21";
    public static final String TAB_VALUE_ZICE = "34";
    public boolean ifLoading = false;
    public static final int PAGE_SIZE = 5;
    /**
     * Keyed by the three tab values; because the map is static, every instance and
     * SettingPresenter.quit share these cursors.
     */
    public static HashMap<String,String> lastIdMap = new HashMap<>(); //第一次为0，第二次为返回结果的lastId
    static {
        lastIdMap.put(AllVideoServlet.TAB_VALUE_YUANCHUANG, "0");
        lastIdMap.put(AllVideoServlet.TAB_VALUE_GONGENNG, "0");
        lastIdMap.put(AllVideoServlet.TAB_VALUE_ZICE, "0");
    }
    private Context mContext;

    /**
     * Puts every tab's cursor back to "0", so the next requestData fetches first pages again.
     */
    public static void resetLastId() {
        lastIdMap.put(AllVideoServlet.TAB_VALUE_YUANCHUANG, "0");
        lastIdMap.put(AllVideoServlet.TAB_VALUE_GONGENNG, "0");
        lastIdMap.put(AllVideoServlet.TAB_VALUE_ZICE, "0");
    }

    public interface OnAllDataResponseListener{
        void onDataResponse(final ArrayList<NewsEntity> mNewsEntities);
    }

    private OnAllDataResponseListener listener;
    private int totalSize; //影视大全总数量
    private NewsDataResult yuanchuang, gongneng, zice;
    private long start;

    /**
     * Zero keeps the PAGE_SIZE default; a nonzero total sizes both each tab's request and the
     * merge loop.
     */
    public void setTotalSize(int mTotalSize) {
        this.totalSize = mTotalSize;
    }

    public AllVideoServlet(Context mContext,OnAllDataResponseListener listener) {
        this.listener = listener;
        this.mContext = mContext;
    }

    public void requestData(){
        int putInSize; //每个数据分别取的条数, 先除3 加2 冗余一下，避免不够
        if (totalSize != 0) {
            // Example: a totalSize of 10 asks each tab for 10/3+2 = 5 items; if all three come
            // back full, addData merges 15.
            putInSize = (totalSize / 3) + 2;
        } else {
            // A zero total means no size was set, so each tab asks for PAGE_SIZE (5) items.
            putInSize = PAGE_SIZE;
        }
        // Stays true until addData delivers; only addData clears it. The previous page's results
        // are dropped, so addData waits for this request's three.
        ifLoading = true;
        yuanchuang = gongneng = zice = null;

        // Start time for the request-duration statistic that addData reports.
        start = System.currentTimeMillis();

        // 原创
        VideoServant yuanchuangServlet = new VideoServant(null,
                TAB_VALUE_YUANCHUANG, String.valueOf(putInSize), lastIdMap.get(TAB_VALUE_YUANCHUANG),
                AHBaseServant.ReadCachePolicy.ReadNetOnly,false);

        yuanchuangServlet.getVideoList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult data, EDataFrom from, Object status) {
                yuanchuang = data;
                // A success moves this tab's cursor to the response's lastId, so the next
                // requestData carries on from there.
                lastIdMap.put(TAB_VALUE_YUANCHUANG, data.getLastId());
                // Whichever of the three callbacks arrives last triggers the merge; the earlier
                // ones find a null field and return.
                addData();
            }

            @Override
            public void onFailure(AHError error, Object status) {
                // A failed tab counts as an empty page and keeps its cursor, so the other
                // tabs are still delivered.
                yuanchuang = new NewsDataResult();
                addData();
            }
        });

        // 功能
        VideoServant gongnengServlet = new VideoServant(null,
                TAB_VALUE_GONGENNG, String.valueOf(putInSize), lastIdMap.get(TAB_VALUE_GONGENNG),
                AHBaseServant.ReadCachePolicy.ReadNetOnly,false);

        gongnengServlet.getVideoList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult data, EDataFrom from, Object status) {
                gongneng = data;
                lastIdMap.put(TAB_VALUE_GONGENNG, data.getLastId());
                addData();
            }

            @Override
            public void onFailure(AHError error, Object status) {
                gongneng = new NewsDataResult();
                addData();
            }
        });

        // 自测
        VideoServant ziceServlet = new VideoServant(null,
                TAB_VALUE_ZICE, String.valueOf(putInSize), lastIdMap.get(TAB_VALUE_ZICE),
                AHBaseServant.ReadCachePolicy.ReadNetOnly,false);

        ziceServlet.getVideoList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult data, EDataFrom from, Object status) {
                zice = data;
                lastIdMap.put(TAB_VALUE_ZICE, data.getLastId());
                addData();
            }

            @Override
            public void onFailure(AHError error, Object status) {
                zice = new NewsDataResult();
                addData();
            }
        });
    }



    /**
     * Round-robin merge: item i of each tab is added in the order yuanchuang, gongneng, zice, and
     * a tab with fewer than i+1 items is skipped.
     */
    private void addData() {
        // If any result is still null, nothing happens, and the method waits for the remaining
        // callbacks to call it again.
        if (yuanchuang != null && gongneng != null && zice != null) {
            ArrayList<NewsEntity> merged = new ArrayList<>();
            int putInSize; //每个数据分别取的条数
            if (totalSize != 0) {
                // Here the loop bound is the whole total, not the per-tab count used for the
                // requests.
                putInSize = totalSize;
            } else {
                putInSize = PAGE_SIZE;
            }
            // Example: lists of sizes 2, 1 and 2 with PAGE_SIZE 5 give y0, g0, z0, y1, z1; the
            // later passes add nothing.
            for (int i = 0; i < putInSize; i++) {
                if (i < yuanchuang.newlist.resourceList.size()) {
                    merged.add(yuanchuang.newlist.resourceList.get(i));
                }

                if (i < gongneng.newlist.resourceList.size()) {
                    merged.add(gongneng.newlist.resourceList.get(i));
                }

                if (i < zice.newlist.resourceList.size()) {
                    merged.add(zice.newlist.resourceList.get(i));
                }
            }
            long end = System.currentTimeMillis();
            // Reports the time from requestData to the merge, which covers the slowest of the
            // three requests.
            UmengUtils.doAllTagRequestTimeStatistics(mContext, end - start);
            listener.onDataResponse(merged);
            // Cleared only after the listener returns, so ifLoading still reads true inside
            // onDataResponse.
            ifLoading = false;
        }

    }

}
