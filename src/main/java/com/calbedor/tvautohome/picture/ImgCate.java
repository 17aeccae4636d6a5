package com.calbedor.tvautohome.picture;

/**
 * A gallery category: its name, its picture count and the thumbnail of its first picture.
 */
public class ImgCate extends BaseEntity {
    private String name;
    private int count;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
