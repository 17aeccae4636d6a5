/*
 * Plain holder for one list item: each field is filled by its setter, and parseJSON keeps only the
 * raw text of the object. The fields fall into shared ones (id, title, media type, type, picture
 * addresses), video ones (video id, addresses, play time) and a bulletin group with its own id,
 * picture, time and state. VideoListAdapter reads getTitle and getSmallpic to draw a card. Unset
 * strings read as null, ints as 0 and booleans as false.
 */
package com.calbedor.tvautohome.video;

import org.json.JSONObject;

/**
 * One item of the news, video, live and picture lists. Each getter returns what its setter stored;
 * the news feed's own entities (news.BaseNewsEntity) parse their fields in parseJSON.
 */
public class NewsEntity implements IEntity {
    /** The raw JSON the item was parsed from. */
    public String jsonString;
    /**
     * Public and without accessors, unlike the other fields; it is never set in this class, so it
     * stays 0 until a caller assigns it.
     */
    public int subjectId;
    /**
     * The item's own id; bulletinId below is a separate int, and the two are not tied together
     * here.
     */
    private int id;
    private String title;
    /**
     * An int code, while type below holds its own value as text; neither is checked against a
     * range.
     */
    private int mediaType;
    private String type;
    private String updateTime;
    private String jumpUrl;
    /**
     * A boolean, so it reads false until setIsheadline(true) is called.
     */
    private boolean isheadline;
    private String lasttime;
    private String newslistpvid;
    private int jumpPage;
    private String serializeOrders;
    private String imgurl;
    private int labelFrom;
    private String lastId;
    private String smallpic;
    private String videoId;
    private String videoHighAddress;
    private String playtime;
    private String time;
    private String indexdetail;
    private String replycount;
    private String playcount;
    private boolean videoState;
    private String content;
    private String videoTag;
    private String videoAddress;
    private boolean playNow;
    private String sessionid;
    private int bulletinId;
    private String bulletinBgimage;
    private String bulletinCreateTime;
    private int bullentinState;
    private String bulletinReviewCount;
    private String publishTipTime;
    private String advancetime;
    private String anchorname;
    private int bulletinMediatype;

    /**
     * Records json.toString() and nothing else. None of the typed fields is read from the object,
     * so they keep whatever the setters stored, and a null json throws NullPointerException.
     */
    @Override
    public void parseJSON(JSONObject json) throws Exception {
        jsonString = json.toString();
    }

    /** A plain item has no jump and no source; the news feed's entities read them. */
    public int getJumpType() {
        return 0;
    }

    public int getFromtype() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null until setTitle runs; VideoListAdapter passes it to TextView.setText as is.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setIsheadline(boolean isheadline) {
        this.isheadline = isheadline;
    }

    /**
     * Strings such as lasttime and lastId are returned exactly as set, with no parsing or
     * trimming.
     */
    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setNewslistpvid(String newslistpvid) {
        this.newslistpvid = newslistpvid;
    }

    public void setJumpPage(int jumpPage) {
        this.jumpPage = jumpPage;
    }

    public void setSerializeOrders(String serializeOrders) {
        this.serializeOrders = serializeOrders;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setLabelFrom(int labelFrom) {
        this.labelFrom = labelFrom;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    /**
     * The address VideoListAdapter.imageOf hands to the image loader; it may be null, which the
     * adapter passes on unchanged.
     */
    public String getSmallpic() {
        return smallpic;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    /**
     * The video id is kept as text, not as an int like id.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoHighAddress() {
        return videoHighAddress;
    }

    public void setVideoHighAddress(String videoHighAddress) {
        this.videoHighAddress = videoHighAddress;
    }

    /**
     * The play time stays the text the setter got; it is not converted to seconds here.
     */
    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIndexdetail(String indexdetail) {
        this.indexdetail = indexdetail;
    }

    public void setReplycount(String replycount) {
        this.replycount = replycount;
    }

    public void setPlaycount(String playcount) {
        this.playcount = playcount;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVideoTag(String videoTag) {
        this.videoTag = videoTag;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public void setPlayNow(boolean playNow) {
        this.playNow = playNow;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * The bulletin fields have their own getters and setters and do not fall back on id, title or
     * imgurl when unset.
     */
    public int getBulletinId() {
        return bulletinId;
    }

    public void setBulletinId(int bulletinId) {
        this.bulletinId = bulletinId;
    }

    public String getBulletinBgimage() {
        return bulletinBgimage;
    }

    public void setBulletinBgimage(String bulletinBgimage) {
        this.bulletinBgimage = bulletinBgimage;
    }

    public String getBulletinCreateTime() {
        return bulletinCreateTime;
    }

    public void setBulletinCreateTime(String bulletinCreateTime) {
        this.bulletinCreateTime = bulletinCreateTime;
    }

    /**
     * Returns the int state stored by setBullentinState, or 0 when it was never set.
     */
    public int getBullentinState() {
        return bullentinState;
    }

    public void setBullentinState(int bullentinState) {
        this.bullentinState = bullentinState;
    }

    public void setBulletinReviewCount(String bulletinReviewCount) {
        this.bulletinReviewCount = bulletinReviewCount;
    }

    public void setPublishTipTime(String publishTipTime) {
        this.publishTipTime = publishTipTime;
    }

    public void setAdvancetime(String advancetime) {
        this.advancetime = advancetime;
    }

    public void setAnchorname(String anchorname) {
        this.anchorname = anchorname;
    }

    public void setBulletinMediatype(int bulletinMediatype) {
        this.bulletinMediatype = bulletinMediatype;
    }
}
