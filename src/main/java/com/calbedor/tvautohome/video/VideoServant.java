/*
 * Requests one page of the video list and parses it into a NewsDataResult. getVideoList builds the
 * vt, s and lastid query parameters and formats them with URLFormatter. HttpHttpsManager then
 * rewrites the address, and the result goes to BaseServant.getData with the caller's listener.
 * parseDataMakeCache reads the response envelope and turns each list entry into a NewsEntity,
 * taking the next-page cursor from the last entry. The read policy, cache key and cacheable flag
 * returned to the base class come from the constructor arguments and the video type.
 */
package com.calbedor.tvautohome.video;

import android.content.Context;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.ApiException;
import com.calbedor.tvautohome.common.URLFormatter;
import com.calbedor.tvautohome.utils.StringUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoServant extends BaseServant<NewsDataResult> {
    private String Tag = "VideoRequest";
    private AHBaseServant.ReadCachePolicy mReadCachePolicy = AHBaseServant.ReadCachePolicy.ReadNetOnly;
    private boolean mIsAddCache=false;

    private String videotype;
    private String pagesize;
    private String lastid;
    private  int totalSize;

    public VideoServant(Context context, String videotype, String pagesize, String lastid,AHBaseServant.ReadCachePolicy readCachePolicy,boolean isAddCache) {
        this.videotype = videotype;
        this.pagesize = pagesize;
        this.lastid =lastid;

        mReadCachePolicy = readCachePolicy;
        // The presenter passes its isAddCache argument here, so it alone decides whether a
        // response is cached.
        mIsAddCache=isAddCache;
    }

    public void getVideoList(ResponseListener<NewsDataResult> responseListener) {
        String ps = this.pagesize;
        // A size set through setTotalSize replaces the page size with that size plus two:
        // setTotalSize(40) sends s=42, while 0 keeps the constructor value, such as "20".
        if(this.totalSize != 0) ps = String.valueOf(this.totalSize + 2);

        List<NameValuePair> htmlParams = new LinkedList<NameValuePair>();
        htmlParams.add(new BasicNameValuePair("vt", videotype));
        htmlParams.add(new BasicNameValuePair("s", ps));
        htmlParams.add(new BasicNameValuePair("lastid", lastid));

        URLFormatter formatter = new URLFormatter(URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM,
                htmlParams,
                "https://news.app.cardemo.example/news_v7.6.0/news/videolist");

        String url = formatter.getFormatUrl();
        url = HttpHttpsManager.getInstance().getCurrentUrl(url);
        this.getData(url, responseListener);

    }
    @Override
    public AHBaseServant.ReadCachePolicy getReadPolicy()
    {
        return mReadCachePolicy;
    }

    @Override
    public String getCacheKey()
    {
        // The key depends only on the video type, so every page of one type shares it: type "0"
        // gives "VideoRequest01".
        return Tag + videotype +"1";
    }

    @Override
    public AHBaseServant<NewsDataResult>.ParseResult<NewsDataResult> parseDataMakeCache(String jsonText)throws Exception {
        NewsDataResult ret = new NewsDataResult();
        try {
            JSONObject root = new JSONObject(jsonText);

            // A non-numeric returncode throws NumberFormatException, which the JSONException
            // handler below does not wrap.
            ret.newlist.success = Integer.parseInt(root.get("returncode").toString());
            ret.newlist.message = root.get("message").toString();
            // A non-zero code or a missing result object leaves the list empty and the cursor at
            // "0".
            if(ret.newlist.success == 0&&root.has("result")) {
                ret.newlist.Total = root.getJSONObject("result").getInt("rowcount");
                ret.setIsLoadMore(root.getJSONObject("result").optBoolean("isloadmore"));
                JSONArray jsonArray_videoList = root.getJSONObject("result").getJSONArray("list");
                for (int i = 0; i < jsonArray_videoList.length(); i++) {
                    JSONObject object = jsonArray_videoList.getJSONObject(i);
                    // Only the last entry sets the page cursor; with 20 entries it is read from
                    // index 19, and a missing lastid gives "0".
                    if(i == jsonArray_videoList.length()-1)
                        ret.setLastId(object.has("lastid")?object.getString("lastid"):"0");
                    NewsEntity newsEntity = new NewsEntity();
                    // These getInt and getString fields are required: a missing one throws
                    // JSONException, and the whole page fails as ApiException -20002.
                    newsEntity.setId(object.getInt("id"));
                    newsEntity.setIndexdetail(StringUtil.StringFilter(object.getString("indexdetail")));
                    newsEntity.setTitle(StringUtil.StringFilter(object.getString("title")));
                    newsEntity.setType(object.getString("type"));
                    newsEntity.setSmallpic(object.getString("smallimg"));
                    newsEntity.setTime(object.getString("time"));
                    newsEntity.setReplycount(object.getString("replycount"));
                    newsEntity.setPlaycount(object.getString("playcount"));

                    if (object.has("updatetime")) {
                        newsEntity.setUpdateTime(object.getString("updatetime"));
                    }
                    newsEntity.setMediaType(3);
                    newsEntity.setVideoState(true);
                    // Optional fields use opt getters, which yield an empty string or false when
                    // absent.
                    newsEntity.setContent(object.optString("content"));
                    newsEntity.setVideoTag(object.optString("videotag"));
                    newsEntity.setPlaytime(object.optString("playtime"));
                    newsEntity.setVideoId(object.optString("vid"));
                    newsEntity.setLastId(object.optString("lastid"));
                    newsEntity.setVideoAddress(object.optString("videoaddress"));
                    newsEntity.setVideoHighAddress(object.optString("videohighadress"));
                    newsEntity.setPlayNow(object.optBoolean("isplaynow"));
                    newsEntity.setSessionid(object.optString("session_id"));

                    ret.newlist.resourceList.add(newsEntity);
                }
            }

        } catch (JSONException e) {
            throw new ApiException(-20002, "解析Json异常", e);
        }
        // The result is marked cacheable exactly when the constructor's isAddCache was true.
        boolean isCacheable = ret != null && mIsAddCache;
        return new ParseResult<NewsDataResult>(ret, isCacheable);

    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
