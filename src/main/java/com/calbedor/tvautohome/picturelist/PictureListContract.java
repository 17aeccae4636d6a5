/*
 * Pairs a view that receives category tabs and pages of pictures with a presenter that fetches
 * them; loadData pages by the last id and page number handed back from the previous page.
 */
package com.calbedor.tvautohome.picturelist;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.image.PictureEntity;
import com.calbedor.tvautohome.tab.TabEntity;

import java.util.ArrayList;

public interface PictureListContract {

    interface PictureListView extends BaseView<PictureListPresenter> {

        void addData(PictureEntity data);
        void addTypeListData(ArrayList<TabEntity> data);
    }

    interface PictureListPresenter extends BasePresenter {
        void loadData(String type, int pageSize, AHBaseServant.ReadCachePolicy readCachePolicy, boolean needCache, String lastId, int pageNo);
        void setTypeListData();
    }
}
