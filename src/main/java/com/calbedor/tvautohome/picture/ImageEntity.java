/*
 * Holds one picture in a browsable gallery: its image URLs, HD flag, series and spec ids, share
 * address and its position across all categories. NewsPicServant.parseData creates one per list
 * item and fills it through the setters. The object does no checking of its own, so any value,
 * null included, is kept as given.
 */
package com.calbedor.tvautohome.picture;

public class ImageEntity extends BaseEntity
{

    /**
     * Starts as an empty string rather than null; NewsPicServant stores the series name and the
     * spec name here, joined by a single space.
     */
    private String seriesname = "";
    private String smallPic;
    private String bigPic;
    private String highPic;
    private boolean isEnableHD;
    private int seriesId;
    private int specId;
    private String membername;
    private String picId;
    private String specName;

    /**
     * Zero-based position across the whole gallery, not just the page: the pictures in earlier
     * categories, plus the earlier pages, plus the place on this page.
     */
    private int index;

    /**
     * Set from the response's typeid, so every picture from one response carries the same
     * category.
     */
    private int categoryId;

    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    private String shareUrl; // 图集分享地址

    public String getSeriesname()
    {
        return seriesname;
    }

    public void setSeriesname(String seriesname)
    {
        this.seriesname = seriesname;
    }

    public String getMembername()
    {
        return membername;
    }

    public void setMembername(String membername)
    {
        this.membername = membername;
    }

    public String getPicId()
    {
        return picId;
    }

    public void setPicId(String picId)
    {
        this.picId = picId;
    }

    public String getSpecName()
    {
        return specName;
    }

    public void setSpecName(String specName)
    {
        this.specName = specName;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getSeriesId()
    {
        return seriesId;
    }

    public void setSeriesId(int seriesId)
    {
        this.seriesId = seriesId;
    }

    public int getSpecId()
    {
        return specId;
    }

    public void setSpecId(int specId)
    {
        this.specId = specId;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    private String imgTitle = "";

    public String getBigPic()
    {
        return bigPic;
    }

    public void setBigPic(String bigPic)
    {
        this.bigPic = bigPic;
    }

    public String getHighPic()
    {
        return highPic;
    }

    public void setHighPic(String highPic)
    {
        this.highPic = highPic;
    }

    public boolean isEnableHD()
    {
        return isEnableHD;
    }

    public void setEnableHD(boolean isEnableHD)
    {
        this.isEnableHD = isEnableHD;
    }

    public String getSmallPic()
    {
        return smallPic;
    }

    public void setSmallPic(String smallPic)
    {
        this.smallPic = smallPic;
    }

}
