/*
 * Builds the request URL for the original-news feed, fetches it through BaseServant's getData and
 * parses the JSON reply into a NewsDataResult of entries. getDataForList stores the cache policy
 * before fetching and getReadPolicy returns it, so each call sets the policy for its own request.
 * parseData keeps only cards with cardtype above 13 and records the last non-empty lasttime as the
 * page cursor.
 */
package com.calbedor.tvautohome.newslist;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.URLFormatter;
import com.calbedor.tvautohome.news.NewsEntityFactory;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OriginalListServant extends BaseServant<NewsDataResult> {

    private String TAG = "OriginalListServant";
    /**
     * 缓存策略
     */
    private AHBaseServant.ReadCachePolicy mReadCache;

    private boolean mAddCache;

    public OriginalListServant() {
    }

    @Override
    public AHBaseServant.ReadCachePolicy getReadPolicy() {
        return mReadCache;
    }

    public void getDataForList(String lastId, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, boolean isLoadMore,
                               ResponseListener listener) {

        setTag(isLoadMore);
        this.mReadCache = policy;
        this.mAddCache = isAddCache;
        LinkedList<NameValuePair> paramsList = new LinkedList<>();
        // The cursor goes out as parameter l, with a null or empty lastId sent as "0" to ask for
        // the first page.
        paramsList.add(new BasicNameValuePair("l", TextUtils.isEmpty(lastId) ? "0" : lastId));


        URLFormatter formatter = new URLFormatter(URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM, paramsList, "https://news.example/news_v7.6.0/news/orinews");
        String url = formatter.getFormatUrl();
        // The formatted URL passes through HttpHttpsManager's current-URL mapping before getData
        // sends it.
        url = HttpHttpsManager.getInstance().getCurrentUrl(url);
        getData(url,listener);
    }

    @Override
    public String getCacheKey() {
        // The cache key is the constant tag, the same for every lastId.
        return TAG;
    }

    @Override
    public NewsDataResult parseData(String data) throws Exception {
        NewsDataResult ret = new NewsDataResult();
        JSONObject jsonObject = new JSONObject(data);
        // returncode is required: a missing key makes getInt throw, as do rowcount, newslist, data
        // and mediatype below.
        int returncode = jsonObject.getInt("returncode");
        ret.newlist.success = returncode;
        ret.setReturnCode(returncode);
        if (jsonObject.has("message")) {
            String message = jsonObject.getString("message");
            ret.newlist.message = message;
            ret.setMessage(message);
        }
        // Any non-zero code discards the result, so null is returned even though the message was
        // read.
        if (0 != returncode) {
            ret = null;
        } else {
            JSONObject result = jsonObject.getJSONObject("result");
            int rowcount = result.getInt("rowcount");
            ret.newlist.Total = rowcount;
            // pagecount is optional; isloadmore, newslistupcount and newslistpvid fall back to 0,
            // 0 and an empty string when absent.
            if (result.has("pagecount")) {
                int pagecount = result.getInt("pagecount");
                ret.newlist.pageCount = pagecount;
            }
            ret.setIsLoadMore(result.optInt("isloadmore") == 1);
            ret.newslistpvid = result.optString("newslistpvid");
            ret.newslistupcount = result.optInt("newslistupcount");
            JSONArray newslist = result.getJSONArray("newslist");
            for (int i = 0; i < newslist.length(); i++) {
                JSONObject item = newslist.getJSONObject(i);
                // cardtype arrives as a string; values up to 13 are skipped, and a non-numeric one
                // throws NumberFormatException.
                if (Integer.parseInt(item.getString("cardtype")) <= 13) {
                    continue;
                }
                JSONObject itemData = item.getJSONObject("data");
                // mediatype 为必需字段，缺失时抛出异常
                itemData.getInt("mediatype");
                String imgurl = itemData.optString("imgurl");
                NewsEntity newsEntity = NewsEntityFactory.parseNewsJson(item);
                newsEntity.setLabelFrom(1); //从原创版块
                newsEntity.setImgurl(imgurl);
                newsEntity.setNewslistpvid(ret.newslistpvid);
                // Each item's lastId is its lasttime, the cursor NewsListFragment pages on.
                newsEntity.setLastId(newsEntity.getLasttime());
                // Each kept item with a lasttime overwrites the page cursor, so it ends as the
                // last non-empty one; kept items timed "t1", "t2" and "" leave "t2".
                if (!TextUtils.isEmpty(newsEntity.getLasttime()))
                    ret.setLastId(newsEntity.getLasttime());
                ret.newlist.resourceList.add(newsEntity);
            }
        }
        return ret;
    }

}
