/*
 * Holds lightweight live-room state: view count, stream status string, polling interval, speaking
 * flag and applause count. It adds helpers that format the audience count for display and compare
 * the stream status against the STATUS_ constants.
 */
package com.calbedor.tvautohome.live;

import java.text.DecimalFormat;


public class LiveSimpleRoomModel extends BaseModel{
    private int view_count;
    private String stream_status;
    private int interval_time;
    private int forbid_speaking;
    private int applause_count;
    public static final String STATUS_NOT_START = "not_start";
    public static final String STATUS_STREAMING = "streaming";
    public static final String STATUS_STOPPED  = "stopped";
    public static final String STATUS_STUTTERING  = "stuttering";
    public static final String STATUS_PAUSE = "pause";
    public static final String STATUS_REPEAT = "vod_done";

    public int getView_count() {
        return view_count;
    }

    /**
     * 0 gives an empty string, and 9999 gives "9999位观众". 12345 becomes 1.2345, which the "#.#"
     * pattern formats as "1.2", giving "1.2万位观众".
     */
    public String getViewCountStr() {
        String viewCountStr = "";
        if (view_count != 0 ){
            if (view_count >= 10000){
                DecimalFormat df = new DecimalFormat("#.#");
                String format = df.format(view_count / 10000f);
                viewCountStr = (format + "万位观众");
            }else {
                viewCountStr = view_count + "位观众";
            }
        }
        return viewCountStr;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public String getStreamStatus() {
        return stream_status;
    }

    public int getIntervalTime() {
        // Zero or negative values fall back to 10.
        return interval_time <=0?10:interval_time;
    }

    public void setForbid_speaking(int forbid_speaking) {
        this.forbid_speaking = forbid_speaking;
    }

    public int getForbid_speaking() {
        return forbid_speaking;
    }

    /**
     * A null status matches neither check, because equals is called on the constant.
     */
    public boolean isNoStart(){
        return STATUS_NOT_START.equals(stream_status);
    }

    public boolean isStoped(){
        return STATUS_STOPPED.equals(stream_status);
    }

}
