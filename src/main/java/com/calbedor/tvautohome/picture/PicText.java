/*
 * Carries one picture of an article with its title, standard and high-resolution addresses,
 * caption, type and video address. Only the standard address has a getter; the other fields can
 * only be set.
 */
package com.calbedor.tvautohome.picture;

/**
 * One picture of a picture article, with its title and caption.
 */
public class PicText {
    private String imgTitle;
    private String imgUrl;
    /**
     * The high-resolution address is stored apart from imgUrl, and the article pager shows imgUrl.
     */
    private String highpic;
    private String description;
    private int imgtype;
    private String videoaddress;

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setHighpic(String highpic) {
        this.highpic = highpic;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImgtype(int imgtype) {
        this.imgtype = imgtype;
    }

    public void setVideoaddress(String videoaddress) {
        this.videoaddress = videoaddress;
    }
}
