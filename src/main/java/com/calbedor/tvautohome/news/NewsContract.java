/*
 * Pairs the news tab view with its presenter: the presenter loads a page of entities and hands
 * them to the view through addData.
 */
package com.calbedor.tvautohome.news;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;

/**
 * @Package：com.calbedor.tvautohome.news
 * @ClassName: NewsContract
 * @Description: 新闻模块presenter和view契约接口
 */
public interface NewsContract {

    interface NewsView extends BaseView<NewsPresenter> {

        /**
         * The fragment's implementation appends two entries to this list, so it must be mutable.
         */
        void addData(ArrayList<NewsEntity> data);

    }

    interface NewsPresenter extends BasePresenter {

        void clear();
        void onClick(NewsEntity entity);

        void loadData(final String id, int pageSize, AHBaseServant.ReadCachePolicy readCachePolicy, boolean isAddCache, String lastId);

    }

}
