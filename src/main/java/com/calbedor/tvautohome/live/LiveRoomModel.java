/*
 * Holds one live room's title, cover, stream addresses and state. Only publish_status can be set
 * after parsing, and it has no getter.
 */
package com.calbedor.tvautohome.live;

/**
 * A live room as the room request gives it (Gson fills the fields by their JSON names).
 */
public class LiveRoomModel extends BaseModel {
    private int id;
    private String title;
    private String cover;
    private String hls_url;
    /**
     * The replay stream address is kept beside hls_url, and getIs_replay_live tells which stage
     * the room is in.
     */
    private String replay_hls_url;
    private String start_time;
    private int is_replay_live;
    private int publish_status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getHls_url() {
        return hls_url;
    }

    public String getReplay_hls_url() {
        return replay_hls_url;
    }

    public String getStart_time() {
        return start_time;
    }

    /**
     * 是否在重播阶段【0：直播阶段；1：重播阶段】
     */
    public int getIs_replay_live() {
        return is_replay_live;
    }

    public void setPublish_status(int publish_status) {
        this.publish_status = publish_status;
    }
}
