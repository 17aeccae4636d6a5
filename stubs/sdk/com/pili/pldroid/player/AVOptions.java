// Stand-in for the Qiniu PLDroidPlayer SDK's AVOptions (com.pili.pldroid.player), which can't be
// had here: it keeps the integer options a player is given; PLVideoTextureView reads
// start-on-prepared.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_GET_AV_FRAME_TIMEOUT = "get-av-frame-timeout";
    public static final String KEY_PROBESIZE = "probesize";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_DELAY_OPTIMIZATION = "delay-optimization";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_START_ON_PREPARED = "start-on-prepared";

    private final Map<String, Integer> values = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int fallback) {
        Integer value = values.get(key);
        return value == null ? fallback : value;
    }
}
