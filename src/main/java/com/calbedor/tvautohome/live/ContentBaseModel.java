package com.calbedor.tvautohome.live;

/**
 * 类说明：统一类型
 */
public class ContentBaseModel extends BaseModel {

    /**
     * The constant VIEWTYPE_COUNT.  类型总数。新增一种类型时，需同步加1
     */
    public static int VIEWTYPE_COUNT = 6;
    /**
     * -1 lies outside the counted range of 0 to VIEWTYPE_COUNT - 1.
     */
    public static int VIEWTYPE_OTHER = -1;
    /**
     * The constant VIEWTYPE_RECOMMEND. 推荐文章
     */
    public static int VIEWTYPE_RECOMMEND = 0;
    /**
     * The constant VIEWTYPE_COMMENT_TITLE. 评论标题
     */
    public static int VIEWTYPE_COMMENT_TITLE = 1;
    /**
     * The constant VIEWTYPE_COMMENT. 统一评论
     */
    public static int VIEWTYPE_COMMENT = 2;
    /**
     * The constant VIEWTYPE_COMMENT_LINE. 评论线条
     */
    public static int VIEWTYPE_COMMENT_LINE = 3;
    /**
     * The constant VIEWTYPE_COMMENT_NODATA. 无评论
     */
    public static int VIEWTYPE_COMMENT_NODATA = 4;

    /**
     * The only constructor overwrites this initial value, so viewType always holds the value
     * passed in.
     */
    public int viewType = VIEWTYPE_OTHER;

    /**
     * Instantiates a new Content base model.
     *
     * @param viewType the view type
     */
    public ContentBaseModel(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Gets view type.
     *
     * @return the view type
     */
    public int getViewType() {
        return viewType;
    }

}
