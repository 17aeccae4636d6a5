/*
 * Reports playback and request-timing events to Umeng analytics through MobclickAgent. Each event
 * is either a single string value under an event id or a map of attributes. Event ids and map keys
 * come from UmengConstants.
 */
package com.calbedor.tvautohome.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;

public class UmengUtils {

    /**
     * logGroupKey is the event id and logValue its single label value.
     */
    public static void addUmengLog(Context mContext, String logGroupKey,
            String logValue) {
        MobclickAgent.onEvent(mContext, logGroupKey, logValue);
    }

    /**
     * Some constants serve as both event ids and map keys: KEY_VIDEO_TIME_STRING is sent as its
     * own event and as a key inside the KEY_VIDEO_TIME_INFO map.
     */
    public interface UmengConstants {
        String KEY_VIDEO_NAME = "videoName";
        // 视屏信息统计
        String KEY_VIDEO_INFO = "videoInfo";
        // 视屏播放时长
        String KEY_VIDEO_PLAY_TIME = "videoPlayTime";
        // 视屏总时长
        String KEY_VIDEO_TOTAL_TIME = "videoTotalTime";
        // 视屏播放时长百分比
        String KEY_VIDEO_TIME_PERCENT = "videoPlayTimePercent";
        // 视屏播放string
        String KEY_VIDEO_TIME_STRING = "videoPlayTimePercentString";
        // 视屏信息
        String KEY_VIDEO_TIME_INFO = "videoTimeInfo";
        // map kay
        String VIDEO_MAP_TITLE = "title";

        // map value
        String VIDEO_MAP_TIME = "time";

        String VIDEO_MAP_FORWARD = "forward";

        String VIDEO_MAP_BACKOFF = "backoff";

        // 屏幕尺寸
        String KEY_SCREEN = "screen";

        // 屏幕分辨率
        String KEY_DPI = "densityDpi";

        // 总接口请求时长
        String ALL_TAG_REQUEST_TIME = "allTagRequestTime";
    }

    public static void addVideoPlayTimeStatistics(Context mContext,
                                                  int totalTime, int currentPosition, String videoName) {
        // percent is the played fraction, rounded half up to two places. For example, 1234 of
        // 5000 gives 0.2468, reported as 0.25. A totalTime of 0 reports 0, and positions past the
        // end are capped at 1.
        double percent = 0;
        if (totalTime != 0) {
            // The division is done in float, so BigDecimal sees the float's binary value: 1/3
            // becomes 0.3333333432674408 and rounds to 0.33. A negative position gives a negative
            // percent, which is not capped.
            percent = (float) currentPosition / (float) totalTime;
            BigDecimal decimal = new BigDecimal(percent);
            percent = decimal.setScale(2, decimal.ROUND_HALF_UP).doubleValue();
        }
        if (percent > 1) {
            percent = 1;
        }
        // Three events are sent per call: the position/total string, the percent, and a map that
        // combines both with the title, e.g. "1234/5000" and "0.25".
        UmengUtils.addUmengLog(mContext, UmengConstants.KEY_VIDEO_TIME_STRING,
                String.valueOf(currentPosition) + "/" + String.valueOf(totalTime));
        UmengUtils.addUmengLog(mContext, UmengConstants.KEY_VIDEO_TIME_PERCENT,
                String.valueOf(percent));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(UmengConstants.VIDEO_MAP_TITLE, videoName);
        map.put(UmengConstants.KEY_VIDEO_TIME_STRING,
                String.valueOf(currentPosition) + "/" + String.valueOf(totalTime));
        map.put(UmengConstants.KEY_VIDEO_TIME_PERCENT, String.valueOf(percent));
        MobclickAgent.onEvent(mContext, UmengConstants.KEY_VIDEO_TIME_INFO,
                map);
    }

    /**
     * Sends one KEY_VIDEO_INFO event whose map holds the title plus videoTime, forward and back as
     * decimal strings.
     */
    public static void doVideoInfoStatistics(Context mContext, String videoName,
            int videoTime, int forward, int back) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(UmengConstants.VIDEO_MAP_TITLE, videoName);
        map.put(UmengConstants.VIDEO_MAP_TIME,
                String.valueOf(videoTime));
        map.put(UmengConstants.VIDEO_MAP_FORWARD, String.valueOf(forward));
        map.put(UmengConstants.VIDEO_MAP_BACKOFF, String.valueOf(back));
        MobclickAgent.onEvent(mContext, UmengConstants.KEY_VIDEO_INFO,
                map);
    }

    /**
     * time is sent unchanged as the event value, in whatever unit the caller measured.
     */
    public static void doAllTagRequestTimeStatistics(Context mContext, long time) {
        UmengUtils.addUmengLog(mContext, UmengConstants.ALL_TAG_REQUEST_TIME,
                String.valueOf(time));
    }

}
