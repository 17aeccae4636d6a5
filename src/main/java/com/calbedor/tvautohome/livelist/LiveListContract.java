/*
 * Defines the contract between the live list view and its presenter. The presenter loads a page of
 * bulletins, and the view receives the items through addData and the category tabs through
 * addTypeListData.
 */
package com.calbedor.tvautohome.livelist;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;

public interface LiveListContract{

    interface LiveListView extends BaseView<LiveListPresenter> {
        void addData(ArrayList<NewsEntity> list);

        void addTypeListData(ArrayList<TabEntity> list);
    }

    interface LiveListPresenter extends BasePresenter {
        void loadData(String type,int pageSize,AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId, int totalSize);
    }
}
