/*
 * Pairs the picture detail view, which receives picture lists through addLastData, with a
 * presenter that requests a news item's picture-text data for a listener.
 */
package com.calbedor.tvautohome.picture;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;

import java.util.ArrayList;

public interface PictureDetailContract {
    public interface PicDetailView extends BaseView<PicDetailPresenter> {
        void addLastData(ArrayList<ImageEntity> picList);
    }

    interface PicDetailPresenter extends BasePresenter {
        void requestPicDetail(int newsId,
                              ResponseListener<Result<PicTextEntity>> listener);
    }

}
