package com.calbedor.tvautohome.image;

import java.util.ArrayList;

/**
 * One page of the picture list (getimageinfo.ashx), mapped by Gson under the JSON's own keys.
 */
public class PictureEntity {
    /**
     * The paging cursor of the type "0" list: the last picture's id.
     */
    private String lastpageid;
    private int pageindex;
    private ArrayList<ItemEntity> list = new ArrayList<ItemEntity>();

    public String getLastpageid() {
        return lastpageid;
    }

    public void setLastpageid(String lastpageid) {
        this.lastpageid = lastpageid;
    }

    public int getPageindex() {
        return pageindex;
    }

    public ArrayList<ItemEntity> getList() {
        return list;
    }

    public void setList(ArrayList<ItemEntity> list) {
        this.list = list;
    }

    /**
     * A picture of the list: typeid 1 is a car's gallery (opened by series and spec), other
     * types by the picture's id.
     */
    public static class ItemEntity {
        private int imageid;
        private int typeid;
        private int seriesid;
        private int specid;
        private String title;
        private String imageurl;

        public int getImageid() {
            return imageid;
        }

        public int getTypeid() {
            return typeid;
        }

        public int getSeriesid() {
            return seriesid;
        }

        public int getSpecid() {
            return specid;
        }

        public String getTitle() {
            return title;
        }

        public String getImageurl() {
            return imageurl;
        }
    }
}
