/*
 * Fetches play details for one video id: getVideoUrl builds the source URL, passes it through
 * HttpHttpsManager.getCurrentUrl and hands it to the inherited getData with the caller's listener.
 * The base servant reads getReadPolicy and getCacheKey, and parseDataMakeCache turns the response
 * text into a VideoDetailEntity taken from the first copy of the first result.
 */
package com.calbedor.tvautohome.videoplay;

import android.content.Context;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoUrlServant extends BaseServant<VideoDetailEntity> {
    private String Tag = "VideoRequest";
    private String vid;
    private AHBaseServant.ReadCachePolicy mReadCachePolicy = AHBaseServant.ReadCachePolicy.ReadNetOnly;
    private boolean mIsAddCache;

    /**
     * @param isAddCache 是否存储
     */
    public VideoUrlServant(Context context, String vid, AHBaseServant.ReadCachePolicy policy, boolean isAddCache) {
        this.vid = vid;
        mReadCachePolicy = policy;
        mIsAddCache = isAddCache;
    }

    public void getVideoUrl(ResponseListener<VideoDetailEntity> responseListener) {
        // The id fills the mids query parameter; every other parameter is a fixed value.
        String url = String.format("http://video.example/newspf_v7.5.0/newspf/npgetvideoaudiosource.ashx?pm=1&network=&mids=%s&mt=1&ft=&dw=&dh=&ua=&getall=true", vid);
        url = HttpHttpsManager.getInstance().getCurrentUrl(url);
        getData(url, responseListener);
    }

    @Override
    public AHBaseServant.ReadCachePolicy getReadPolicy() {
        return mReadCachePolicy;
    }

    @Override
    public String getCacheKey() {
        // Example: vid "123" gives the key "VideoRequest1231", so the key depends only on the id.
        return Tag + vid + "1";
    }

    @Override
    public AHBaseServant<VideoDetailEntity>.ParseResult<VideoDetailEntity> parseDataMakeCache(String jsonString) throws Exception {

        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray result = jsonObject.optJSONArray("result");
        // Only result[0].copieslist[0] is read; when either array is absent or empty the method
        // returns null. Malformed JSON throws from the JSONObject constructor, and missing fields
        // become "" or 0 through optString and optInt.
        if (result != null && result.length() >= 1) {
            JSONArray copieslist = result.getJSONObject(0).optJSONArray("copieslist");
            if (copieslist != null && copieslist.length() >= 1) {
                JSONObject jsonObj = copieslist.getJSONObject(0);
                String url = jsonObj.optString("playurl");
                int quality = jsonObj.optInt("quality");
                String desp = jsonObj.optString("desp");
                VideoDetailEntity entity = new VideoDetailEntity();
                entity.setPlayurl(url);
                entity.setQuality(quality);
                entity.setDesp(desp);
                return new ParseResult<VideoDetailEntity>(entity, true);

            }
        }
        return null;
    }
}
