/*
 * Loads the news list for the fragment. Each loadData builds an OriginalListServant, requests the
 * list after lastId with the given cache policy, and passes the resourceList of the NewsDataResult
 * response to the view's addData. The constructor registers itself with the view, so creating the
 * presenter is what connects the pair.
 */
package com.calbedor.tvautohome.news;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.newslist.OriginalListServant;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;

/**
 * @Package：com.calbedor.tvautohome.news
 * @ClassName: NewsPresenter
 * @Description: 新闻模块presenter
 */
public class NewsPresenter implements NewsContract.NewsPresenter{

    private NewsContract.NewsView fragment;

    public NewsPresenter(NewsContract.NewsView fragment) {
        this.fragment = fragment;
        this.fragment.setPresenter(this);
    }

    @Override
    public void loadData(final String id,int pageSize, AHBaseServant.ReadCachePolicy readCachePolicy, boolean isAddCache, String lastId) {
        OriginalListServant originalListServant = new OriginalListServant();
        originalListServant.getDataForList(lastId, readCachePolicy,isAddCache,true, new ResponseListener() {
            @Override
            public void onReceiveData(Object response, EDataFrom eDataFrom, Object tag) {
                // The response must be a NewsDataResult; any other type throws ClassCastException
                // inside this callback.
                NewsDataResult result = (NewsDataResult) response;
                fragment.addData(result.newlist.resourceList);
            }
        });
    }

    @Override
    public void onClick(NewsEntity entity) {

    }

    @Override
    public void clear() {

    }
}
