/*
 * Turns one feed-item JSON object into fields. It keeps the raw text, reads optional top-level
 * cardtype and scheme, then reads the nested "data" object. Its id, title, mediatype, thirdsource,
 * content, time, replycount and updatetime are required: getInt/getString throw if a key is
 * missing or has the wrong type, and the exception leaves parseJSON. All other keys are optional
 * and leave the field at its default when absent. Some values are also pushed into NewsEntity
 * setters so the superclass sees them, and the getters below return the local copies.
 */
package com.calbedor.tvautohome.news;

import com.calbedor.tvautohome.video.NewsEntity;

import org.json.JSONObject;

public class BaseNewsEntity extends NewsEntity {


    public String appurlscheme;
    public String cardImg;
    public String cardSize;
    public int cardtype;
    public String content;
    public int fromtype;
    public int id;
    public String imgurl;
    public boolean isheadline;
    public int jumptype;
    public String jumpurl;
    public String lasttime;
    public String medianame;
    public int mediatype;
    public int notallowcomment;
    public String replycount;
    public String scheme;
    public String thirdsource;
    public String time;
    public String title;
    public String type;
    public String updatetime;

    @Override
    public void parseJSON(JSONObject json) throws Exception {
        // The raw text is stored before any key is read, so it is kept even when a later required
        // key throws.
        jsonString = json.toString();
        if (json.has("cardtype")) {
            this.cardtype = json.getInt("cardtype");
        }
        if (json.has("scheme")) {
            this.scheme = json.getString("scheme");
        }

        JSONObject data = json.getJSONObject("data");
        // org.json's getInt also accepts a numeric string such as "42" and converts it.
        this.id = data.getInt("id");
        this.setId(this.id);
        this.title = data.getString("title");
        this.mediatype = data.getInt("mediatype");
        this.setMediaType(this.mediatype);
        this.thirdsource = data.getString("thirdsource");
        this.content = data.getString("content");
        this.time = data.getString("time");
        this.replycount = data.getString("replycount");
        this.updatetime = data.getString("updatetime");
        this.setUpdateTime(this.updatetime);
        if(data.has("type")) {
            this.type = data.getString("type");
        }

        if(data.has("imgurl")) {
            this.imgurl = data.getString("imgurl");
        }

        if(data.has("jumptype")) {
            this.jumptype = data.getInt("jumptype");
        }

        if(data.has("jumpurl")) {
            this.jumpurl = data.getString("jumpurl");
            setJumpUrl(jumpurl);
        }

        if(data.has("appurlscheme")) {
            this.appurlscheme = data.getString("appurlscheme");
        }

        if(data.has("fromtype")) {
            this.fromtype = data.getInt("fromtype");
        }

        if(data.has("medianame")) {
            this.medianame = data.getString("medianame");
        }

        if(data.has("isheadline")) {
            // Only the number 1 gives true; 0, 2 or any other integer gives false.
            this.isheadline = data.getInt("isheadline") == 1;
            setIsheadline(isheadline);
        }

        if(data.has("lasttime")) {
            this.lasttime = data.getString("lasttime");
            setLasttime(lasttime);
        }

        if(data.has("notallowcomment")) {
            this.notallowcomment = data.getInt("notallowcomment");
        }

        if(data.has("subjectid")) {
            // Written straight into the inherited field, with no local copy kept.
            this.subjectId = data.getInt("subjectid");
        }

        if(data.has("newslistpvid")) {
            this.setNewslistpvid(data.getString("newslistpvid"));
        }

        if(data.has("cardsize")) {
            this.cardSize = data.getString("cardsize");
        }

        if(data.has("cardimg")) {
            this.cardImg = data.getString("cardimg");
        }

        if(data.has("feednag")) {
        }

    }

    /**
     * These getters return the locally parsed values, so an optional key that was absent yields 0
     * or null, e.g. getType() returns null without "type".
     */
    @Override
    public int getMediaType() {
        return mediatype;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getJumpType() {
        return jumptype;
    }

    @Override
    public int getFromtype() {
        return fromtype;
    }
}
