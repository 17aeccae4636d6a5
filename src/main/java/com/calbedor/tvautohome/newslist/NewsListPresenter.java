/*
 * Fetches pages of news through a new OriginalListServant per request and hands each parsed page
 * to the view's addData. It remembers the last cursor and type requested; the fragment reads the
 * type through getmType and clears the cursor through setLastId when the tab changes.
 */
package com.calbedor.tvautohome.newslist;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.video.NewsDataResult;

public class NewsListPresenter implements NewsListContract.NewsListPresenter {


     /**
     * 最后一条id
     */
    private String mLastId = null;

    private String mType;

    /**
     * 标记是否已经在请求数据
     */
    private boolean isAlreadyRequesting = false;

    /**
     * 当前页码
     */
    private int pageNo = 0;

    /**
     * 当前显示页码
     */
    private int currnetPageNo = -1;

    private NewsListContract.NewsListView fragment;

    /**
     * Registers itself with the view at once, so the view can call loadData as soon as it builds
     * its layout.
     */
    public NewsListPresenter(NewsListContract.NewsListView view){
        fragment = view;
        fragment.setPresenter(this);
    }

    @Override
    public void loadData(String type, int pageSize, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId) {
        // An empty cursor always loads; otherwise a cursor equal to the previous one is dropped,
        // e.g. "123" twice sends one request. The cursor is stored before the reply arrives, so a
        // repeat while the first is still loading is dropped too.
        if (TextUtils.isEmpty(lastId) || (!lastId.equals(this.mLastId))) {
            mType = type;
            mLastId = lastId;
            OriginalListServant dataServlet = new OriginalListServant();
            dataServlet.getDataForList(lastId, policy, isAddCache, true, new ResponseListener() {
                @Override
                public void onReceiveData(Object response, EDataFrom eDataFrom, Object tag) {
                    NewsDataResult data = (NewsDataResult) response;
                    fragment.addData(data.newlist.getResourceList());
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
