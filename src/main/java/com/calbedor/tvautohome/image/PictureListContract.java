/*
 * Pairs a picture-list view, which takes a page of picture items through addData, with a presenter
 * that adds clear to BasePresenter so its state can be reset before another type loads.
 */
package com.calbedor.tvautohome.image;

import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;

import java.util.ArrayList;

public interface PictureListContract {

    interface PictureListView extends BaseView<PictureListPresenter> {

        /**
         * Adds the data.
         *
         * @param result the result
         */
        public void addData(ArrayList<PictureEntity.ItemEntity> result);
    }

    interface PictureListPresenter extends BasePresenter {

        /**
         * Clear.
         */
        public void clear();
    }
}
