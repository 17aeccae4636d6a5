/*
 * Requests a page of bulletins for a brand and level and turns the JSON reply into a
 * NewsDataResult whose entries are NewsEntity objects of type "5". Paging uses a last id: the
 * caller passes the previous page's value, and the parser records the last item's lastid on the
 * result. The read policy, cache key and cache flag set in the constructor reach the base servant
 * through getReadPolicy, getCacheKey and the returned ParseResult.
 */
package com.calbedor.tvautohome.live;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.ApiException;
import com.calbedor.tvautohome.common.URLFormatter;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinListServant extends BaseServant<NewsDataResult> {
    /**
     * Used as the prefix of the cache key.
     */
    private String Tag = "BulletinListServant";

    private int mBrandId;
    private int mLevelId;
    private int mPageSize = 20;
    private String mLastId;
    private AHBaseServant.ReadCachePolicy mReadCachePolicy = AHBaseServant.ReadCachePolicy.ReadNetOnly;
    private boolean mIsAddCache;
    private int mTotalSize;

    public BulletinListServant(int brandId, int levelId, int pageSize, String lastId, AHBaseServant.ReadCachePolicy readPolicy,
                               boolean isAddCache, int totalSize) {
        mBrandId = brandId;
        mLevelId = levelId;
        mPageSize = pageSize;
        mLastId = lastId;
        mReadCachePolicy = readPolicy;
        mIsAddCache = isAddCache;
        mTotalSize = totalSize;
    }

    @Override
    public AHBaseServant.ReadCachePolicy getReadPolicy() {
        return mReadCachePolicy;
    }

    /**
     * The total size is part of the key as well; brand 3, level 0, page size 20, total 0 and last
     * id "0" give "BulletinListServant3_0_20_0_0", and a null last id is appended as "null".
     */
    @Override
    public String getCacheKey() {
        // Each brand, level, page size and last id has its own cache entry.
        return Tag + mBrandId + "_" + mLevelId + "_" + mPageSize + "_" + mTotalSize + "_" + mLastId;
    }

    public void getBulletinList(final ResponseListener<NewsDataResult> responseListener) {
        int size = mPageSize;
        // A nonzero total size overrides the page size: a total of 18 requests s=20, while a total
        // of 0 keeps mPageSize.
        if (mTotalSize != 0) {
            size = mTotalSize + 2;
        }
        List<NameValuePair> htmlParams = new LinkedList<NameValuePair>();
        htmlParams.add(new BasicNameValuePair("b", String.valueOf(mBrandId)));
        htmlParams.add(new BasicNameValuePair("l", String.valueOf(mLevelId)));
        htmlParams.add(new BasicNameValuePair("s", String.valueOf(size)));
        htmlParams.add(new BasicNameValuePair("lastid", mLastId));
        URLFormatter formatter = new URLFormatter(URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM, htmlParams, "https://news.app.example/fastnews_v7.7.0/news/fastnewslist");
        String url = formatter.getFormatUrl();
        url = HttpHttpsManager.getInstance().getCurrentUrl(url);
        getData(url, responseListener);
    }

    @Override
    public NewsDataResult parseData(String jsonTxt) throws Exception {
        // Only delegates to the base parser; this class does its own parsing in
        // parseDataMakeCache.
        return super.parseData(jsonTxt);
    }

    @Override
    public ParseResult<NewsDataResult> parseDataMakeCache(String jsonTxt) throws Exception {
        NewsDataResult ret = new NewsDataResult();
        try {
            JSONObject root = new JSONObject(jsonTxt);
            // returncode is parsed from its string form, and a non-numeric value throws
            // NumberFormatException, which is not a JSONException and so is not wrapped in
            // ApiException below.
            ret.newlist.success = Integer.parseInt(root.get("returncode").toString());
            ret.newlist.message = root.get("message").toString();

            // Any nonzero return code, or a reply without result, yields an empty list with only
            // the code and message set.
            if (0 == ret.newlist.success && root.has("result")) {
                ret.newlist.Total = root.getJSONObject("result").getInt("rowcount");
                // getInt and getBoolean throw on a missing or mistyped field, which stops the
                // whole parse with ApiException -20002.
                ret.setLoadMore(root.getJSONObject("result").getBoolean("isloadmore"));
                //直播间列表
                JSONArray jsonArray_bulletinList = root.getJSONObject("result").getJSONArray("list");
                if (jsonArray_bulletinList != null) {
                    int sizeList = jsonArray_bulletinList.length();
                    for (int i = 0; i < sizeList; i++) {
                        // Each item needs id, title, bgimage, createtime, state, reviewcount,
                        // publishtiptime, advancetime and lastid; anchorname falls back to an
                        // empty string, and mediatype is set only when it is present.
                        JSONObject object = jsonArray_bulletinList.getJSONObject(i);
                        NewsEntity bulletinObj = new NewsEntity();
                        bulletinObj.setBulletinId(object.getInt("id"));
                        bulletinObj.setTitle(object.getString("title"));
                        bulletinObj.setType("5");
                        bulletinObj.setBulletinBgimage(object.getString("bgimage"));
                        bulletinObj.setBulletinCreateTime(object.getString("createtime"));
                        bulletinObj.setBullentinState(object.getInt("state"));
                        String replyCount = object.getString("reviewcount");
                        if (TextUtils.isEmpty(replyCount)) {
                            replyCount = "0";
                        }
                        bulletinObj.setBulletinReviewCount(replyCount);
                        bulletinObj.setPublishTipTime(object.getString("publishtiptime"));
                        bulletinObj.setAdvancetime(object.getString("advancetime"));
                        bulletinObj.setAnchorname(object.optString("anchorname"));
                        bulletinObj.setLastId(object.getString("lastid"));
                        if (object.has("mediatype"))
                            bulletinObj.setBulletinMediatype(object.getInt("mediatype"));

                        String lastId = object.getString("lastid");
                        // Only the final item's lastid is kept on the result, to serve as the next
                        // page's last id; an empty list leaves it unset.
                        if (i == sizeList - 1) {
                            ret.setLastId(lastId);
                        }
                        ret.newlist.resourceList.add(bulletinObj);
                    }
                }
            }
        } catch (JSONException e) {
            throw new ApiException(-20002, "解析Json异常", e);
        }
        // ret is never null here, so caching follows mIsAddCache alone.
        boolean addCache = (ret != null && mIsAddCache) ? true : false;
        return new ParseResult<NewsDataResult>(ret, addCache);
    }
}
