/*
 * Extends the shared feed-item parse with article fields from the nested "data" object. The parent
 * fills the common fields first, then jump index, news type, picture info and "ver" are copied
 * when present. Jump index and the "ver" string are also passed to inherited setters.
 */
package com.calbedor.tvautohome.news;

import org.json.JSONObject;

public class ArticleEntity extends BaseNewsEntity {


    public int jumpindex;
    public int newstype;
    public String picinfo;
    public String serializeOrders;

    @Override
    public void parseJSON(JSONObject json) throws Exception {
        super.parseJSON(json);
        // "data" is read again here; the parent's parse has already required it, so this lookup
        // cannot be the first to fail.
        JSONObject data = json.getJSONObject("data");
        if (data.has("jumpindex")) {
            this.jumpindex = data.getInt("jumpindex");
            this.setJumpPage(this.jumpindex);
        }
        if (data.has("Newstype")) {
            this.newstype = data.getInt("Newstype");
        }

        if (data.has("picinfo")) {
            this.picinfo = data.getString("picinfo");
        }

        if (data.has("ver")) {
            this.serializeOrders = data.getString("ver");
            this.setSerializeOrders(this.serializeOrders);
        }


    }

}
