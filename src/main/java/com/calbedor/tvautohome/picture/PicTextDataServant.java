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

/**
 * Loads a picture-text article for one news id, including its images and recommended articles.
 */
public class PicTextDataServant extends BaseServant<Result<PicTextEntity>>
{


    public void getPictureText(int newsId, ResponseListener<Result<PicTextEntity>> listener)
    {
        List<NameValuePair> paramList = new LinkedList<NameValuePair>();
        RequestParams params = new RequestParams(RequestParams.JSON_PARAMS_PM);
        paramList.add(new BasicNameValuePair("nid", newsId + ""));
        params.setParams(paramList);
        URLFormatter urlFormat = new URLFormatter(URLFormatter.EParamType.HTML_PARAM, URLFormatter.EParamInfo.PM,
                paramList, "https://cont.app.example/cont_v7.7.0/news/newsdetailpicarticle");

        // The final URL from HttpHttpsManager serves as both the address and the cache key.
        String cachekey = urlFormat.getFormatUrl();
        cachekey = HttpHttpsManager.getInstance().getCurrentUrl(cachekey);
        getData(cachekey, listener);
    }

    @Override
    public Result<PicTextEntity> parseData(String jsonstr) throws ApiException
    {
        // Values are read with opt*, so missing numbers become 0 and missing strings "", including
        // returncode.
        Result<PicTextEntity> resultEntity = new Result<PicTextEntity>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonstr);
            resultEntity.returncode = jsonObject.optInt("returncode");
            resultEntity.message = jsonObject.optString("message");

            PicTextEntity entity = new PicTextEntity();
            // "result", "images" and "recommendInfo" are required: a response without one fails
            // the parse below.
            JSONObject object = jsonObject.getJSONObject("result");

            entity.setId(object.optInt("newsid"));
            entity.setTitle(object.optString("title"));
            entity.setShortTitle(object.optString("shortTitle"));
            entity.setReplyCount(object.optInt("replycount"));
            entity.setImgsCount(object.optInt("imgsCount"));
            entity.setLogo(object.optString("logo"));
            entity.typeid=object.optInt("typeid");
            entity.setNotAllowComment(object.optInt("notallowcomment"));
            entity.setShareUrl(object.optString("shareurl"));
            entity.setShareDesc(object.optString("sharedesc"));
            entity.setNewsPubTime(object.optString("newspubtime"));

            JSONArray imgsArray = object.getJSONArray("images");

            List<PicText> texts = new ArrayList<PicText>();

            // Images are kept in response order.
            for (int i = 0; i < imgsArray.length(); i++)
            {
                PicText picText = new PicText();
                JSONObject obj = imgsArray.getJSONObject(i);
                picText.setImgTitle(obj.optString("imgtitle"));
                picText.setImgUrl(obj.optString("imgurl"));
                picText.setHighpic(obj.optString("highpic"));
                picText.setDescription(obj.optString("description"));
                picText.setImgtype(obj.optInt("imgtype"));
                picText.setVideoaddress(obj.optString("videoaddress"));

                texts.add(picText);

            }

            entity.setPicTexts(texts);

            JSONArray relatedInfoArray = object.getJSONArray("recommendInfo");
            List<NewsEntity> newsEntitys = new ArrayList<NewsEntity>();
            for (int i = 0; i < relatedInfoArray.length(); i++)
            {
                NewsEntity item=new NewsEntity();
                JSONObject obj = relatedInfoArray.getJSONObject(i);
                item.setId(obj.optInt("id"));
                item.setTitle(obj.optString("title"));
                item.setIndexdetail(obj.optString("imgsstr"));
                item.setSmallpic(obj.optString("imgurl"));
                item.setTime(obj.optString("publishtime"));
                // replycount is read and stored as a string.
                item.setReplycount(String.valueOf(obj.optString("replycount")));

                newsEntitys.add(item);
            }
            entity.setRecommendList(newsEntitys);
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
