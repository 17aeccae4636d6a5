/*
 * Fetches the channel list and pages of videos for the video list fragment and hands the results
 * back to it. loadData drops repeated cursors, then picks between the regular video request and
 * AllVideoServlet by channel and by the startup check result held in WelcomeActivity. Each
 * successful page goes to the fragment's addData and advances the page counters. The last cursor
 * and channel type are kept so the fragment can tell when a tab switch needs a reload.
 */
package com.calbedor.tvautohome.videolist;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.TVApplication;
import com.calbedor.tvautohome.WelcomeActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.tab.ArticleNavigationManager;
import com.calbedor.tvautohome.tab.NavigationEntity;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.utils.TabCheckUtils;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.video.VideoServant;

import java.util.ArrayList;

/**
 * 视频列表presenter
 */

public class VideoListPresenter implements VideoListContract.VideoListPresenter {
    /**
     * Compared in loadData to drop a repeated cursor; a failed normal request or setLastId(null)
     * clears it.
     */
    private String mLastId = null;//上次请求时使用的lastId
    /**
     * Type of the last accepted load; the fragment compares it with the selected channel before
     * reloading.
     */
    private String mType;
    private VideoListContract.VideoListView fragment;
    private boolean isAlreadyRequesting = false;//标记是否正在加载数据
    /**
     * Count of successful pages; currnetPageNo holds its value from before the latest increment.
     */
    private int pageNo = 0;//页码
    private int currnetPageNo = -1;//上一页的页码

    /**
     * Wires itself into the view, so constructing it is enough; the activity keeps no reference.
     */
    public VideoListPresenter(VideoListContract.VideoListView view) {
        fragment = view;
        view.setPresenter(this);
    }


    @Override
    public void loadData(String type, int pageSize, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId, int totalSize) {
        //由于此方法会在滑动过程中被很多次调用，所以此处进行判断，保证同一个lastId只请求一次
        if (TextUtils.isEmpty(lastId) || !lastId.equals(mLastId)) {
            // An empty lastId always passes, so it is never dropped. A non-empty lastId equal to
            // the last one, including a second "0", is dropped until setLastId(null) or a failed
            // request clears it.
            mType = type;
            mLastId = lastId;
            // Channel "0" loads from AllVideoServlet when there is no check result or its isok is
            // 0, and otherwise uses the normal servant.
            if (WelcomeActivity.videoCheckEntity == null) {
                if("0".equals(type)){
                    // AllVideoServlet gets only totalSize; pageSize, lastId, policy and the cache
                    // flag are not passed on.
                    loadAllInCheckTime(totalSize);
                }else{
                    loadNormalData(type, pageSize, lastId, policy, isAddCache,totalSize);
                }
            } else {
                if ("0".equals(type) && WelcomeActivity.videoCheckEntity.getResult().getIsok() == 0) {
                    loadAllInCheckTime(totalSize);
                } else {
                    loadNormalData(type, pageSize, lastId, policy, isAddCache,totalSize);
                }
            }
        }
    }

    @Override
    public void setTypeListData() {
        // The fragment receives the channels through addTypeListData once the navigation manager
        // responds.
        ArticleNavigationManager.getInstance().obtainNativeVideoNavigation(new ArticleNavigationManager.OnResponseListener() {
            @Override
            public void onResponse(NavigationEntity navigationEntity) {
                ArrayList<TabEntity> list = (ArrayList<TabEntity>) navigationEntity.getList();
                // Same check as loadData: with no check result or isok 0 the list is replaced by
                // TabCheckUtils.getOriginalTabList.
                if (WelcomeActivity.videoCheckEntity == null || WelcomeActivity.videoCheckEntity.getResult().getIsok() == 0) {
                    list = TabCheckUtils.getOriginalTabList(list);
                }
                fragment.addTypeListData(list);
            }
        });
    }

    /**
     * 普通的接口请求
     */
    public void loadNormalData(String type, int pageSize, String lastId, AHBaseServant.ReadCachePolicy policy, boolean isAddCache,int totalSize) {
        VideoServant servant = new VideoServant(null, type, String.valueOf(pageSize), lastId, policy, isAddCache);
        // totalSize, the number of items already in the grid, travels with the request.
        servant.setTotalSize(totalSize);
        servant.getVideoList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult newsDataResult, EDataFrom eDataFrom, Object tag) {
                // pageNo counts successful responses only. A failure only clears mLastId, so the
                // same page can be asked for again.
                currnetPageNo = pageNo;
                isAlreadyRequesting = false;
                pageNo++;
                // The response's resource list becomes the page the fragment appends, or starts a
                // new grid with.
                fragment.addData(newsDataResult.newlist.getResourceList());
            }

            @Override
            public void onFailure(AHError ahError, Object tag) {
                mLastId = null;
            }
        });
    }

    /**
     * 请求屏蔽时间内的热点视频列表
     */
    public void loadAllInCheckTime(int totalSize) {
        AllVideoServlet allVideoServlet = new AllVideoServlet(TVApplication.getInstance(), new AllVideoServlet.OnAllDataResponseListener() {
            @Override
            public void onDataResponse(ArrayList<NewsEntity> data) {
                currnetPageNo = pageNo;
                isAlreadyRequesting = false;
                pageNo++;
                fragment.addData(data);
            }
        });
        allVideoServlet.setTotalSize(totalSize);
        // The servlet's own cursor is reset by the fragment through AllVideoServlet.resetLastId on
        // a channel switch.
        allVideoServlet.requestData();
    }

    public String getLastId() {
        return mLastId;
    }

    /**
     * The fragment passes null on a channel switch so the next "0" cursor is not dropped as a
     * repeat.
     */
    public void setLastId(String id) {
        mLastId = id;
    }

    public String getmType() {
        return mType;
    }
}
