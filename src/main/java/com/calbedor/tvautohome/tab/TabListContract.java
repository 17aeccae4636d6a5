/*
 * Pairs the tag grid view and its presenter: the view exposes its GridView, and the presenter
 * fills it with video or image tags when asked.
 */
package com.calbedor.tvautohome.tab;

import android.widget.GridView;

import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;

public interface TabListContract {

    interface TagView extends BaseView<Presenter> {
        GridView getGridView();
    }

    interface Presenter extends BasePresenter {
        void getVideoTagData();

        void getImageTagData();
    }
}
