/*
 * Holds one video's detail result on top of CommonResultEntity: an int quality, a description and
 * a play URL, each read and written through a plain getter and setter. VideoPlayFragment reads
 * only the play URL, which it hands to the player.
 */
package com.calbedor.tvautohome.videoplay;

import com.calbedor.tvautohome.video.CommonResultEntity;

public class VideoDetailEntity extends CommonResultEntity {

    /**
     * 视频清晰度
     */
    private int quality;

    private String desp;

    private String playurl;

    /**
     * 视频清晰度
     * @return
     */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * 视频描述
     * @return
     */
    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    /**
     * 视频播放地址
     * @return
     */
    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

}
