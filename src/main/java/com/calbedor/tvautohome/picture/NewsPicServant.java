/*
 * Requests one page of a car picture gallery and turns the JSON reply into a NewsPicResultEntity
 * with its categories and pictures. getNewsPic stores the page size and the caller's category list
 * in fields, builds the query, and passes the resulting URL to getData. parseData later reads
 * those fields, so it sees whatever the most recent getNewsPic call left there. Each picture gets
 * a gallery-wide index, and the result gets a jump position. Both are offset by the pictures in
 * the categories that come before the requested one.
 */
package com.calbedor.tvautohome.picture;

import android.content.Context;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.ApiException;
import com.calbedor.tvautohome.common.URLFormatter;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPicServant extends BaseServant<NewsPicResultEntity>
{

    /**
     * Read by parseData to turn a page number into an index offset.
     */
    private int pageSize;
    /**
     * May be null, in which case parseData falls back to the categories listed in the reply.
     */
    private List<ImgCate> cateList; // 所有图片分类

    /**
     * Last request URL built by getNewsPic, after HttpHttpsManager has adjusted it.
     */
    private String mCatchKey = "";

    public void getNewsPic(Context context, String seriesId, String specId,
            String imgId, int pageIndex, int pageSize, String typeId,
            List<ImgCate> cateList,
            final ResponseListener<NewsPicResultEntity> listener)
    {

        this.pageSize = pageSize;
        this.cateList = cateList;
        List<NameValuePair> htmlParams = new LinkedList<NameValuePair>();
        htmlParams.add(new BasicNameValuePair("ss", seriesId));
        htmlParams.add(new BasicNameValuePair("sp", specId));
        htmlParams.add(new BasicNameValuePair("imgid", imgId));
        htmlParams.add(new BasicNameValuePair("p", pageIndex + ""));
        htmlParams.add(new BasicNameValuePair("s", pageSize + ""));
        // The category id is always sent as 0; the category is selected through t, whose value
        // parseData later matches against category ids.
        htmlParams.add(new BasicNameValuePair("cid", "0"));
        htmlParams.add(new BasicNameValuePair("t", typeId + ""));
        URLFormatter urlFormat = new URLFormatter(
                URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM, htmlParams, UrlConstant.ARTICLE_CONT_NEW+"/cars/cardutu");
        mCatchKey = urlFormat.getFormatUrl();
        mCatchKey = HttpHttpsManager.getInstance().getCurrentUrl(mCatchKey);
        getData(mCatchKey, listener);
    }

    @Override
    public NewsPicResultEntity parseData(String jsonstr) throws ApiException
    {
        NewsPicResultEntity entity = new NewsPicResultEntity();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // These keys are read with getInt, getString and getJSONArray, so a reply missing any
            // of them throws and becomes ApiException -20002.
            entity.setReturnCode(jsonObject.getInt("returncode"));
            entity.setMessage(jsonObject.getString("message"));
            JSONObject resultObject = jsonObject.getJSONObject("result");
            entity.setPageindex(resultObject.getInt("pageindex"));
            entity.setPageSize(resultObject.getInt("pagesize"));
            entity.setRowCount(resultObject.getInt("rowcount"));
            entity.setTypeid(resultObject.getInt("typeid"));
            entity.setCategoryPos(resultObject.getInt("index"));

            JSONArray categoryArray = resultObject.getJSONArray("categorys");
            for (int i = 0; i < categoryArray.length(); i++)
            {
                ImgCate cate = new ImgCate();
                JSONObject categoryitem = categoryArray.getJSONObject(i);
                cate.setId(categoryitem.getInt("id"));
                cate.setName(categoryitem.getString("name"));
                cate.setCount(categoryitem.getInt("piccount"));
                entity.getCategoryList().add(cate);
            }

            JSONArray imglist = resultObject.getJSONArray("list");
            // 图片的索引由当前类别之前各类别的图片总数决定
            int categoryPos = 0;
            // Sums the counts of the categories before the one whose id equals typeid. With counts
            // 12, 30 and 8 and a match on the third, categoryPos is 42. If no id matches, it ends
            // as the total of all counts.
            if (cateList != null)
            {
                for (int i = 0; i < cateList.size(); i++)
                {
                    if (cateList.get(i).getId() == entity.getTypeid())
                    {
                        break;
                    }
                    categoryPos += cateList.get(i).getCount();
                }
            } else
            {
                for (int i = 0; i < entity.getCategoryList().size(); i++)
                {

                    if (entity.getCategoryList().get(i).getId() == entity.getTypeid())
                    {
                        break;
                    }
                    categoryPos += entity.getCategoryList().get(i).getCount();
                }
            }
            // The reply's index is relative to its category; adding categoryPos makes it
            // gallery-wide, so index 5 with categoryPos 42 gives 47.
            entity.setJumpTo(entity.getCategoryPos() + categoryPos);

            for (int i = 0; i < imglist.length(); i++)
            {
                ImageEntity imageEntity = new ImageEntity();
                JSONObject imgObject = imglist.getJSONObject(i);
                imageEntity.setId(imgObject.getInt("id"));
                imageEntity.setBigPic(imgObject.getString("imgurl"));
                // For the fourth item (i = 3) on page 2 with a page size of 20 and categoryPos 42,
                // the index is 42 + 3 + 20 = 65. The page size used here is the one from the
                // request, not the pagesize in the reply.
                imageEntity.setIndex(categoryPos + i + (entity.getPageindex() - 1)
                        * pageSize);
                String title = imgObject.getString("seriesname");
                title = title + " " + imgObject.getString("specname");
                imageEntity.setSeriesname(title);
                imageEntity.setShareUrl(imgObject.getString("shareurl"));
                // highpic and specid are optional: absent values become an empty string and 0.
                imageEntity.setHighPic(imgObject.optString("highpic"));
                imageEntity.setSpecId(imgObject.optInt("specid"));
                imageEntity.setCategoryId(entity.getTypeid());
                entity.getImgList().add(imageEntity);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new ApiException(-20002, "解析Json异常", e);
        }
        return entity;
    }
}
