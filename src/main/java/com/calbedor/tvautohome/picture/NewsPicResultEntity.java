package com.calbedor.tvautohome.picture;

import com.calbedor.tvautohome.video.CommonResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One gallery page (NewsPicServant): the categories of the car and the pictures of one of them.
 * Both lists start empty, and callers cast them to ArrayList.
 */
public class NewsPicResultEntity extends CommonResultEntity {
    private int pageindex;
    private int pageSize;
    private int rowCount;
    private int typeid;
    /**
     * The position inside the category the reply names; jumpTo adds the counts of the categories
     * before it.
     */
    private int categoryPos;
    private int jumpTo;
    private List<ImgCate> categoryList = new ArrayList<ImgCate>();
    private List<ImageEntity> imgList = new ArrayList<ImageEntity>();

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getCategoryPos() {
        return categoryPos;
    }

    public void setCategoryPos(int categoryPos) {
        this.categoryPos = categoryPos;
    }

    public void setJumpTo(int jumpTo) {
        this.jumpTo = jumpTo;
    }

    public List<ImgCate> getCategoryList() {
        return categoryList;
    }

    public List<ImageEntity> getImgList() {
        return imgList;
    }
}
