/*
 * Fetches a page of bulletins and passes that page's resource list to the view. The constructor
 * registers itself with the view through setPresenter, so the view has its presenter as soon as
 * this object exists. loadData uses fixed brand 0, level 0 and page size 15, together with the
 * caller's cache policy and cursor.
 */
package com.calbedor.tvautohome.live;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;


public class LivePresenter implements LiveContract.Presenter {
    private LiveContract.LiveListView fragment;
    private int mPageSize = 15;
    private int mBrandId = 0;
    private int mLevelId = 0;


    public LivePresenter( LiveContract.LiveListView fragment) {
        this.fragment = fragment;
        fragment.setPresenter(this);
    }


    @Override
    public void loadData(AHBaseServant.ReadCachePolicy readCachePolicy, boolean needCache, String lastBulletinId, int familyId) {
        BulletinListServant servant = new BulletinListServant(mBrandId, mLevelId, mPageSize, lastBulletinId, readCachePolicy, needCache, familyId);
        servant.getBulletinList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult newsDataResult, EDataFrom eDataFrom, Object o) {
                // Only the data callback is handled. newsDataResult and its newlist must be
                // non-null, or this throws.
                fragment.addData(newsDataResult.newlist.getResourceList());
            }
        });
    }

    @Override
    public void onClick(NewsEntity entity) {

    }

    @Override
    public void clear() {

    }
}
