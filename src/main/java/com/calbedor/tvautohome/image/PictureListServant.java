/*
 * Builds the picture-list request URL for one type and page, fetches it through getData and parses
 * the reply into a PictureResultEntity. getPictureList rewrites the page fields before it formats
 * the URL, so the values given to the constructor are not always the ones sent. For type "0" the
 * parsed list is narrowed to items whose typeid is 1.
 */
package com.calbedor.tvautohome.image;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.utils.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PictureListServant extends BaseServant<PictureResultEntity> {
    private int mPageSize;
    private String mTypeId;
    private String mLastId;
    private int pageNo;
    private AHBaseServant.ReadCachePolicy mReadCachePolicy = AHBaseServant.ReadCachePolicy.ReadNetOnly;
    private boolean mIsAddCache;


    public PictureListServant(String typeid, int pageSize, String lastId, AHBaseServant.ReadCachePolicy readPolicy, boolean isAddCache, int pageNo) {
        mTypeId = typeid;
        mPageSize = pageSize;
        mLastId = lastId;
        this.pageNo = pageNo;
        mReadCachePolicy = readPolicy;
        mIsAddCache = isAddCache;
    }


    @Override
    public AHBaseServant.ReadCachePolicy getReadPolicy() {
        return mReadCachePolicy;
    }

    public void getPictureList(final ResponseListener<PictureResultEntity> responseListener) {
        // Type "0" sends page 1 with a size of 30 and keeps the given last id, while any other
        // type sends its own page and size with an empty last id; for example, type "0" with last
        // id "0" gives type=0&lastid=0&pageindex=1&pagesize=30.
        if ("0".equals(mTypeId)) {
            mPageSize = 30;
            pageNo = 1;
        } else {
            mLastId = "";
        }
        String url = "http://news.app.example/news_v7.6.0/news/getimageinfo.ashx?pm=2&type=%s&lastid=%s&pageindex=%d&pagesize=%d";

        url = String.format(url, mTypeId, mLastId, pageNo, mPageSize);

        url = HttpHttpsManager.getInstance().getCurrentUrl(url);
        getData(url, responseListener);
    }

    @Override
    public PictureResultEntity parseData(String data) throws Exception {
        // The last page id is read from the raw JSON and set on the result, with an empty string
        // when it is absent; a reply without a result object throws here and fails the parse.
        String lastpageid = new JSONObject(data).getJSONObject("result").optString("lastpageid", "");
        PictureResultEntity ret = (PictureResultEntity) JSONUtil.getInstance().JsonStrToObject(
                data, PictureResultEntity.class);
        ret.getResult().setLastpageid(lastpageid);
        ArrayList<PictureEntity.ItemEntity> list = new ArrayList<>();
        if ("0".equals(mTypeId)) {
            int size = ret.getResult().getList().size();
            for (int i = 0; i < size; i++) {
                PictureEntity.ItemEntity entity = ret.getResult().getList().get(i);
                if (entity.getTypeid() == 1) {
                    list.add(entity);
                }
            }
            ret.getResult().setList(list);
        }
        return ret;
    }
}
