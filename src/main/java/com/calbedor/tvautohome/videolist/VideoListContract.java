package com.calbedor.tvautohome.videolist;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;

public interface VideoListContract {

    interface VideoListView extends BaseView<VideoListPresenter> {
        void addTypeListData(ArrayList<TabEntity> list);

        void addData(ArrayList<NewsEntity> list);
    }

    interface VideoListPresenter extends BasePresenter {
        /**
         * lastId is the paging cursor, and totalSize is the number of items already shown in
         * the grid.
         */
        void loadData(String type, int pageSize, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId,int totalSize);

        void setTypeListData();
    }
}
