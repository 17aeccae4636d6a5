/*
 * Requests pages of live bulletins through BulletinListServant and passes each result's resource
 * list to the view's addData. It remembers the last id requested and drops repeated calls with the
 * same non-empty id. The fragment clears that memory through setLastId(null) when it starts over.
 * The constructor registers the presenter on the view.
 */
package com.calbedor.tvautohome.livelist;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.live.BulletinListServant;
import com.calbedor.tvautohome.video.NewsDataResult;

public class LiveListPresenter implements LiveListContract.LiveListPresenter {


    private LiveListContract.LiveListView fragment;
    private String mType;
    private String mLastId = null;
    private boolean isAlreadyRequesting = false;
    private int pageNo = 0;
    private int currnetPageNo = -1;
    private int mPageSize = 20;
    private int mBrandId = 0;
    private int mLevelId = 0;

    public LiveListPresenter(LiveListContract.LiveListView fragment) {
        this.fragment = fragment;
        fragment.setPresenter(this);
    }

    @Override
    public void loadData(String type, int pageSize, AHBaseServant.ReadCachePolicy policy, boolean isAddCache,
                         String lastId, int totalSize) {
        // An empty or null id always passes. After setLastId(null), a "0" passes once, and a
        // second "0" is dropped until the id changes.
        if (TextUtils.isEmpty(lastId) || (!lastId.equals(mLastId))) {
            mType = type;
            mLastId = lastId;

            //读取分类列表的直播数据
            BulletinListServant servant = new BulletinListServant(mBrandId, mLevelId, mPageSize, lastId, policy, isAddCache, totalSize);
            servant.getBulletinList(new ResponseListener<NewsDataResult>() {
                @Override
                public void onReceiveData(NewsDataResult newsDataResult, EDataFrom eDataFrom, Object o) {
                    fragment.addData(newsDataResult.newlist.getResourceList());
                    return;
                }
            });
        }
    }

    public String getLastId() {
        return mLastId;
    }

    public void setLastId(String lastId) {
        this.mLastId = lastId;
    }

    public String getmType() {
        return mType;
    }
}
