/*
 * Holds a picture article that is filled field by field through setters: its titles, counts, logo,
 * comment flag, share text, publish time, pictures and recommended articles. Only three values can
 * be read back: the picture list through its getter, typeid as a public field, and the id from
 * BaseEntity.
 */
package com.calbedor.tvautohome.picture;

import com.calbedor.tvautohome.video.NewsEntity;

import java.util.List;

/**
 * A picture article (PicTextDataServant): its header, its pictures and the recommended articles.
 */
public class PicTextEntity extends BaseEntity {
    private String title;
    private String shortTitle;
    private int replyCount;
    private int imgsCount;
    private String logo;
    /**
     * typeid is public and has no accessor, so callers read and write it directly.
     */
    public int typeid;
    private int notAllowComment;
    private String shareUrl;
    private String shareDesc;
    private String newsPubTime;
    private List<PicText> picTexts;
    private List<NewsEntity> recommendList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setImgsCount(int imgsCount) {
        this.imgsCount = imgsCount;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNotAllowComment(int notAllowComment) {
        this.notAllowComment = notAllowComment;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setNewsPubTime(String newsPubTime) {
        this.newsPubTime = newsPubTime;
    }

    /**
     * Returns null until setPicTexts is called, because the list is not created at construction.
     */
    public List<PicText> getPicTexts() {
        return picTexts;
    }

    public void setPicTexts(List<PicText> picTexts) {
        this.picTexts = picTexts;
    }

    public void setRecommendList(List<NewsEntity> recommendList) {
        this.recommendList = recommendList;
    }
}
