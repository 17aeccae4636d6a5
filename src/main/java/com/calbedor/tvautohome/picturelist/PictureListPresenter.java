/*
 * Loads data for the picture list view. setTypeListData fetches the picture navigation tabs, drops
 * the first one with a given name and passes the rest to the view. loadData requests a page and
 * hands the result to the view's addData. The last id it sent serves as a duplicate-request guard,
 * reset by failures or by the view through setLastId.
 */
package com.calbedor.tvautohome.picturelist;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.constants.Constants;
import com.calbedor.tvautohome.image.PictureListServant;
import com.calbedor.tvautohome.image.PictureResultEntity;
import com.calbedor.tvautohome.tab.ArticleNavigationManager;
import com.calbedor.tvautohome.tab.NavigationEntity;
import com.calbedor.tvautohome.tab.TabEntity;

import java.util.ArrayList;

public class PictureListPresenter implements PictureListContract.PictureListPresenter {

    private PictureListContract.PictureListView fragment;
    /**
     * mLastId is the cursor of the last request sent, and mType the category it was for; the
     * fragment compares its type with mType to decide on a reload.
     */
    private String mLastId = null, mType;

    private int mPageNo = 0;
    /**
     * Registers itself with the view, so it must be created before the view calls presenter
     * methods.
     */
    public PictureListPresenter(PictureListContract.PictureListView fragment) {
        this.fragment = fragment;
        fragment.setPresenter(this);
    }

    @Override
    public void loadData(String selected, final int pageSize, AHBaseServant.ReadCachePolicy readCachePolicy, boolean needCache, String lastId, final int pageNo) {
        // A request is skipped when its non-empty lastId equals the one last sent. An empty or
        // null lastId always goes through, and so does a new one, or one whose request failed.
        if (TextUtils.isEmpty(lastId) || !lastId.equals(mLastId)) {
            mType = selected;
            mLastId = lastId;
            mPageNo = pageNo;
            PictureListServant servant = new PictureListServant(mType, Constants.PAGE_COUNT, mLastId, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mPageNo);
            servant.getPictureList(new ResponseListener<PictureResultEntity>() {
                @Override
                public void onReceiveData(PictureResultEntity data, EDataFrom from, Object obj) {
                    // The result may be null; addData answers null with a toast.
                    fragment.addData(data.getResult());
                }

                @Override
                public void onFailure(AHError error, Object obj) {
                    // Clearing the cursor lets the same last id be requested again.
                    mLastId = null;
                }
            });
        }

    }

    @Override
    public void setTypeListData() {
        ArticleNavigationManager.getInstance().obtainNativePictureNavigation(new ArticleNavigationManager.OnResponseListener() {
            @Override
            public void onResponse(NavigationEntity entity) {
                ArrayList<TabEntity> list = (ArrayList<TabEntity>) entity.getList();
                if (list != null) {
                    if (list.size() > 0) {
                        // Only the first matching entry is removed. Index 0 is checked first, so a
                        // loop result of 0 can only mean no match.
                        if (list.get(0).getName().equals("图说")) {
                            list.remove(0);
                        } else {
                            int removePos = 0;
                            for (int i = 0, size = list.size(); i < size; i++) {
                                if (list.get(i).getName().equals("图说")) {
                                    removePos = i;
                                    break;
                                }
                            }
                            if (removePos > 0) {
                                list.remove(removePos);
                            }
                        }
                        fragment.addTypeListData(list);
                    }
                }
            }
        });
    }

    public String getLastId() {
        return mLastId;
    }

    /**
     * The fragment passes null on a tab change so the next load is not treated as a repeat.
     */
    public void setLastId(String mLastId) {
        this.mLastId = mLastId;
    }

    public String getmType() {
        return mType;
    }
}
