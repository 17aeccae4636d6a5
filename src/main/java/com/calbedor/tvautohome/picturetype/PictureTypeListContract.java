/*
 * Pairs a view that receives loaded tab entries through addData with a presenter, both typed
 * against the shared base contracts.
 */
package com.calbedor.tvautohome.picturetype;

import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.tab.TabEntity;

import java.util.ArrayList;

public interface PictureTypeListContract {

    interface PictureTypeListView extends BaseView<Presenter> {
        void addData(ArrayList<TabEntity> data);

    }

    interface Presenter extends BasePresenter {

    }
}
