/*
 * Holds only public string constants naming report fields. Each value is its constant's name in
 * lower case. The class has no methods or state, so callers only read these keys.
 */
package com.calbedor.ums;

/**
 * 内容一致性上报字段配置类
 */
public class ContentKeys {

    /**文章id**/
    public static final String ARTICLE_ID = "article_id";
    /**论坛帖子id**/
    public static final String TOPIC_ID = "topic_id";
    /**论坛楼层帖族id**/
    public static final String POST_ID = "post_id";
    /**文章作者id**/
    public static final String AUTHOR_ID = "author_id";
    /**新闻id**/
    public static final String NEWS_ID = "news_id";
    /**视频id**/
    public static final String VIDEO_ID = "video_id";
    /**车型id**/
    public static final String SERIES_ID = "series_id";
    /**
     * This key is separate from series_id despite the similar name; the two values differ, so code
     * that reads one will not find data stored under the other.
     */
    public static final String SERIALIZE_ID = "serialize_id";
    /**车款id**/
    public static final String SPEC_ID = "spec_id";
    /**
     * item_id, cz_user_id and wz_user_id follow the same lower-case pattern. Keep new keys unique,
     * since two constants sharing one value could not be told apart as keys.
     */
    public static final String ITEM_ID = "item_id";
    public static final String CZ_USER_ID = "cz_user_id";
    public static final String WZ_USER_ID = "wz_user_id";
    /**合集id**/
    public static final String ALBUM_ID = "album_id";
    public static final String PROGRAM_ID = "program_id";
    public static final String USER_ID = "user_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String BBS_ID = "bbs_id";
    public static final String BRAND_ID = "brand_id";
    /**订单id**/
    public static final String ORDER_ID = "order_id";
    /**
     * These are compile-time String literals, so other classes copy the values in when they are
     * compiled; changing a value here means rebuilding those classes too.
     */
    public static final String LAUNCH_PRODUCT_ID = "launch_product_id";
    public static final String AD_ID = "ad_id";
    public static final String CONTRACT_ID = "contract_id";
    public static final String INVOICE_ID = "invoice_id";

    //特制字段

    public static final String BBS_TYPE_ID = "bbs_type_id";
    public static final String BBS_SECTION_ID = "bbs_section_id";
    public static final String BBS_NEW_SECTION_ID = "bbs_new_section_id";
    /**资讯类型**/
    public static final String ARTICLE_TYPE_ID = "article_type_id";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String AUTO_SHOW_ID = "auto_show_id";
    public static final String AUTO_SHOW_TYPE_ID = "auto_show_type_id";
    /**视频列表类型id**/
    public static final String VIDEO_CLASS_ID = "video_class_id";
    /**新闻列表类型id**/
    public static final String NEWS_CLASS_ID = "news_class_id";
    public static final String EVALUATION_ID = "evaluation_id";
    public static final String SUBJECT_ID = "subject_id";
    public static final String DIGEST_DAILY_TYPE_ID = "digest_daily_type_id";
    public static final String MARKET_ARTICLE_ID = "market_article_id";
    //注册来源材料id
    public static final String CREATIVE_ID = "creative_id";
    //注册来源城市id
    public static final String CITY_ID = "city_id";
    //问题反馈
    public static final String PROBLEM_TYPE_ID = "problem_type_id";
    //联系记录id
    public static final String CONTACT_RECORD_ID = "contact_record_id";
    //卖家id
    public static final String SELLER_ID = "seller_id";
    //营销事件id
    public static final String MARKETING_EVENT_ID = "marketing_event_id";
    //内容位ID
    public static final String POS_ID = "pos_id";
    //资讯Newsletter推荐内容块的ID
    public static final String NEWS_LETTER_ID = "news_letter_id";
    /**
     * Like every other value here, these last keys match their constant names in lower case; for
     * example DEALER_ID gives dealer_id.
     */
    public static final String FINANCIAL_PROGRAM_ID = "financial_program_id";
    public static final String PROVINCE_ID = "province_id";
    public static final String COUNTRY_ID = "country_id";
    public static final String DEALER_ID = "dealer_id";
}
