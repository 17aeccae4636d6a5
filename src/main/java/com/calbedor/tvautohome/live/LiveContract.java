/*
 * Pairs the live-list view with its presenter: loadData fetches a page of bulletins, and the view
 * receives that page through addData.
 */
package com.calbedor.tvautohome.live;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;


public interface LiveContract {
    interface LiveListView extends BaseView<Presenter> {
        void addData(ArrayList<NewsEntity> entities);
    }
    interface Presenter extends BasePresenter {
        /**
         * lastBulletinId and familyId are handed unchanged to BulletinListServant by
         * LivePresenter.
         */
        void loadData(AHBaseServant.ReadCachePolicy readCachePolicy, boolean needCache, String lastBulletinId, int familyId);
        void onClick(NewsEntity entity);
        void clear();
    }
}
