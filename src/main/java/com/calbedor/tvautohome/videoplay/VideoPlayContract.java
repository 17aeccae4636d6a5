package com.calbedor.tvautohome.videoplay;

import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;

/**
 * Des: VideoPlayContract
 */

public interface VideoPlayContract {

    /**
     * Called once per loaded page. The first call builds the list and later calls append to it.
     */
    interface VideoPlayView extends BaseView<Presenter> {
        /**
         * 添加视频列表数据
         * @param list
         */
        void addData(ArrayList<NewsEntity> list);
    }
    /**
     * size is the number of rows already loaded, passed on to the request as its total size.
     */
    interface Presenter extends BasePresenter {
        /**
         * 加载更多列表数据 无视选中视频位置 只是预加载列表数据
         * @param focusPosition
         * @param type
         * @param lastId
         */
        void loadMore(int focusPosition, String type, String lastId,int size);
    }
}
