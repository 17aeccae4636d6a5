package com.calbedor.tvautohome.newslist;

import android.content.Context;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.videolist.VideoListAdapter;

import java.util.ArrayList;

/**
 * Adapter for the 4-column news grid: the video grid's adapter, whose cards show the news image
 * and title. The fragment appends the next pages to the list given here.
 */
public class NewsListAdapter extends VideoListAdapter {

    public NewsListAdapter(Context context, ArrayList<NewsEntity> list) {
        super(context, list, R.layout.item_news);
    }

    @Override
    protected String imageOf(NewsEntity entity) {
        return entity.getImgurl();
    }
}
