/*
 * Builds every feed entry as an ArticleEntity and parses it; any parse exception reaches the
 * caller.
 */
package com.calbedor.tvautohome.news;

import com.calbedor.tvautohome.video.NewsEntity;

import org.json.JSONObject;

/**
 * Description:  新闻下发实体的工厂
 */
public class NewsEntityFactory {

    public static NewsEntity parseNewsJson(JSONObject json) throws Exception {
        NewsEntity entity = new ArticleEntity();
        entity.parseJSON(json);
        return entity;
    }

}
