/*
 * Fetches a picture article by news id and parses it into a Result wrapping a PicTextEntity. The
 * result holds the article's header fields, its images with captions, and a list of recommended
 * news items. getPictureText formats the request URL, lets HttpHttpsManager adjust it and hands it
 * to getData. parseData builds the Result from the reply text.
 */
package com.calbedor.tvautohome.picture;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.ApiException;
import com.calbedor.tvautohome.common.URLFormatter;
import com.calbedor.tvautohome.video.NewsEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicTextDataServant extends BaseServant<Result<PicTextEntity>>
{


    /**
     * Only nid is sent and the endpoint is fixed, so the news id alone selects the article.
     */
    public void getPictureText(int newsId, ResponseListener<Result<PicTextEntity>> listener)
    {
        List<NameValuePair> paramList = new LinkedList<NameValuePair>();
        RequestParams params = new RequestParams(RequestParams.JSON_PARAMS_PM);
        paramList.add(new BasicNameValuePair("nid", newsId + ""));
        params.setParams(paramList);
        URLFormatter urlFormat = new URLFormatter(URLFormatter.EParamType.HTML_PARAM, URLFormatter.EParamInfo.PM,
                paramList, "https://cont.app.example/cont_v7.7.0/news/newsdetailpicarticle");

        // The adjusted URL is what getData receives.
        String cachekey = urlFormat.getFormatUrl();
        cachekey = HttpHttpsManager.getInstance().getCurrentUrl(cachekey);
        getData(cachekey, listener);
    }

    @Override
    public Result<PicTextEntity> parseData(String jsonstr) throws ApiException
    {
        Result<PicTextEntity> resultEntity = new Result<PicTextEntity>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // returncode and message use opt lookups: if absent they become 0 and an empty string
            // instead of failing the parse.
            resultEntity.returncode = jsonObject.optInt("returncode");
            resultEntity.message = jsonObject.optString("message");

            PicTextEntity entity = new PicTextEntity();
            // "result", "images" and "recommendInfo" are required: a response without one fails
            // the parse below.
            JSONObject resultObject = jsonObject.getJSONObject("result");

            // The header fields are likewise optional; missing numbers read as 0 and missing
            // strings as empty.
            entity.setId(resultObject.optInt("newsid"));
            entity.setTitle(resultObject.optString("title"));
            entity.setShortTitle(resultObject.optString("shortTitle"));
            entity.setReplyCount(resultObject.optInt("replycount"));
            entity.setImgsCount(resultObject.optInt("imgsCount"));
            entity.setLogo(resultObject.optString("logo"));
            entity.typeid=resultObject.optInt("typeid");
            entity.setNotAllowComment(resultObject.optInt("notallowcomment"));
            entity.setShareUrl(resultObject.optString("shareurl"));
            entity.setShareDesc(resultObject.optString("sharedesc"));
            entity.setNewsPubTime(resultObject.optString("newspubtime"));

            JSONArray imgsArray = resultObject.getJSONArray("images");

            List<PicText> texts = new ArrayList<PicText>();

            // Images keep the reply's order. Each entry's missing fields default to empty or 0, so
            // even a bare object still yields a PicText.
            for (int i = 0; i < imgsArray.length(); i++)
            {
                PicText picText = new PicText();
                JSONObject imgObject = imgsArray.getJSONObject(i);
                picText.setImgTitle(imgObject.optString("imgtitle"));
                picText.setImgUrl(imgObject.optString("imgurl"));
                picText.setHighpic(imgObject.optString("highpic"));
                picText.setDescription(imgObject.optString("description"));
                picText.setImgtype(imgObject.optInt("imgtype"));
                picText.setVideoaddress(imgObject.optString("videoaddress"));

                texts.add(picText);

            }

            entity.setPicTexts(texts);

            JSONArray relatedInfoArray = resultObject.getJSONArray("recommendInfo");
            List<NewsEntity> newsEntitys = new ArrayList<NewsEntity>();
            // Recommended items are mapped onto NewsEntity: imgsstr goes to indexdetail and imgurl
            // to smallpic, and replycount is stored as a string.
            for (int i = 0; i < relatedInfoArray.length(); i++)
            {
                NewsEntity item=new NewsEntity();
                JSONObject relatedObject = relatedInfoArray.getJSONObject(i);
                item.setId(relatedObject.optInt("id"));
                item.setTitle(relatedObject.optString("title"));
                item.setIndexdetail(relatedObject.optString("imgsstr"));
                item.setSmallpic(relatedObject.optString("imgurl"));
                item.setTime(relatedObject.optString("publishtime"));
                item.setReplycount(String.valueOf(relatedObject.optString("replycount")));

                newsEntitys.add(item);
            }
            entity.setRecommendList(newsEntitys);
            // The entity is attached only after both arrays have parsed, so a failure in either
            // throws before any result is returned.
            resultEntity.setResult(entity);
        } catch (JSONException e)
        {
            // Malformed or missing content fails the request as error -20002, rather than
            // handing on a result without its pictures.
            e.printStackTrace();
            throw new ApiException(-20002, "解析Json异常", e);
        }

        return resultEntity;
    }

}
