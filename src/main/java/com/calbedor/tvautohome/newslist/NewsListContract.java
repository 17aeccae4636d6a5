/*
 * Declares the view and presenter pair for the paged news list: the presenter's loadData fetches a
 * page after lastId, the view receives entries through addData and tab types through
 * addTypeListData.
 */
package com.calbedor.tvautohome.newslist;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;

public interface NewsListContract {
    interface NewsListView extends BaseView<NewsListPresenter> {

        void addData(ArrayList<NewsEntity> list);


        void addTypeListData(ArrayList<TabEntity> list);
    }

    interface  NewsListPresenter extends BasePresenter {

        void loadData(String type, int size, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId);

    }
}
